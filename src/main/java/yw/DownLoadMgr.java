package yw;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * 下载管理
 *
 */
public class DownLoadMgr {
	
	private static final String TAG = "DownLoadMgr";
	
	/**
	 * 把下载交给系统的DownloadManager
	 * @param context
	 * @param url 下载地址
	 * @param time 点击下载的时间
	 * @param title 下载显示的标题
	 * @param statisticRequest 统计数据
	 */
	public void download(Context context, String url, long time, String title, StatisticRequest statisticRequest) {
		try {
			LogUtils.i(TAG, "下载:" + url);
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setTitle(title);
			dm.enqueue(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
