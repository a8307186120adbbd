/*
 * Stand-in for the lab's web servers (lab-server.example, instruments.example,
 * timerecorder.example and remarks.example): serves the app/*.php pages that the kiosk calls, on
 * ports 80 (HTTP) and 443 (HTTPS) of this machine, from the instruments, users and permissions of a
 * data file (stubs/lab.data), and keeps sessions and remarks in memory. Every reply is one line.
 * Log-ins are taken over HTTPS only, with the key of -Djavax.net.ssl.keyStore.
 * Run: java -Djavax.net.ssl.keyStore=... -Djavax.net.ssl.keyStorePassword=... stubs/LabServer.java
 * stubs/lab.data [port] [https port]
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public class LabServer {
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static List<String> instruments = new ArrayList<>();
	static Map<String, String[]> users = new HashMap<>(); // name -> {password, class}
	static Map<String, String> permits = new HashMap<>(); // user|instrument -> Peak or Off-Peak
	static List<String[]> remarks = new ArrayList<>(); // {instrument, username, remarks, date, time}, newest first
	static Set<String> sessions = new HashSet<>(); // user|instrument|log-in time of each open session

	public static void main(String[] args) throws Exception {
		for (String line : Files.readAllLines(Path.of(args[0]), UTF_8)) {
			String[] f = line.split("\t");
			switch (f[0]) {
			case "instrument": instruments.add(f[1]); break;
			case "user": users.put(f[1], new String[] {f[2], f[3]}); break;
			case "permit": permits.put(f[1] + "|" + f[2], f[3]); break;
			case "remark": remarks.add(0, new String[] {f[1], f[2], f[5], f[3], f[4]}); break;
			}
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/app/", LabServer::handle);
		server.start();
		int tlsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
		HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		tls.createContext("/app/", LabServer::handle);
		tls.start();
		System.out.println("Lab server stand-in on ports " + port + " and " + tlsPort);
	}

	static void handle(HttpExchange exchange) throws IOException {
		// The form comes in the body of a POST, or in the query of a GET.
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
		Map<String, String> form = new HashMap<>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
		}
		String page = exchange.getRequestURI().getPath();
		String reply;
		if (page.equals("/app/login.php") && !(exchange instanceof HttpsExchange))
			reply = json("status", "ERROR", "msg", "Log in over HTTPS.");
		else synchronized (LabServer.class) {
			reply = answer(page, form);
		}
		System.out.println(page + " -> " + reply);
		byte[] out = (reply + "\n").getBytes(UTF_8);
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	static String answer(String page, Map<String, String> form) {
		String usr = form.get("usr"), inst = form.get("inst");
		switch (page) {
		case "/app/checkInstrName.php":
			return "status=" + (instruments.contains(inst) ? "OK" : "ERROR");
		case "/app/getInstrList.php":
			return "status=OK&instlist=" + String.join("|", instruments);
		case "/app/login.php": {
			String[] user = users.get(usr);
			if (user == null || !user[0].equals(form.get("pw")))
				return json("status", "ERROR", "msg", "Wrong username or password.");
			String permit = permits.get(usr + "|" + inst);
			if (permit == null)
				return json("status", "PERMISSION_NOT_SETUP");
			LocalDateTime now = LocalDateTime.now();
			if (permit.equals("Peak") && (now.getHour() < 9 || now.getHour() >= 17))
				return json("status", "OUT_OF_PERMISSION");
			String time = now.format(STAMP);
			sessions.add(usr + "|" + inst + "|" + time);
			return json("status", "OK", "usr", usr, "class", user[1], "inst", inst, "permit", permit, "time", time);
		}
		case "/app/logout.php": {
			String login = form.get("date") + " " + form.get("time");
			if (!sessions.remove(usr + "|" + inst + "|" + login))
				return json("status", "ERROR", "msg", "No open session of " + usr + " on " + inst + " since " + login + ".");
			LocalDateTime now = LocalDateTime.now();
			double hours = Duration.between(LocalDateTime.parse(login, STAMP), now).getSeconds() / 3600.0;
			return json("status", "OK", "operator", form.getOrDefault("wop", ""), "login", login, "logout", now.format(STAMP),
					"qty", String.format(Locale.ROOT, "%.2f", hours));
		}
		case "/app/Remarks.php":
			for (String field : new String[] {"usr", "inst", "rem", "date", "time"})
				if (form.get(field) == null)
					return json("status", "ERROR", "msg", "Missing field: " + field);
			remarks.add(0, new String[] {inst, usr, form.get("rem"),
					form.get("date"), form.get("time")});
			return json("status", "OK");
		case "/app/GetRemarks.php": {
			StringBuilder list = new StringBuilder();
			for (String[] r : remarks)
				if (r[0].equals(inst))
					list.append(list.length() == 0 ? "" : ",")
							.append(json("username", r[1], "remarks", r[2], "date", r[3], "time", r[4]));
			return "{\"remarks\":[" + list + "]}";
		}
		default:
			return json("status", "ERROR", "msg", "No such page: " + page);
		}
	}

	/** A JSON object of string values from key, value pairs */
	static String json(String... pairs) {
		StringBuilder out = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2)
			out.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
		return out.append('}').toString();
	}

	static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray())
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < ' ')
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		return out.append('"').toString();
	}
}
