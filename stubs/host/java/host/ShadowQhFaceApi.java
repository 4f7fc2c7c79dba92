// Stand-in for the face detector of libqhfacesdk (QhFaceApi's natives): it finds no face, or the faces a test or
// a try sets; it counts the frames it was given. The other natives keep Robolectric's no-op.
package host;

import com.qihoo.faceapi.QhFaceApi;
import com.qihoo.faceapi.util.QhFaceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicInteger;

@Implements(QhFaceApi.class)
public class ShadowQhFaceApi {

    /** what the detector finds in every frame (null: no face) */
    public static volatile QhFaceInfo[] faces;
    public static final AtomicInteger frames = new AtomicInteger();

    /**
     * Ignores the pixels, unlike a real detector: every frame gets the set faces.
     */
    @Implementation
    protected static QhFaceInfo[] FaceDetectData(byte[] data, int width, int height, int rotate, int format) {
        frames.incrementAndGet();
        return faces;
    }
}
