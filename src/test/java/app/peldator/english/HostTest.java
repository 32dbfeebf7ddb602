package app.peldator.english;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the app as the host runs it: a fresh activity for each test, closed after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    AndroidHost host;

    @Before
    public void start() throws Exception {
        host = new AndroidHost();
    }

    @After
    public void finish() {
        host.finish();
    }
}
