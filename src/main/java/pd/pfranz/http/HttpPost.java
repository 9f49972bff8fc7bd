package pd.pfranz.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Sends form fields as a multipart/form-data POST.
 */
public class HttpPost {

	/**
	 * Posts the fields; a java.io.File value is uploaded as that file's contents,
	 * any other value as its string form.
	 * @return the response body, which the caller reads and closes
	 */
	public static InputStream post(String url, Hashtable fields) throws IOException {
		// Every part opens with "--" and this boundary, and the body closes with "--", the
		// boundary and "--".
		String boundary = "----------" + Long.toHexString(System.currentTimeMillis());
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
			for (Enumeration e = fields.keys(); e.hasMoreElements();) {
				String name = e.nextElement().toString();
				Object value = fields.get(name);
				// writeBytes keeps only the low byte of each char, which holds for the ASCII
				// boundary and CRLF.
				out.writeBytes("--" + boundary + "\r\n");
				if (value instanceof File) {
					File file = (File)value;
					// Headers and text values go out as UTF-8 bytes, so names and values beyond
					// ASCII keep all their bytes.
					out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					Files.copy(file.toPath(), out);
				} else {
					out.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value).getBytes("UTF-8"));
				}
				// This CRLF ends the part's content before the next boundary line.
				out.writeBytes("\r\n");
			}
			out.writeBytes("--" + boundary + "--\r\n");
		}
		// Asking for the response only after the request body stream is closed; HttpURLConnection
		// throws IOException here on an error status.
		return conn.getInputStream();
	}
}
