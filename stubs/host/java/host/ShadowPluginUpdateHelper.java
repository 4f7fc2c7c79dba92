// Stand-in for the dynamic linker behind System.load of the player plugin's libraries: the plugin zip of the server
// stand-in carries plain files in place of native .so builds, which no JVM can load. Loading one succeeds when
// the file is there, as dlopen would; a missing file fails with UnsatisfiedLinkError, as System.load does.
package host;

import com.qihoo.livecloud.plugin.core.PluginUpdateHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(PluginUpdateHelper.class)
public class ShadowPluginUpdateHelper {

    @Implementation
    protected static void loadLibrary(String path) {
        // Only checks that the file exists; unlike System.load, nothing is loaded or linked.
        if (!new File(path).isFile()) {
            throw new UnsatisfiedLinkError("can't load library: " + path);
        }
    }
}
