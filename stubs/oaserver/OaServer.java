// Stand-in for the OA server, which can't be had here. It answers the two
// calls the app makes, from a users file of lines "userid password pending":
//   /OA/Handler/LoginHandler.ashx?...&userid=U&password=P&method=login
//       1 when U and P match, -1 for a wrong password, 0 for an unknown user
//   /OA/Handler/GetFlowcount.aspx?1=1&user_id=U   U's pending to-do count
// Start: java stubs/oaserver/OaServer.java PORT stubs/oaserver/users.txt
package oaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class OaServer {
    public static HttpServer start(int port, Path usersFile) throws IOException {
        Map<String, String[]> users = new HashMap<>();
        for (String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3) {
                users.put(fields[0], new String[] {fields[1], fields[2]});
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/OA/Handler/LoginHandler.ashx", exchange -> {
            Map<String, String> query = query(exchange);
            String[] user = users.get(query.get("userid"));
            reply(exchange, user == null ? "0" : user[0].equals(query.get("password")) ? "1" : "-1");
        });
        server.createContext("/OA/Handler/GetFlowcount.aspx", exchange -> {
            String[] user = users.get(query(exchange).get("user_id"));
            reply(exchange, user == null ? "0" : user[1]);
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("OA server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
