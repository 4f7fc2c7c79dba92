// Stand-in for a phone's camera (android.hardware.Camera), a Robolectric shadow over Robolectric's own: as a camera
// does while its preview runs, it delivers preview frames (NV21, of the preview size) to the preview callback at the
// preview frame rate of the device's clock, on the looper of the thread that started the preview (else the main
// looper): the first at once, the next as the clock goes on, until the preview stops or the camera is released.
package host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {

    /** how many times the preview started: frames of an earlier start stop coming */
    private int previews;

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        int preview = ++previews;
        Looper looper = Looper.myLooper();
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (preview != previews || !isPreviewing() || isReleased()) return;
                Camera.Parameters parameters = getParameters();
                Camera.Size size = parameters.getPreviewSize();
                invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
                handler.postDelayed(this, 1000 / Math.max(1, parameters.getPreviewFrameRate()));
            }
        });
    }
}
