// Stand-in for the game's web host, which is not in this repository: the /cgi-bin/ scripts the
// client calls for updates, plug-in libraries, feedback, game fixing, rankings, registration
// checks and dice. A plain HTTP server on a loopback port that serves from a folder.
//
// Start: java -cp target/classes stubs.webhost.GameWebHost PORT FOLDER
// (port 0 picks a free one; it is printed). FOLDER holds:
//   update/              the files of the current client release
//   library/<plugin>/    a plug-in's library files and their list library.csv (header line of
//                        column names, one line per file; columns "path" and "Description" at least)
//   feedback/, fix_game/ where posted files are kept (made when needed)
//   netkill.properties   user=ranking (optional)
// Paths:
//   /cgi-bin/versioninfo.cgi            one line per file of update/: path,version,notes,size,checksum
//                                       (version = the file's date yyyyMMddHHmm, no notes, CRC-32)
//   /cgi-bin/latestversion.cgi?file=    that file of update/
//   /cgi-bin/library_list.cgi?plugin=   library/<plugin>/library.csv with the checksum column
//                                       (CRC-32) computed from the files
//   /cgi-bin/library_file.cgi?plugin=&file=[&compressed=1]   a library file (gzipped with compressed=1)
//   /cgi-bin/library_upload.cgi         POST multipart plugin, desc, file: stores the file in
//                                       library/<plugin>/ and lists it (replacing a row of that path)
//   /cgi-bin/feedback.cgi               POST multipart user, type, summary, desc, file: keeps the
//                                       file in feedback/ and the other fields next to it (.txt)
//   /cgi-bin/fix_game.cgi               POST multipart user, file: keeps the file in fix_game/ and
//                                       answers it back unchanged (there is nothing to repair here)
//   /cgi-bin/netkill_score.cgi?user=    the user's ranking from netkill.properties, else 1500
//   /cgi-bin/registered_user.cgi?user=&pass=[&pluginId=]   "1" for a registered user with that
//                                       password, else "0". Users are registered only in-process
//                                       with registerUser (tests), so for everyone else it is "0".
//   /cgi-bin/random.cgi?num=&min=&max=  num (1-10000) random integers from min to max, one a line
// user/pass of the other paths are not checked. A file outside its folder or missing gets 404,
// bad parameters 400.
package stubs.webhost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import pd.pfranz.util.StreamUtil;

public class GameWebHost {

