// Stand-in for libface_jni (FacePoints.TransformPonits): places a sticker image. GPFaceuDrawer passes the face
// anchor (x, y), the image size, the image's offset from the anchor (mx, my), the rotation in degrees and the
// scale; the answer is the image's centre: the offset turned and scaled, from the anchor. Each call is recorded.
package host;

import com.bralefen.jni.FacePoints;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(FacePoints.class)
public class ShadowFacePoints {

    /** each placement asked for: {anchor x, anchor y, centre x, centre y} */
    public static final List<float[]> placed = new CopyOnWriteArrayList<>();

    @Implementation
    protected static float[] TransformPonits(float x, float y, float width, float height, float mx, float my,
                                             float degrees, float scale, float unused) {
        double a = Math.toRadians(degrees);
        float cx = x + scale * (float) (mx * Math.cos(a) - my * Math.sin(a));
        float cy = y + scale * (float) (mx * Math.sin(a) + my * Math.cos(a));
        placed.add(new float[]{x, y, cx, cy});
        return new float[]{cx, cy};
    }
}
