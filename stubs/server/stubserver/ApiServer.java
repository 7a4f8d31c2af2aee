// Stand-in for the app's API server (http://HOST/APP2/ASDK_API/*.php and /APP2/TEER_ASSETS/*) and,
// for any POST ending in "messages:send", a stand-in for the push service. Used by the tests and the
// start command. A raw HTTP/1.1 server: the app's JVM sends spaces unencoded in the query string.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {
    private final ServerSocket socket;
    private final Path assets;
    private final Api api;
    private final List<String> pushes = Collections.synchronizedList(new ArrayList<>());
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-api");
        t.setDaemon(true);
        return t;
    });

    private ApiServer(int port, Path dataDir) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        assets = dataDir.resolve("TEER_ASSETS").toAbsolutePath().normalize();
        api = new Api(dataDir.resolve("data.json"));
        Thread acceptor = new Thread(this::acceptLoop, "stub-api-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) serving the admin data of dataDir/data.json. */
    public static ApiServer start(int port, Path dataDir) {
        try {
            return new ApiServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return socket.getLocalPort(); }

    public String base() { return "http://127.0.0.1:" + port() + "/APP2/"; }

    /** Bodies of the push requests received so far (the push-service stand-in), oldest first. */
    public List<String> pushes() { return pushes; }

    /** The last OTP code SendOTP.php recorded for a phone number (the SMS gateway stand-in), or null. */
    public String otp(String phone) { return api.otp(phone); }

    /** Replaces the clock that decides game states and dates (tests). */
    public void clock(Clock clock) { api.clock = clock; }

    public void stop() {
        try { socket.close(); } catch (IOException ignored) { }
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer server = start(port, Paths.get(args.length > 1 ? args[1] : "stubs/server"));
        System.out.println("Stub API server at " + server.base());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                pool.execute(() -> serve(s));
            } catch (IOException | RuntimeException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    private void serve(Socket s) {
        try (s; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            String head = readHead(in);
            if (head == null || head.isBlank()) return;
            String[] lines = head.split("\r?\n");
            String line = lines[0].trim();
            int first = line.indexOf(' '), last = line.lastIndexOf(' ');
            if (first < 0) { reply(out, 400, "text/plain", bytes("bad request")); return; }
            String method = line.substring(0, first).toUpperCase(Locale.ROOT);
            String uri = (last > first ? line.substring(first + 1, last) : line.substring(first + 1)).trim();
            int length = 0;
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0 && lines[i].substring(0, c).trim().equalsIgnoreCase("Content-Length"))
                    length = Integer.parseInt(lines[i].substring(c + 1).trim());
            }
            byte[] body = in.readNBytes(length);
            route(out, method, uri, new String(body, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            System.err.println("stub server: " + e);
        }
    }

    private void route(OutputStream out, String method, String uri, String body) throws IOException {
        if (uri.matches("(?i)https?://.*")) {                       // absolute form: drop scheme and host
            int slash = uri.indexOf('/', uri.indexOf("//") + 2);
            uri = slash < 0 ? "/" : uri.substring(slash);
        }
        int q = uri.indexOf('?');
        String path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/{2,}", "/");
        String query = q < 0 ? "" : uri.substring(q + 1);
        if (method.equals("POST") && path.endsWith("messages:send")) {
            int n;
            synchronized (pushes) { pushes.add(body); n = pushes.size(); }
            System.out.println("[push] " + body);
            reply(out, 200, "application/json", bytes("{\"name\":\"projects/x/messages/" + n + "\"}"));
        } else if (path.startsWith("/APP2/ASDK_API/") && path.endsWith(".php")) {
            String name = path.substring("/APP2/ASDK_API/".length(), path.length() - 4);
            String json;
            try {
                json = api.call(name, new Api.Query(query));
            } catch (RuntimeException e) {                          // e.g. a malformed data.json value
                reply(out, 500, "text/plain", bytes("stub server error: " + e));
                return;
            }
            if (json == null) reply(out, 404, "application/json", bytes("{\"status\":\"Unknown call " + name + "\"}"));
            else reply(out, 200, "application/json; charset=utf-8", bytes(json));
        } else if (path.startsWith("/APP2/TEER_ASSETS/")) {
            Path file = assets.resolve(Api.decode(path.substring("/APP2/TEER_ASSETS/".length()))).normalize();
            if (file.startsWith(assets) && Files.isRegularFile(file)) reply(out, 200, mime(file), Files.readAllBytes(file));
            else reply(out, 404, "text/plain", bytes("not found"));
        } else {
            reply(out, 404, "text/plain", bytes("not found"));
        }
    }

    /** Reads up to the blank line that ends the headers; bytes kept as ISO-8859-1 chars. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b, n = 0;
        while ((b = in.read()) >= 0 && buf.size() < 65536) {
            buf.write(b);
            n = b == '\n' ? n + 1 : (b == '\r' ? n : 0);
            if (n == 2) break;
        }
        return buf.size() == 0 ? null : buf.toString(StandardCharsets.ISO_8859_1);
    }

    private static void reply(OutputStream out, int code, String type, byte[] body) throws IOException {
        String status = code == 200 ? "OK" : code == 404 ? "Not Found" : code == 500 ? "Server Error" : "Bad Request";
        String head = "HTTP/1.1 " + code + " " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String mime(Path file) {
        String n = file.getFileName().toString().toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }
}
