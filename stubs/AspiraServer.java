// Stand-in for the refrigeration supervisor's CGI scripts, so that the applet can be tried and
// tested here: the real supervisor and its suction-pressure engine command other machines and are
// not rebuilt. It answers from the files of DATADIR and the request, prints every request, and
// keeps saved pairs in memory only: it never writes into DATADIR.
// Start: java stubs/AspiraServer.java PORT DATADIR
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AspiraServer {

	static Path dataDir;
	static final Map<String, String> saved = new LinkedHashMap<>();

	public static void main(String[] args) throws Exception {
		dataDir = Path.of(args[1]);
		for (String line : lines("params.txt")) {
			int bar = line.indexOf('|');
			saved.put(line.substring(0, bar), line.substring(bar + 1));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/cgi-bin/", AspiraServer::answer);
		server.start();
		System.out.println("listening on " + args[0]);
	}

	static List<String> lines(String file) throws IOException {
		return Files.readAllLines(dataDir.resolve(file));
	}

	static synchronized void answer(HttpExchange exchange) throws IOException {
		String cgi = exchange.getRequestURI().getPath().substring("/cgi-bin/".length());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		System.out.println(cgi + ": " + body.replace('\n', ' '));
		StringBuilder reply = new StringBuilder();
		Map<String, String> query = new HashMap<>();
		for (String pair : body.split("&")) query.put(pair.substring(0, pair.indexOf('=') + 1), pair.substring(pair.indexOf('=') + 1));
		String[] words = body.split(" ");
		switch (cgi) {
		case "aspira_load.cgi":
			for (String line : lines("config.txt")) reply.append(line).append('\n');
			for (Map.Entry<String, String> pair : saved.entrySet()) reply.append(pair.getKey()).append('|').append(pair.getValue()).append('\n');
			break;
		case "aspira_save.cgi":
			// name and value line pairs; restart-engine only asks for a restart, printed above
			String[] lines = body.split("\n");
			for (int i = 0; i + 1 < lines.length; i += 2) if (!lines[i].equals("restart-engine")) saved.put(lines[i], lines[i + 1]);
			break;
		case "aspira-lastdata.cgi":
			// classNr:line
			for (String line : lines("lastdata.txt")) if (line.startsWith(query.get("CLASS=") + ":")) reply.append(line.substring(line.indexOf(':') + 1)).append('\n');
			break;
		case "aspira-getgraphdata.cgi": {
			// realuid|secs|value: those of START-RTIME..START, at least INTE seconds apart
			long start = Long.parseLong(query.get("START=")), inte = Long.parseLong(query.get("INTE="));
			long from = start - Long.parseLong(query.get("RTIME=")), last = Long.MIN_VALUE / 2;
			for (String line : lines("samples.txt")) {
				String[] f = line.split("\\|");
				long secs = Long.parseLong(f[1]);
				if (f[0].equals(query.get("UID=")) && secs >= from && secs <= start && secs >= last + inte) {
					reply.append(point(secs, f[2], "/"));
					last = secs;
				}
			}
			break;
		}
		case "nph-graphdata.cgi": {
			// xjstat 61 2 <uid> 0 6666666666 200 <mask> - - - - <N> 1: the first N setpoints
			reply.append("Content-type: text/plain\n\n");
			int n = Integer.parseInt(words[12]);
			for (String line : lines("setpoint.txt")) {
				String[] f = line.split("\\|");
				if (n > 0 && f[0].equals(words[3]) && f[1].equals(words[7])) {
					reply.append(point(Long.parseLong(f[2]), f[3], "/"));
					n--;
				}
			}
			reply.append("LOADOK\n");
			break;
		}
		case "viewLog.cgi":
			// the setpoints of StartTime..EndTime
			reply.append("Time|Date|Value\n");
			for (String line : lines("setpoint.txt")) {
				String[] f = line.split("\\|");
				long secs = Long.parseLong(f[2]);
				if (f[0].equals(query.get("UID=")) && f[1].equals(query.get("Mask=")) && secs >= Long.parseLong(query.get("StartTime="))
						&& secs <= Long.parseLong(query.get("EndTime="))) reply.append(point(secs, f[3], "|"));
			}
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	/** secs, a date with no slash, and the value. */
	static String point(long secs, String value, String separator) {
		return secs + separator + Instant.ofEpochSecond(secs) + separator + value + "\n";
	}
}
