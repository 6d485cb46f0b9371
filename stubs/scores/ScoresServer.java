package scores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's scores server, which is not rebuilt here. It answers the two requests
 * that Scores makes: with name, stage, score and chk it keeps the score (in memory); with nocache
 * it answers the XML list that Scores.getGlobalScores reads, best first, at most six a stage. The
 * game reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
 * Start: java stubs/scores/ScoresServer.java PORT
 */
public class ScoresServer {
	static final int LIST_SIZE = 6;
	static final Map<Integer, List<Object[]>> mStages = new HashMap<Integer, List<Object[]>>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", ScoresServer::handle);
		server.start();
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		StringBuilder out = new StringBuilder();
		if (params.containsKey("name") && params.containsKey("stage") && params.containsKey("score")) {
			int stage = Integer.parseInt(params.get("stage"));
			long score = Long.parseLong(params.get("score"));
			List<Object[]> items = mStages.computeIfAbsent(stage, k -> new ArrayList<Object[]>());
			int pos = 0;
			while (pos < items.size() && (Long) items.get(pos)[1] >= score) pos++;
			items.add(pos, new Object[] { params.get("name"), score });
			if (items.size() > LIST_SIZE) items.remove(LIST_SIZE);
			out.append("OK");
		} else {
			out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><scores>");
			for (Map.Entry<Integer, List<Object[]>> stage : mStages.entrySet()) {
				for (int i = 0; i < stage.getValue().size(); i++) {
					out.append("<item><position>").append(i + 1).append("</position><name>")
						.append(escape((String) stage.getValue().get(i)[0])).append("</name><score>")
						.append(stage.getValue().get(i)[1]).append("</score><stage>").append(stage.getKey())
						.append("</stage></item>");
				}
			}
			out.append("</scores>");
		}
		byte[] body = out.toString().getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	static Map<String, String> parse(String query) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null) return params;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
