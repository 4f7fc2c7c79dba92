// Stand-in for a phone's camera (android.hardware.Camera), a Robolectric shadow over Robolectric's own: as a camera
// does once its preview starts, it delivers a preview frame (NV21, of the preview size) to the preview callback, on
// the looper of the thread that started the preview (else the main looper).
package host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        Camera.Size size = getParameters().getPreviewSize();
        Looper looper = Looper.myLooper();
        new Handler(looper != null ? looper : Looper.getMainLooper()).post(() -> {
            if (isPreviewing()) invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        });
    }
}
