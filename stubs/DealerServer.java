/*
 * Stand-in for the dealer's server, which can't be had here. It answers the app's requests from
 * stubs/dealer-data.txt and the request itself, and serves the model images in stubs/img/.
 * Run it from the project's root as `java stubs/DealerServer.java PORT`, and point the app at it
 * with the JVM's proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, and the same for https.
 * Keytool makes its https certificate at each start; `ssl` trusts it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static java.nio.charset.StandardCharsets.UTF_8;

public class DealerServer {
    static final Path DIR = Paths.get("stubs");
    static final String PAGES = "/android/android/";
    static final String IMAGES = "/admin/img/";

    final List<String[]> records = new ArrayList<>();
    public final List<Map<String, String>> enquiries = new CopyOnWriteArrayList<>();
    public final List<String> pathsOverTls = new CopyOnWriteArrayList<>();
    public final SSLContext ssl = SSLContext.getInstance("TLS");
    final HttpServer server;
    final HttpsServer secure;
    final ServerSocket proxy;

    public DealerServer(int port) throws Exception {
        for (String line : Files.readAllLines(DIR.resolve("dealer-data.txt"))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                records.add(line.split("\\|"));
            }
        }
        Path keys = Files.createTempDirectory("dealer").resolve("keys.p12");
        new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-keyalg", "RSA", "-dname", "CN=dealer.example", "-ext", "san=dns:dealer.example",
                "-keystore", keys.toString(), "-storepass", "dealer").inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance(keys.toFile(), "dealer".toCharArray());
        KeyManagerFactory owner = KeyManagerFactory.getInstance("SunX509");
        owner.init(store, "dealer".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(store);
        ssl.init(owner.getKeyManagers(), trust.getTrustManagers(), null);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer each : new HttpServer[] {server, secure}) {
            each.createContext("/", this::handle);
            each.start();
        }
        proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (true) {
                try {
                    Socket app = proxy.accept();
                    new Thread(() -> forward(app)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    public int port() {
        return proxy.getLocalPort();
    }

    // The app's https requests come as a CONNECT, tunnelled to the TLS server; plain ones go on whole.
    void forward(Socket app) {
        try {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(UTF_8).endsWith("\r\n\r\n")) {
                int c = app.getInputStream().read();
                if (c < 0) {
                    throw new IOException("closed");
                }
                head.write(c);
            }
            boolean tunnel = head.toString(UTF_8).startsWith("CONNECT ");
            Socket dealer = new Socket("127.0.0.1", (tunnel ? secure : server).getAddress().getPort());
            if (tunnel) {
                app.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(UTF_8));
            } else {
                dealer.getOutputStream().write(head.toByteArray());
            }
            new Thread(() -> pipe(dealer, app)).start();
            pipe(app, dealer);
        } catch (IOException e) {
            System.out.println("Proxy: " + e);
        }
    }

    static void pipe(Socket from, Socket to) {
        try (Socket a = from; Socket b = to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // the other side has closed
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        // Through the proxy setting the request names the app's host; only the path matters here.
        String path = exchange.getRequestURI().getPath();
        if (exchange instanceof HttpsExchange) {
            pathsOverTls.add(path);
        }
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        byte[] body = null;
        if (path.startsWith(IMAGES)) {
            Path image = DIR.resolve("img").resolve(Paths.get(path).getFileName());
            if (Files.isRegularFile(image)) {
                body = Files.readAllBytes(image);
            }
        } else if (path.startsWith(PAGES)) {
            String answer = answer(path.substring(PAGES.length()), form);
            body = answer == null ? null : answer.getBytes(UTF_8);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    String answer(String page, Map<String, String> form) {
        List<String> rows = new ArrayList<>();
        switch (page) {
            case "login.php":
                for (String[] c : records("customer")) {
                    if (c[3].equals(form.get("mobile")) && c[4].equals(form.get("password"))) {
                        return json("name", c[1], "email", c[2], "mobile", c[3]);
                    }
                }
                return "";
            case "get_history.php":
                for (String[] s : records("service")) {
                    if (s[1].equals(form.get("mobile"))) {
                        rows.add(json("sfor", s[2], "pdate", s[3], "duedate", s[4], "details", s[5], "amount", s[6]));
                    }
                }
                return "[" + String.join(",", rows) + "]";
            case "get_models.php":
                for (String[] m : records("model")) {
                    rows.add(json("name", m[1], "price", m[2], "discription", m[3], "image", m[4]));
                }
                return "[" + String.join(",", rows) + "]";
            case "insert_product_request.php":
                enquiries.add(form);
                System.out.println("Enquiry: " + form);
                return "Enquiry received";
            default:
                return null;
        }
    }

    List<String[]> records(String kind) {
        List<String[]> found = new ArrayList<>();
        for (String[] r : records) {
            if (r[0].equals(kind)) {
                found.add(r);
            }
        }
        return found;
    }

    static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
            }
        }
        return form;
    }

    static String json(String... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            out.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        }
        return out.append('}').toString();
    }

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    public static void main(String[] args) throws Exception {
        DealerServer dealer = new DealerServer(Integer.parseInt(args[0]));
        System.out.println("Dealer server stand-in on 127.0.0.1:" + dealer.port());
    }
}
