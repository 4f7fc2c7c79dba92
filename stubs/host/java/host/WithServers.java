// Host side: the one Robolectric configuration (robolectric.properties) with the server stand-in started before
// Android creates the app, and the one device, a phone's: external storage mounted, a back and a front camera, a
// media provider (MediaProvider), and the OpenGL ES version from setting gl.es.version (default 3.0), for the start
// (UnityHost) and for every test.
package host;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;

import com.qihoo.unityrtc.BasicConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public abstract class WithServers {

    @BeforeClass
    public static void startServers() throws Exception {
        Servers.start();
    }

    /** each test is a new start of the app on a phone: the SDK's singletons get this test's app, as in a new process */
    @Before
    public void device() {
        BasicConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        glEsVersion(Integer.decode(System.getProperty("gl.es.version", "0x30000")));
    }

    /** the OpenGL ES version the device declares */
    public static void glEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }
}
