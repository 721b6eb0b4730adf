package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the cloud database server, on this machine. It serves the tree of a JSON file in
 * Firebase's REST form, GET /&lt;path&gt;.json ("null" for a missing path), reading the file again
 * for every request, and every other path from a folder of files (the papers and syllabuses that
 * the database's links point at).
 */
public class LocalDatabaseServer implements Closeable {

    private final HttpServer server;
    private final File database;
    private final File files;

    /**
     * Port 0 takes a free port; url() tells which.
     */
    public LocalDatabaseServer(int port, File database, File files) throws IOException {
        this.database = database;
        this.files = files;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int code = 200;
        try {
            if (path.endsWith(".json")) {
                Object node = new JSONTokener(new String(Files.readAllBytes(database.toPath()), StandardCharsets.UTF_8)).nextValue();
                for (String name : path.substring(1, path.length() - ".json".length()).split("/")) {
                    if (name.isEmpty() || node == null) {
                        continue;
                    }
                    node = node instanceof JSONObject ? ((JSONObject) node).opt(name)
                            : node instanceof JSONArray && name.matches("\\d+") ? ((JSONArray) node).opt(Integer.parseInt(name)) : null;
                }
                body = (node instanceof String ? JSONObject.quote((String) node) : String.valueOf(node)).getBytes(StandardCharsets.UTF_8);
            } else {
                File file = new File(files, path);
                code = file.isFile() ? 200 : 404;
                body = code == 200 ? Files.readAllBytes(file.toPath()) : new byte[0];
            }
        } catch (Exception e) {
            code = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
