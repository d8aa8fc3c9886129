/*
 * Writes a multipart/form-data body by hand over HttpURLConnection: one part per non-null param in
 * the map's iteration order, then the file part if one is given, then the closing boundary. It
 * reports whether the response code is 200.
 */
package com.valsaria.utils;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts a multipart form with an optional file part; true when the server answers 200.
 */
public class SocketHttpRequester {

	private static final String BOUNDARY = "---------------------------7da2137580612";

	public static boolean post(String path, Map<String, String> params, FormFile file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		// A null map throws here; entries with a null value are skipped, and the other values go
		// out as UTF-8 text.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		if (file != null) {
			// The file part's header carries the field name, filename and Content-Type, followed
			// by a blank line and then the raw bytes.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getParameterName()
					+ "\"; filename=\"" + file.getFileName() + "\"\r\nContent-Type: " + file.getContentType()
					+ "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file.getFile());
			byte[] buffer = new byte[4096];
			int len;
			// Copies the file in 4096-byte chunks, so the whole file is never held in memory.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The boundary followed by -- closes the body; every earlier part opens with the boundary
		// alone.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.flush();
		out.close();
		// Reading the code completes the request; any other status, such as 302 or 500, returns
		// false instead of throwing.
		int code = conn.getResponseCode();
		conn.disconnect();
		return code == 200;
	}
}
