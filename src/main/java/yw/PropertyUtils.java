/*
 * Stores key-value strings in a Properties file on external storage, reloading the whole file on
 * every get and rewriting it on every save. Each public method first calls init, which resolves
 * the file path and creates the file if needed. Failures are printed and turn into null, an empty
 * map, or an unchanged file.
 */
package yw;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * 配置文件工具类：将配置文件放置于SDCard上的固定文件<p>
 * 本文件可以不用放置于assets下 特此提出
 */
public class PropertyUtils {
	
	/**
	 * Stays null until init finds mounted storage; reads then fail and return null.
	 */
	private static File FILE_PATH = null;
	
	public static void init() {
		try {
			String fileName = "com.push.properties";
			String state = Environment.getExternalStorageState();
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				throw new RuntimeException("SDCard无法正常使用");
			}
			File rootDir = Environment.getExternalStorageDirectory();
			FILE_PATH = new File(rootDir, fileName);
			if(!FILE_PATH.exists()) FILE_PATH.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据key读取value
	 */
	public static String get(String key) {
		// Re-run on each call so that a file deleted in the meantime is created again before
		// loading.
		init();
		Properties props = new Properties();
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(
					FILE_PATH));
			props.load(in);
			in.close();
			String value = props.getProperty(key);
			// Returns null both for an absent key and for any read failure, so callers cannot tell
			// the two apart.
			return value;
		} catch (Exception e) {
			try {
				FILE_PATH.createNewFile();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			LogUtils.i(FILE_PATH + "文件找不到");
		}
		return null;
	}

	/**
	 * 读取所有properties文件中的所有数据
	 * @return
	 */
	public static HashMap<String, String> getAll() {
		init();
		HashMap<String, String> map = new HashMap<String, String>();
		Properties props = new Properties();
		try {
			if (!FILE_PATH.exists())  FILE_PATH.createNewFile();
			InputStream in = new BufferedInputStream (new FileInputStream(FILE_PATH));
			props.load(in);
			in.close();
			Enumeration<?> en = props.propertyNames(); // 得到所有的key
			while(en.hasMoreElements()) {
				String key = (String) en.nextElement();
				String value = props.getProperty(key);
				map.put(key, value);
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 存储key-value数据
	 * @param key
	 * @param value
	 */
	public static void save(String key, String value) {
		init();
		Properties prop = new Properties();
		try {
			// 1.将本地数据读取出来
			InputStream fis = new FileInputStream(FILE_PATH);
			prop.load(fis);
			fis.close();
			// The file is opened for writing only after the load, because opening a
			// FileOutputStream truncates it and would lose the other keys.
			OutputStream fos = new FileOutputStream(FILE_PATH);
			// 2.修改一个数据
			prop.setProperty(key, value);
			// 3.将本地数据更新写入到文件
			prop.store(fos, "Update '" + key + "' value");
			fos.close();
		} catch (Exception e) {
			System.err.println("Visit " + FILE_PATH + " for updating "
					+ key + " value error");
			e.printStackTrace();
		}
	}
}
