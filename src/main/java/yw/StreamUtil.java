/*
 * Reads an input stream to its end in 1024-byte chunks into memory and decodes the bytes as UTF-8,
 * closing the stream even when reading or decoding fails.
 */
package yw;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具
 *
 */
public class StreamUtil {
	
	/**
	 * 把输入流读成字符串(UTF-8)
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public String inputStreamToString(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

}
