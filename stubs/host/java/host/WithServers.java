// Host side: the one Robolectric configuration (robolectric.properties) with the server stand-in started before
// Android creates the app, for the start (UnityHost) and for every test.
package host;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public abstract class WithServers {

    @BeforeClass
    public static void startServers() throws Exception {
        Servers.start();
    }
}
