// Starts the stand-in servers once per test JVM (registered with surefire as a JUnit listener),
// before any test runs.
package backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServers extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        App.start();
        imserver.ImServer.start(Integer.getInteger("imserver.port"));
    }
}
