/*
 * Appends the text plus a newline to com.push.log at the root of external storage; any failure,
 * such as storage that cannot be written, is only printed.
 */
package yw;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

/**
 * 把数据写到sd卡上
 *
 */
public class WriteDataToSd {
	
	private static final String FILE_NAME = "com.push.log";
	
	/**
	 * 把文字追加到sd卡上的文件
	 * @param data
	 */
	public static void saveToSDCard(String data) {
		try {
			File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
			FileWriter writer = new FileWriter(file, true);
			writer.write(data + "\n");
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
