/*
 * Runs the recorder controller inside a Robolectric activity with face detection shadowed; the
 * camera is opened and started before each test, and the controller is destroyed after. Tests
 * drive rendering by calling drawFrame in polling loops (drawUntil, drawFor). They then observe
 * frames handed to a VideoSourceListener, the shadowed camera's state, and the points
 * ShadowFacePoints records when a sticker is placed. face() builds a synthetic 95-point face, and
 * sticker() writes a sticker folder to disk with one texture frame copied from the app's assets.
 */
package com.qihoo.livecloudrefactor.hostin.livingcamera;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.qihoo.faceapi.util.QhFaceInfo;
import com.qihoo.livecloudrefactor.hostin.faceu.DrawEff2;
import com.qihoo.livecloudrefactor.hostin.main.VideoSourceListener;
import com.qihoo360.huajiaolangrensha.UnityBridgeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import host.ShadowFacePoints;
import host.ShadowQhFaceApi;
import host.WithServers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HostInRecorderControllerTest extends WithServers {

    private Activity activity;
    private HostInRecorderController controller;

    @Before
    public void openCamera() {
        // Static shadow state is reset so detection finds no face until a test sets one, and the
        // placement list starts empty.
        ShadowQhFaceApi.faces = null;
        ShadowFacePoints.placed.clear();
        activity = Robolectric.buildActivity(UnityBridgeActivity.class).setup().get();
        controller = HostInRecorderController.getInstance(activity);
        controller.resumeCamera();
        controller.startCameraRecorder();
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    @Test
    public void offScreenTextureIsFedByTheCameraAndFeedsTheEncoder() throws Exception {
        List<byte[]> sent = new CopyOnWriteArrayList<>();
        controller.setVideoSourceListener(new VideoSourceListener() {
            public void onFrameAvailable(byte[] data, int width, int height, int rotation, long ts, int format) {
                // Only frames at the requested 360×640 offscreen size in format 4 are kept.
                if (width == 360 && height == 640 && format == 4) sent.add(data);
            }

            public SurfaceTexture getSurfaceTexture(int width, int height) {
                return null;
            }
        });
        int texture = offScreenTexture();
        assertTrue(texture > 0);
        assertTrue(shadowOf(camera()).isPreviewing());
        drawUntil(() -> !sent.isEmpty());
        // 360 × 640 × 4 = 921600 bytes, which is four bytes per pixel.
        assertEquals(360 * 640 * 4, sent.get(0).length);

        // After the offscreen target is released, a new request must return a different, positive
        // texture id while the camera keeps previewing.
        controller.releaseOffscreen();
        int again = offScreenTexture();
        assertTrue(again > 0 && again != texture);
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void cameraOnAndOff() {
        offScreenTexture();
        Camera first = camera();
        controller.releaseCamera();
        // releaseCamera must release the very Camera object held before, and resuming plus
        // starting again gives a camera that previews.
        assertTrue(shadowOf(first).isReleased());
        controller.resumeCamera();
        controller.startCameraRecorder();
        Camera second = camera();
        assertTrue(shadowOf(second).isPreviewing());

        controller.destroy();
        assertTrue(shadowOf(second).isReleased());
        HostInRecorderController old = controller;
        // The test expects that after destroy, getInstance hands out a new controller rather than
        // the destroyed one.
        controller = HostInRecorderController.getInstance(activity);
        assertNotSame(old, controller);
    }

    @Test
    public void stickerIsPlacedOnTheDetectedFaceUntilStopped() throws Exception {
        ShadowQhFaceApi.faces = new QhFaceInfo[]{face()};
        offScreenTexture();
        controller.openFaceu("cat", sticker(EAR));
        controller.startDetectFace();
        drawUntil(() -> !ShadowFacePoints.placed.isEmpty());
        // between the eyes, in preview pixels: detection ran on a frame 4 times smaller
        assertEquals(80, ShadowFacePoints.placed.get(0)[0], 0.01);

        controller.stopFaceu();
        int placed = ShadowFacePoints.placed.size();
        int frames = ShadowQhFaceApi.frames.get();
        // Waits until at least two more frames have gone through detection after the stop, so
        // detection keeps running while no further sticker is placed.
        drawUntil(() -> ShadowQhFaceApi.frames.get() > frames + 1);
        assertEquals(placed, ShadowFacePoints.placed.size());
    }

    @Test
    public void faceDetectionRunsOnlyBetweenStartAndStop() throws Exception {
        ShadowQhFaceApi.faces = new QhFaceInfo[]{face()};
        offScreenTexture();
        controller.openFaceu("cat", sticker(EAR));
        int frames = ShadowQhFaceApi.frames.get();
        // Before startDetectFace, 300 ms of drawing must not run detection even once.
        drawFor(300);
        assertEquals(frames, ShadowQhFaceApi.frames.get());
        assertTrue(ShadowFacePoints.placed.isEmpty());

        controller.startDetectFace();
        drawUntil(() -> !ShadowFacePoints.placed.isEmpty());
        assertEquals(0, controller.stopDetectFace());
        // The 200 ms of drawing lets any detection already in progress finish before the baselines
        // are taken.
        drawFor(200);
        int placed = ShadowFacePoints.placed.size();
        int detected = ShadowQhFaceApi.frames.get();
        drawFor(300);
        assertEquals(detected, ShadowQhFaceApi.frames.get());
        assertEquals(placed, ShadowFacePoints.placed.size());
    }

    @Test
    public void stickerOfElevenTexturesOneWithoutImageIsPlacedAlikeOnEachFrameOfOneFace() throws Exception {
        // The first texture has its imageName removed and ten full copies follow, giving eleven
        // textures.
        StringBuilder textures = new StringBuilder(EAR.replace(",\"imageName\":\"ear\"", ""));
        for (int i = 0; i < 10; i++) textures.append(',').append(EAR);
        DrawEff2 stickers = new DrawEff2();
        assertTrue(stickers.load(sticker(textures.toString())));
        PointF[] points = face().getPointsArray();
        stickers.setFacePositions(points);
        stickers.draw(90, 160);
        stickers.draw(90, 160);
        // the ten with an image, twice, at the same place; the points set stay as they were
        assertEquals(20, ShadowFacePoints.placed.size());
        assertArrayEquals(ShadowFacePoints.placed.get(0), ShadowFacePoints.placed.get(19), 0);
        // Point 39 keeps x 0, so drawing does not write back into the array passed to
        // setFacePositions.
        assertEquals(0, points[39].x, 0);
    }

    private int offScreenTexture() {
        int texture = controller.getOffScreenTexture(360, 640);
        shadowOf(getMainLooper()).idle();
        return texture;
    }

    private Camera camera() {
        // The camera is read from the controller's private mCamera field so its shadow can be
        // inspected.
        return ReflectionHelpers.getField(controller, "mCamera");
    }

    private void drawUntil(BooleanSupplier done) throws InterruptedException {
        // Draws at most 250 frames, 20 ms apart (about 5 s), then asserts the condition was met.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            controller.drawFrame();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void drawFor(long ms) throws InterruptedException {
        // The loop's update step is the 20 ms sleep, so frames are drawn until ms milliseconds
        // have passed.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            controller.drawFrame();
        }
    }

    /** 95 points; the eyes (the middles of 39, 45 and of 51, 57) 20 apart on one line */
    private static QhFaceInfo face() {
        QhFaceInfo face = new QhFaceInfo();
        face.pointsNum = 95;
        for (int i = 0; i < 95; i++) {
            // Every y is 30, which puts both eyes on one line; x is 0 for point 39, 30 for points
            // 51 and 57, and 20 for all others.
            face.points[2 * i] = i == 39 ? 0 : i == 51 || i == 57 ? 30 : 20;
            face.points[2 * i + 1] = 30;
        }
        return face;
    }

    /**
     * One texture entry with a single frame whose imageName matches the ear folder that sticker()
     * creates.
     */
    private static final String EAR = "{\"asize_offset_x\":64,\"asize_offset_y\":64,\"mid_Type\":0,"
            + "\"scale_Type\":1,\"scale_ratio\":\"1\",\"mframeCount\":1,\"imageName\":\"ear\"}";

    /** a sticker folder: its config with these textures and the one frame they name */
    private String sticker(String textures) throws Exception {
        File dir = Files.createTempDirectory("cat").toFile();
        Files.write(new File(dir, "config").toPath(), ("{\"name\":\"cat\",\"id\":\"1\",\"type\":0,\"loop\":1,"
                + "\"music\":\"\",\"texture\":[" + textures + "]}").getBytes());
        new File(dir, "ear").mkdir();
        // The asset filter.png is copied in as ear/ear0.png, the one image file the folder holds.
        Files.copy(activity.getAssets().open("filter.png"), new File(dir, "ear/ear0.png").toPath());
        return dir.getPath();
    }
}
