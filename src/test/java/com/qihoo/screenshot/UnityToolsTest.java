/*
 * Tests the Java entry points the game side calls. ScreenShot starts picker activities whose
 * results are fed back through answer(). The tests check the intents it asks for, the message it
 * sends through UnityPlayer and the JPEG that GetPhoto returns. PermissionTool's checks and the
 * chat view's automatic links are covered too. Each ScreenShot activity is built from the intent
 * the host activity started, because Robolectric records started activities instead of launching
 * them.
 */
package com.qihoo.screenshot;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.qihoo.androidplugin.PermissionTool;
import com.qihoo.unitychat.ui.CustomAutoLinkTextView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import host.WithServers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** what Unity calls on the Java side beside WeChat: photo pick, permission checks; and the chat view's links */
public class UnityToolsTest extends WithServers {

    /**
     * Host activity whose started intents and permissions the tests inspect.
     */
    private final Activity unity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void photoFromTheGalleryIsCroppedAndHandedToUnity() {
        // messages is static, so it is cleared to make index 0 this test's message.
        UnityPlayer.messages.clear();
        ScreenShot.ScreenTakePhoto(unity, 64, 48);
        // Before any pick has finished, GetPhoto returns an empty array.
        assertEquals(0, ScreenShot.GetPhoto().length);
        ScreenShot shot = Robolectric.buildActivity(ScreenShot.class, shadowOf(unity).getNextStartedActivity()).setup().get();

        // The first pending request is the gallery pick, and answering it with a content URI makes
        // ScreenShot ask for a crop.
        Intent pick = answer(shot, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The crop is answered with a 64×48 bitmap in the "data" extra; the crop request must
        // carry the picked URI and the 64×48 output size passed to ScreenTakePhoto.
        Intent crop = answer(shot, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        assertEquals("content://media/external/images/media/7", crop.getDataString());
        assertEquals(64, crop.getIntExtra("outputX", 0));
        assertEquals(48, crop.getIntExtra("outputY", 0));

        // The message's third argument is empty; the photo bytes are fetched separately through
        // GetPhoto.
        assertEquals("[GameMain, ImageScreenShot, ]", Arrays.toString(UnityPlayer.messages.get(0)));
        byte[] jpeg = ScreenShot.GetPhoto();
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the returned bytes must be a JPEG.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        assertTrue(shot.isFinishing());
    }

    @Test
    public void cameraAskedThenCancelledClosesWithoutAPhoto() {
        UnityPlayer.messages.clear();
        ScreenShot.ScreenTakeCamera(unity, 64, 64);
        ScreenShot shot = Robolectric.buildActivity(ScreenShot.class, shadowOf(unity).getNextStartedActivity()).setup().get();
        // Cancelling the camera request must finish the activity without sending any message.
        Intent camera = answer(shot, Activity.RESULT_CANCELED, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(shot.isFinishing());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void photoThatNoAppCanCropStillEndsWithAMessageToUnity() {
        UnityPlayer.messages.clear();
        ScreenShot.ScreenTakePhoto(unity, 64, 48);
        ScreenShot shot = Robolectric.buildActivity(ScreenShot.class, shadowOf(unity).getNextStartedActivity()).setup().get();
        // With activity checking on, Robolectric throws ActivityNotFoundException when an intent
        // no app resolves is started, so the crop request cannot start here.
        shadowOf(shot.getApplication()).checkActivities(true);
        answer(shot, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Even without a crop, exactly one message reaches the game side and GetPhoto stays empty.
        assertTrue(shot.isFinishing());
        assertEquals(1, UnityPlayer.messages.size());
        assertEquals("[GameMain, ImageScreenShot, ]", Arrays.toString(UnityPlayer.messages.get(0)));
        assertEquals(0, ScreenShot.GetPhoto().length);
    }

    /** the activity's pending request, answered */
    private static Intent answer(Activity activity, int resultCode, Intent data) {
        // Takes the latest request started for a result, delivers the given result for it, and
        // returns the request so callers can check what was asked.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, resultCode, data);
        return asked.intent;
    }

    @Test
    public void permissionsAreCheckedAndSettingsOpen() {
        assertTrue(PermissionTool.isCameraUseable());
        // The voice check is false until RECORD_AUDIO is granted, and then true for both flag
        // values.
        assertFalse(PermissionTool.isVoicePermission(false, unity));
        shadowOf(unity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionTool.isVoicePermission(false, unity));
        assertTrue(PermissionTool.isVoicePermission(true, unity));

        PermissionTool.OpenSet(unity);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(unity).getNextStartedActivity().getAction());
    }

    @Test
    public void chatTextGetsWebMailAndPhoneLinks() {
        CustomAutoLinkTextView view = new CustomAutoLinkTextView(unity);
        view.setText("see http://game.example or mail a@game.example or call +1 650-253-0000");
        StringBuilder urls = new StringBuilder();
        for (URLSpan span : ((Spanned) view.getText()).getSpans(0, view.getText().length(), URLSpan.class)) {
            urls.append(span.getURL()).append(' ');
        }
        // Links come out in text order as web, mailto and tel, with the phone number's spaces and
        // dash removed.
        assertEquals("http://game.example mailto:a@game.example tel:+16502530000 ", urls.toString());
    }
}