	File folder;
	HttpServer server;
	Hashtable users = new Hashtable();
	SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		GameWebHost host = new GameWebHost(Integer.parseInt(args[0]), new File(args[1]));
		host.start();
		System.out.println("Web host stand-in listening on http://127.0.0.1:" + host.getPort() + " serving " + args[1]);
	}

	public GameWebHost(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/cgi-bin/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				send(ex, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Registers a user for registered_user.cgi; only for tests, in-process. */
	public void registerUser(String user, String pass) {
		users.put(user, pass);
	}

	void handle(HttpExchange ex) throws IOException {
		String cgi = ex.getRequestURI().getPath().substring("/cgi-bin/".length());
		Map q = query(ex.getRequestURI().getRawQuery());
		File update = new File(folder, "update");
		if (cgi.equals("versioninfo.cgi")) {
			StringBuilder sb = new StringBuilder();
			listUpdate(update, "", sb);
			send(ex, 200, sb.toString().getBytes(StandardCharsets.UTF_8));
		} else if (cgi.equals("latestversion.cgi")) {
			sendFile(ex, inside(update, (String)q.get("file")), false);
		} else if (cgi.equals("library_list.cgi")) {
			send(ex, 200, libraryList(libraryDir(q)).getBytes(StandardCharsets.UTF_8));
		} else if (cgi.equals("library_file.cgi")) {
			File dir = libraryDir(q);
			String path = (String)q.get("file");
			sendFile(ex, "library.csv".equals(path) ? null : inside(dir, path), "1".equals(q.get("compressed")));
		} else if (cgi.equals("library_upload.cgi")) {
			Map parts = multipart(ex);
			Part file = (Part)parts.get("file");
			String plugin = ((Part)parts.get("plugin")).text();
			File dir = inside(new File(folder, "library"), plugin);
			String name = file == null ? "" : new File(file.filename).getName();
			if (dir == null || plugin.contains("/") || name.length() == 0 || name.equals("library.csv"))
				throw new IOException("Bad upload");
			dir.mkdirs();
			Files.write(new File(dir, name).toPath(), file.data);
			Part desc = (Part)parts.get("desc");
			addToLibrary(dir, name, desc == null ? "" : desc.text());
			send(ex, 200, "OK".getBytes());
		} else if (cgi.equals("feedback.cgi") || cgi.equals("fix_game.cgi")) {
			Map parts = multipart(ex);
			Part file = (Part)parts.get("file");
			File dir = new File(folder, cgi.substring(0, cgi.length() - 4));
			dir.mkdirs();
			String name = System.currentTimeMillis() + "-" + new File(file.filename).getName();
			Files.write(new File(dir, name).toPath(), file.data);
			if (cgi.equals("fix_game.cgi")) {
				send(ex, 200, file.data);
				return;
			}
			StringBuilder sb = new StringBuilder();
			for (Object key : parts.keySet())
				if (!key.equals("file"))
					sb.append(key).append(": ").append(((Part)parts.get(key)).text()).append('\n');
			Files.write(new File(dir, name + ".txt").toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
			send(ex, 200, "OK".getBytes());
		} else if (cgi.equals("netkill_score.cgi")) {
			Properties scores = new Properties();
			File file = new File(folder, "netkill.properties");
			if (file.isFile())
				try (FileInputStream in = new FileInputStream(file)) {
					scores.load(in);
				}
			send(ex, 200, scores.getProperty(String.valueOf(q.get("user")), "1500").getBytes());
		} else if (cgi.equals("registered_user.cgi")) {
			Object pass = users.get(String.valueOf(q.get("user")));
			send(ex, 200, (pass != null && pass.equals(q.get("pass")) ? "1" : "0").getBytes());
		} else if (cgi.equals("random.cgi")) {
			int num = Integer.parseInt((String)q.get("num"));
			long min = Integer.parseInt((String)q.get("min"));
			long max = Integer.parseInt((String)q.get("max"));
			if (num < 1 || num > 10000 || min > max)
				throw new IOException("Bad num, min or max");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < num; i++)
				sb.append(random.nextLong(min, max + 1)).append('\n');
			send(ex, 200, sb.toString().getBytes());
		} else {
			send(ex, 404, ("No " + cgi).getBytes());
		}
	}

	void listUpdate(File dir, String prefix, StringBuilder sb) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmm");
		for (File f : files) {
			if (f.isDirectory())
				listUpdate(f, prefix + f.getName() + "/", sb);
			else
				sb.append(prefix + f.getName() + "," + date.format(new Date(f.lastModified())) + ",," + f.length() + ","
					+ StreamUtil.getCheckSum(f.getPath()) + "\n");
		}
	}

	File libraryDir(Map q) throws IOException {
		String plugin = (String)q.get("plugin");
		File dir = plugin == null || plugin.contains("/") ? null : inside(new File(folder, "library"), plugin);
		if (dir == null)
			throw new IOException("Bad plugin");
		return dir;
	}

	/** library.csv with each row's checksum column set to the CRC-32 of its file. */
	String libraryList(File dir) throws IOException {
		File csv = new File(dir, "library.csv");
		if (!csv.isFile())
			return "path,Description,checksum\n";
		List lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		List header = new ArrayList(Arrays.asList(((String)lines.get(0)).split(",", -1)));
		if (!header.contains("checksum"))
			header.add("checksum");
		int path = header.indexOf("path"), sum = header.indexOf("checksum");
		StringBuilder sb = new StringBuilder(String.join(",", header) + "\n");
		for (int i = 1; i < lines.size(); i++) {
			if (((String)lines.get(i)).trim().length() == 0)
				continue;
			String[] values = Arrays.copyOf(((String)lines.get(i)).split(",", -1), header.size());
			File file = inside(dir, values[path]);
			values[sum] = "" + (file == null ? -1 : StreamUtil.getCheckSum(file.getPath()));
			for (int j = 0; j < values.length; j++)
				if (values[j] == null)
					values[j] = "";
			sb.append(String.join(",", values)).append('\n');
		}
		return sb.toString();
	}

	/** Lists name in library.csv (replacing a row of the same path), made when missing. */
	synchronized void addToLibrary(File dir, String name, String desc) throws IOException {
		File csv = new File(dir, "library.csv");
		List lines = csv.isFile() ? Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8)
			: new ArrayList(Arrays.asList("path,Description"));
		List header = Arrays.asList(((String)lines.get(0)).split(",", -1));
		String[] row = new String[header.size()];
		Arrays.fill(row, "");
		row[header.indexOf("path")] = name;
		if (header.contains("Description"))
			row[header.indexOf("Description")] = desc.replaceAll("[,\r\n]", " ");
		for (int i = lines.size() - 1; i > 0; i--)
			if (name.equals(((String)lines.get(i)).split(",", -1)[header.indexOf("path")]))
				lines.remove(i);
		lines.add(String.join(",", row));
		Files.write(csv.toPath(), lines, StandardCharsets.UTF_8);
	}

	/** The file path names under base, or null when it is missing or leads outside base. */
	static File inside(File base, String path) throws IOException {
		if (path == null || path.length() == 0)
			return null;
		File b = base.getCanonicalFile();
		File f = new File(b, path).getCanonicalFile();
		return f.getPath().startsWith(b.getPath() + File.separator) ? f : null;
	}

	static Map query(String raw) throws IOException {
		Hashtable q = new Hashtable();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		return q;
	}

	/** One field of a multipart/form-data body. */
	static class Part {
		String filename;
		byte[] data;

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	/** The fields of a multipart/form-data POST by name. */
	static Map multipart(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0)
			throw new IOException("Not multipart");
		String delim = "--" + type.substring(b + 9).replace("\"", "");
		// ISO-8859-1 keeps one char per byte, so the file bytes come back unchanged
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Hashtable parts = new Hashtable();
		int start = body.indexOf(delim);
		while (start >= 0 && !body.startsWith("--", start + delim.length())) {
			int head = start + delim.length() + 2;
			int end = body.indexOf("\r\n" + delim, head);
			int sep = body.indexOf("\r\n\r\n", head);
			if (end < 0 || sep < 0 || sep > end)
				throw new IOException("Bad multipart body");
			String headers = body.substring(head, sep);
			Part part = new Part();
			part.data = body.substring(sep + 4, end).getBytes(StandardCharsets.ISO_8859_1);
			part.filename = param(headers, "filename");
			parts.put(param(headers, "name"), part);
			start = end + 2;
		}
		return parts;
	}

	static String param(String headers, String name) {
		int i = headers.indexOf(" " + name + "=\"");
		if (i < 0)
			return null;
		i += name.length() + 3;
		return headers.substring(i, headers.indexOf('"', i));
	}

	static void sendFile(HttpExchange ex, File file, boolean gzip) throws IOException {
		if (file == null || !file.isFile()) {
			send(ex, 404, "No such file".getBytes());
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		if (gzip) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (GZIPOutputStream z = new GZIPOutputStream(out)) {
				z.write(data);
			}
			data = out.toByteArray();
		}
		send(ex, 200, data);
	}

	static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
