// Stand-in for the app's backend, OMDb, Rotten Tomatoes and the poster hosts, for tests and the start; serves stubs/server/data.json and stubs/server/posters/.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

	private static final String BACKEND = "/apps/cineapp/";
	private static final String POSTERS = "/app/webroot/";

	private final JsonObject data;
	private final Path posters;
	private final HttpServer server;
	private final Map<String, Map<String, String>> forms = new HashMap<>();
	private final Map<String, Integer> hits = new HashMap<>();
	private final Map<String, String> replies = new HashMap<>();

	private StandInServer(String dataDir) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(dataDir, "data.json"), UTF_8)) {
			data = new JsonParser().parse(reader).getAsJsonObject();
		}
		posters = Paths.get(dataDir, "posters").toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(null);
	}

	/** Serves stubs/server, relative to the working directory (the Maven basedir in tests). */
	public static StandInServer start() {
		return start("stubs/server");
	}

	public static StandInServer start(String dataDir) {
		try {
			StandInServer s = new StandInServer(dataDir);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The decoded fields of the last POST to path, or null if none came. */
	public synchronized Map<String, String> lastForm(String path) {
		return forms.get(path);
	}

	/** The next request to path (without the query) gets body, as JSON, in place of the usual answer. */
	public synchronized void reply(String path, String body) {
		replies.put(path, body);
	}

	/** How many requests of any method hit path (without the query). */
	public synchronized int hits(String path) {
		return hits.getOrDefault(path, 0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = decode(ex.getRequestURI().getRawQuery());
			Map<String, String> form = decode(new String(ex.getRequestBody().readAllBytes(), UTF_8));
			boolean post = ex.getRequestMethod().equals("POST");
			String reply;
			synchronized (this) {
				hits.merge(path, 1, Integer::sum);
				if (post)
					forms.put(path, form);
				reply = replies.remove(path);
			}
			if (reply != null)
				send(ex, 200, "application/json; charset=utf-8", reply.getBytes(UTF_8));
			else if (post && path.startsWith(BACKEND))
				backend(ex, path.substring(BACKEND.length()), form);
			else if (path.equals("/") && query.containsKey("t"))
				omdb(ex, query.get("t"));
			else if (path.equals("/api/public/v1.0/movies.json"))
				tomatoes(ex, query.get("q"));
			else if (path.startsWith(POSTERS))
				poster(ex, path.substring(POSTERS.length()));
			else
				notFound(ex);
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(UTF_8));
			} catch (IOException | RuntimeException alreadyAnswering) {
			}
		} finally {
			ex.close();
		}
	}

	private void backend(HttpExchange ex, String page, Map<String, String> form) throws IOException {
		String list;
		boolean all = "true".equals(form.get("primera_vez"));
		String pelicula = null;
		if (page.equals("get_cines.php"))
			list = "cines";
		else if (page.equals("get_peliculas.php"))
			list = "peliculas";
		else if (page.equals("get_carteleras.php"))
			list = "carteleras";
		else if (page.equals("get_times.php")) {
			list = "horarios";
			all = false;
			pelicula = String.valueOf(form.get("pelicula_id"));
		} else {
			notFound(ex);
			return;
		}
		String since = String.valueOf(form.get("last_update"));
		JsonArray out = new JsonArray();
		for (JsonElement e : data.getAsJsonArray(list)) {
			JsonObject record = e.getAsJsonObject();
			if (pelicula != null && !record.get("pelicula_id").getAsString().equals(pelicula))
				continue;
			if (all || record.get("last_update").getAsString().compareTo(since) > 0)
				out.add(withoutRatings(record));
		}
		JsonObject answer = new JsonObject();
		answer.add(list, out);
		json(ex, answer);
	}

	private void omdb(HttpExchange ex, String title) throws IOException {
		JsonObject film = film(title, "imdb");
		JsonObject answer = new JsonObject();
		if (film == null) {
			answer.addProperty("Response", "False");
			answer.addProperty("Error", "Movie not found!");
		} else {
			answer.addProperty("Response", "True");
			answer.addProperty("Title", film.get("nombre_original").getAsString());
			answer.addProperty("imdbRating", film.get("imdb").getAsString());
		}
		json(ex, answer);
	}

	/**
	 * Gives at most one movie, and only for an exact title match that ignores case; Rotten
	 * Tomatoes' search also required an apikey, and this stub never checks for one.
	 */
	private void tomatoes(HttpExchange ex, String title) throws IOException {
		JsonObject film = film(title, "tomatoes");
		JsonArray movies = new JsonArray();
		if (film != null) {
			JsonObject ratings = new JsonObject();
			ratings.addProperty("critics_score", film.get("tomatoes").getAsString());
			JsonObject movie = new JsonObject();
			movie.addProperty("title", film.get("nombre_original").getAsString());
			movie.add("ratings", ratings);
			movies.add(movie);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("total", String.valueOf(movies.size()));
		answer.add("movies", movies);
		json(ex, answer);
	}

	private void poster(HttpExchange ex, String name) throws IOException {
		Path file = posters.resolve(name).normalize();
		if (file.startsWith(posters) && Files.isRegularFile(file))
			send(ex, 200, "image/png", Files.readAllBytes(file));
		else
			notFound(ex);
	}

	/** The film whose nombre_original is title (ignoring case) and which has the rating, or null. */
	private JsonObject film(String title, String rating) {
		for (JsonElement e : data.getAsJsonArray("peliculas")) {
			JsonObject film = e.getAsJsonObject();
			if (film.get("nombre_original").getAsString().equalsIgnoreCase(title) && film.has(rating))
				return film;
		}
		return null;
	}

	/** A copy without the fields only this server uses ("imdb", "tomatoes"). */
	private static JsonObject withoutRatings(JsonObject record) {
		JsonObject copy = new JsonObject();
		for (Map.Entry<String, JsonElement> field : record.entrySet())
			if (!field.getKey().equals("imdb") && !field.getKey().equals("tomatoes"))
				copy.add(field.getKey(), field.getValue());
		return copy;
	}

	/** Decodes a query string or an x-www-form-urlencoded body; null or "" gives an empty map. */
	private static Map<String, String> decode(String encoded) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (encoded == null || encoded.isEmpty())
			return fields;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
		}
		return fields;
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
	}

	private static void json(HttpExchange ex, JsonObject answer) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}
}
