// Stand-in for the Umeng community SDK: reads a reply body into a string.
package com.umeng.comm.core.nets.uitls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NetworkUtils {

	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		return out.toString("UTF-8");
	}
}
