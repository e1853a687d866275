// Starts the stand-in servers once per test JVM (registered with surefire as a JUnit listener),
// before any test runs. A configured port that another run holds is swapped for a free one, and the
// JVM settings that point the app at the servers follow it.
package backend;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServers extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        int backend = freePort("backend.port");
        System.setProperty("http.proxyPort", "" + backend);
        System.setProperty("https.proxyPort", "" + backend);
        App.start();
        int im = freePort("imserver.port");
        System.setProperty("im.server", "127.0.0.1:" + im);
        imserver.ImServer.start(im);
    }

    private static int freePort(String property) throws IOException {
        int port = Integer.getInteger(property);
        try (ServerSocket probe = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            return port;
        } catch (IOException taken) {
            try (ServerSocket any = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty(property, "" + any.getLocalPort());
                return any.getLocalPort();
            }
        }
    }
}
