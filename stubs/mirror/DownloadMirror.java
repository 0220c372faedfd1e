// Stand-in for the three download mirrors, which can't be reached here: a local HTTP server on
// 127.0.0.1 that answers any path with a stream of bytes at a set rate. The app reaches it through
// the JVM's http.proxyHost / http.proxyPort settings, so its URLs stay as they are.
package mirror;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class DownloadMirror {

    /** Starts the server, sends each answer at bytesPerSecond for seconds, and points the JVM's HTTP proxy at it. */
    public static HttpServer start(int bytesPerSecond, int seconds) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", exchange -> {
            byte[] chunk = new byte[bytesPerSecond / 10];
            exchange.sendResponseHeaders(200, (long) chunk.length * 10 * seconds);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 10 * seconds; i++) {
                    out.write(chunk);
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                // The client stopped reading.
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }
}
