/*
 * Stand-in for the two web services the app names, which can't be reached here: macvendors.co
 * (/api/{mac}/json, the maker of a MAC address, from stubs/oui.tsv) and freegeoip.app (/json/, the
 * caller's address and its place, from stubs/places.tsv). One HTTPS server on 127.0.0.1:443 with the
 * certificate in stubs/stub.p12; stubs/hosts points both names at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/stub.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", exchange -> answer(exchange, true));
        server.createContext("/json/", exchange -> answer(exchange, false));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The maker of the MAC address in /api/{mac}/json, by its first three bytes. */
    private static JSONObject vendor(String path) throws IOException, JSONException {
        String hex = path.split("/")[2].replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
        JSONObject result = hex.length() < 6 ? null : lookup("oui.tsv", hex.substring(0, 6));
        if (result == null) {
            result = new JSONObject().put("error", "no result");
        } else {
            String prefix = hex.substring(0, 6);
            result.put("mac_prefix", prefix.replaceAll("(..)(?!$)", "$1:"))
                    .put("start_hex", prefix + "000000")
                    .put("end_hex", prefix + "FFFFFF");
        }
        return new JSONObject().put("result", result);
    }

    /** The first row of the table whose first column starts the key, as the header names it; else null. */
    private static JSONObject lookup(String table, String key) throws IOException, JSONException {
        List<String> lines = Files.readAllLines(Paths.get("stubs", table), StandardCharsets.UTF_8);
        lines.removeIf(line -> line.startsWith("#"));
        String[] names = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t", -1);
            if (key.startsWith(values[0])) {
                JSONObject row = new JSONObject();
                for (int i = 1; i < names.length; i++) {
                    row.put(names[i], values[i]);
                }
                return row;
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, boolean vendor) throws IOException {
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        byte[] bytes;
        try {
            JSONObject body = vendor ? vendor(exchange.getRequestURI().getPath()) : lookup("places.tsv", ip).put("ip", ip);
            bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
