/*
 * Stand-in for the cloud face-merge service that AuthService calls, which can't be had here.
 * It issues an access token for client credentials, and answers a merge call that carries a valid
 * token and both images with the template image as the merge result (merging faces is not
 * rebuilt); a call without the token or an image gets an error. Each call it answers is kept in
 * `calls` and printed.
 *
 * Run by itself: java stubs/java/facemerge/FaceMergeServer.java 8090
 */
package facemerge;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceMergeServer {
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final HttpServer server;

    public FaceMergeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/oauth/2.0/token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = String.valueOf(exchange.getRequestURI().getQuery());
                calls.add("token " + query);
                if (!query.contains("grant_type=client_credentials") || param(query, "client_id") == null
                        || param(query, "client_secret") == null) {
                    reply(exchange, 401, "{\"error\":\"invalid_client\"}");
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                reply(exchange, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":2592000}");
            }
        });
        server.createContext("/rest/2.0/face/v1/merge", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                calls.add("merge " + body);
                String template = image(body, "image_template");
                if (!tokens.contains(param(String.valueOf(exchange.getRequestURI().getQuery()), "access_token"))) {
                    reply(exchange, 200, "{\"error_code\":110,\"error_msg\":\"Access token invalid\"}");
                } else if (template == null || image(body, "image_target") == null) {
                    reply(exchange, 200, "{\"error_code\":222200,\"error_msg\":\"image missing\"}");
                } else {
                    reply(exchange, 200, "{\"error_code\":0,\"error_msg\":\"SUCCESS\",\"result\":{\"merge_image\":\""
                            + template + "\"}}");
                }
            }
        });
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String param(String query, String name) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]+)").matcher(query);
        return m.find() ? m.group(1) : null;
    }

    /** The Base64 image of one part of the request body; Base64 text holds no quotes or braces;
     * a JSON writer may have escaped its slashes. */
    private static String image(String body, String part) {
        Matcher m = Pattern.compile("\"" + part + "\"\\s*:\\s*\\{[^}]*\"image\"\\s*:\\s*\"([^\"]+)\"").matcher(body);
        return m.find() ? m.group(1).replace("\\/", "/") : null;
    }

    private void reply(HttpExchange exchange, int status, String json) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + status);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = new FaceMergeServer(Integer.parseInt(args[0])).start();
        System.out.println("face-merge stand-in listening on 127.0.0.1:" + port);
    }
}
