package musicsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the music site that SogouMusicSearcher reads: a small HTTP server on 127.0.0.1
 * over catalogue.txt beside this file (id|title|artist|album|audio files). It answers
 * /search?query=&page= with the songs whose title, artist or album hold the keyword, ten a page;
 * /link?id= with the addresses of that song's audio; and /audio/id/file with the file's bytes.
 */
public class MusicSite {

	public static final int PAGE_SIZE = 10;

	private final File folder;
	private final List<String[]> songs = new ArrayList<String[]>();
	private final HttpServer server;

	/**
	 * Serves the catalogue in folder on the given port of 127.0.0.1 (0 takes a free one).
	 */
	public MusicSite(File folder, int port) throws IOException {
		this.folder = folder;
		for (String line : Files.readAllLines(new File(folder, "catalogue.txt").toPath())) {
			songs.add(line.split("\\|", -1));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address to give SogouMusicSearcher, e.g. http://127.0.0.1:8080 */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String site = "http://" + exchange.getRequestHeaders().getFirst("Host");
		if (path.equals("/search")) {
			String keyword = param(exchange, "query").toLowerCase(Locale.ROOT);
			String page = param(exchange, "page");
			int first = ((page.isEmpty() ? 1 : Integer.parseInt(page)) - 1) * PAGE_SIZE;
			StringBuilder html = new StringBuilder("<html><body>\n");
			int found = 0;
			for (String[] song : songs) {
				String text = (song[1] + "\n" + song[2] + "\n" + song[3]).toLowerCase(Locale.ROOT);
				if (keyword.isEmpty() || !text.contains(keyword)) {
					continue;
				}
				found++;
				if (found <= first || found > first + PAGE_SIZE) {
					continue;
				}
				html.append("<div class=\"song\"><span class=\"title\">").append(song[1])
						.append("</span><span class=\"artist\">").append(song[2])
						.append("</span><span class=\"album\">").append(song[3])
						.append("</span><span class=\"size\">").append(size(song))
						.append("</span><a class=\"link\" href=\"").append(site)
						.append("/link?id=").append(song[0]).append("\">links</a></div>\n");
			}
			send(exchange, "text/html", html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		String[] parts = path.split("/");
		String[] song = find(path.equals("/link") ? param(exchange, "id") : parts.length == 4 ? parts[2] : "");
		if (song != null && path.equals("/link")) {
			StringBuilder html = new StringBuilder("<html><body>\n");
			for (String file : audio(song)) {
				html.append("<a class=\"audio\" href=\"").append(site).append("/audio/").append(song[0])
						.append('/').append(file).append("\">").append(file).append("</a>\n");
			}
			send(exchange, "text/html", html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
		} else if (song != null && parts[1].equals("audio") && audio(song).contains(parts[3])) {
			File file = new File(folder, parts[3]);
			send(exchange, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	private String[] find(String id) {
		for (String[] song : songs) {
			if (song[0].equals(id)) {
				return song;
			}
		}
		return null;
	}

	private List<String> audio(String[] song) {
		List<String> files = new ArrayList<String>();
		for (String file : song[4].trim().split(" +")) {
			if (!file.isEmpty()) {
				files.add(file);
			}
		}
		return files;
	}

	/** Bytes of the song's first audio file, 0 without one */
	private long size(String[] song) {
		List<String> files = audio(song);
		return files.isEmpty() ? 0 : new File(folder, files.get(0)).length();
	}

	private static String param(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return "";
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
