package com.solrizo.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the POS API at SolrizoApplication.apiUrl, which can't be had here. It listens on
 * this machine's loopback address and answers POST /api/v3/stripe/terminal-connection-token that
 * carries a Stripe-Account header with a new connection token for that account, as
 * {"terminalConnectionToken": "..."}; a request without the header gets 400. Start it with
 * {@code java -cp target/classes com.solrizo.api.PosApiServer [port]} (port 3000 unless given).
 */
public final class PosApiServer {
    private final HttpServer server;

    public PosApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v3/stripe/terminal-connection-token", this::connectionToken);
        server.start();
    }

    /** The API's base URL, for SolrizoApplication.apiUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void connectionToken(HttpExchange exchange) throws IOException {
        String account = exchange.getRequestHeaders().getFirst("Stripe-Account");
        int status;
        String body;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            body = "{\"error\": \"POST only\"}";
        } else if (account == null || account.isEmpty()) {
            status = 400;
            body = "{\"error\": \"the Stripe-Account header is missing\"}";
        } else {
            status = 200;
            // A new token on every request; the account travels in the header, not in the token.
            body = "{\"terminalConnectionToken\": \"pst_" + UUID.randomUUID().toString().replace("-", "") + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        PosApiServer server = new PosApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        System.out.println("POS API stand-in at " + server.url());
    }
}
