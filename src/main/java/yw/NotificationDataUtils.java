/*
 * Keeps the ids of ads still shown in the notification bar as one underscore-joined string in the
 * property file, for example "_3_17".
 */
package yw;

import java.util.regex.Pattern;

/**
 * 通知广告栏的数据工具
 *
 */
public class NotificationDataUtils {
	
	private static final String FILE_NAME_LIST = "noftificationList";  // 通知栏中还存在的广告id列表
	
	/**
	 * 添加新广告id
	 * @param id
	 */
	public static void add(String id) {
		String nameList = PropertyUtils.get(FILE_NAME_LIST);
		nameList = nameList + "_" + id;  // 用下划线连接
		LogUtils.i("通知栏还存在的广告列表:" + nameList);
		PropertyUtils.save(FILE_NAME_LIST, nameList);
	}
	
	/**
	 * 删除广告id(显示了其中一个，通知栏刷新时，应该把其在通知栏中的相关记录删除掉)
	 * @param id
	 */
	public static void remove(String id) {
		try {
			String nameList = PropertyUtils.get(FILE_NAME_LIST);
			if(nameList != null) {
				// Removes each "_id" only when it is followed by "_" or the end, so removing 7
				// from "_7_17" leaves "_17"; the id is quoted so that regex characters in it match
				// literally.
				nameList = nameList.replaceAll("_" + Pattern.quote(id) + "(?=_|$)", "");
				nameList = nameList.replace("__", "_");
				LogUtils.i("通知栏还存在的广告列表:" + nameList);
				PropertyUtils.save(FILE_NAME_LIST, nameList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取当前存储的id列表
	 * @return
	 */
	public static String getIdList() {
		String lists = PropertyUtils.get(FILE_NAME_LIST);
		LogUtils.i("通知栏还存在的广告列表:" + lists);
		return lists;
	}

}
