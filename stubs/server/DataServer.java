// Stand-in for the app's remote servers (the *.example hosts): the app's HTTP proxy, answering each request from a file under DIR.
// A request for http://HOST/PATH with parameters P (query and form body, decoded, sorted by name, "k1=v1&k2=v2") is answered
// with DIR/HOST/PATH@P if that file exists, else DIR/HOST/PATH, else 404. One line per request goes to stdout.
// Run: java stubs/server/DataServer.java DIR PORT   In-process: new DataServer(dir, port), getPort().
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

public class DataServer {
	private final File dir;
	private final ServerSocket server;

	public static void main(String[] args) throws Exception {
		DataServer s = new DataServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("DataServer: proxy on 127.0.0.1:" + s.getPort() + ", serving " + s.dir.getAbsolutePath());
		Thread.currentThread().join();
	}

	public DataServer(File dir, int port) throws IOException {
		this.dir = dir;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					daemon(() -> serve(socket));
				}
			} catch (IOException closed) {
			}
		});
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "DataServer");
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String[] request = line(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h = line(in); !h.isEmpty(); h = line(in)) {
				int colon = h.indexOf(':');
				headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect")))
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			// Only a Content-Length body is read: a chunked request body, which an HTTP/1.1 server
			// must accept, is taken as empty here.
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			// raw UTF-8 bytes arrive as ISO-8859-1 chars: turn them back into text (percent-encoded requests are plain ASCII)
			String url = new String(request[1].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			String target = url.startsWith("http://") ? url.substring(7) : headers.get("host") + url;
			int slash = target.indexOf('/') < 0 ? target.length() : target.indexOf('/');
			String host = target.substring(0, slash).replaceFirst(":\\d+$", "");
			String path = target.substring(slash), query = "";
			if (path.contains("?")) {
				query = path.substring(path.indexOf('?') + 1);
				path = path.substring(0, path.indexOf('?'));
			}
			path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
			List<String[]> params = new ArrayList<>();
			addParams(params, query);
			String contentType = headers.getOrDefault("content-type", "");
			if (contentType.startsWith("application/x-www-form-urlencoded"))
				addParams(params, new String(body, StandardCharsets.UTF_8));
			params.sort(Comparator.comparing(p -> p[0]));
			StringJoiner joined = new StringJoiner("&");
			for (String[] p : params)
				joined.add(p[0] + "=" + p[1]);
			File file = null;
			if (!path.contains("..")) {
				File withParams = new File(dir, host + path + "@" + joined);
				File plain = new File(dir, host + path);
				file = params.size() > 0 && withParams.isFile() ? withParams : plain.isFile() ? plain : null;
			}
			System.out.println(request[0] + " " + url + " [" + joined + "] -> "
					+ (file == null ? "404" : dir.toPath().relativize(file.toPath())));
			byte[] data = file == null ? "404 no data file\n".getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(file.toPath());
			String type = URLConnection.guessContentTypeFromName(path);
			if (type != null && type.startsWith("image/")) // else the JVM's URLConnection.getContent() gives an AWT image, not Android's stream
				type = "application/octet-stream";
			out.write(((file == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
					+ "\r\nContent-Type: " + (type == null ? "text/plain; charset=UTF-8" : type)
					+ "\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(data);
			out.flush();
		} catch (Exception e) {
			// A malformed request gets no HTTP status, only a closed connection, where an HTTP
			// server would answer 400.
			System.out.println("DataServer: bad request: " + e);
		}
	}

	private static void addParams(List<String[]> params, String encoded) throws UnsupportedEncodingException {
		for (String pair : encoded.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			params.add(new String[] { URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8") });
		}
	}

	// one header line, bytes as ISO-8859-1 chars, without the CRLF
	private static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0)
				throw new EOFException("connection closed mid-request");
			if (c != '\r')
				sb.append((char) c);
		}
		return sb.toString();
	}
}
