// Starts the stand-in servers once per test JVM (registered with surefire as a JUnit listener),
// before any test runs. A configured port that another run holds is swapped for a free one, and the
// JVM settings that point the app at the servers follow it.
package backend;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServers extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        // another run may take a probed port before the server binds it: then probe again
        for (boolean started = false; !started; ) {
            int backend = freePort("backend.port");
            System.setProperty("http.proxyPort", "" + backend);
            System.setProperty("https.proxyPort", "" + backend);
            started = bound(App::start);
        }
        for (boolean started = false; !started; ) {
            int im = freePort("imserver.port");
            System.setProperty("im.server", "127.0.0.1:" + im);
            started = bound(() -> imserver.ImServer.start(im));
        }
    }

    private interface Start {
        void run() throws Exception;
    }

    private static boolean bound(Start start) throws Exception {
        try {
            start.run();
            return true;
        } catch (BindException taken) {
            return false;
        }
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
