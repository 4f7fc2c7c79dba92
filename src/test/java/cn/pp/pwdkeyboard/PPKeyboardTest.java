/*
 * Robolectric tests of PPKeyboard, driven through the keyboard views held by the
 * KeyboardViewBuilder singleton. shown() attaches a listener that appends each length change as
 * "old->new" and each dismiss as "dismiss pin length keyCode" to heard. press() clicks buttons
 * found by their label in the view tree. The tests cover enabling confirm at six digits, a
 * repeatable encrypted PIN, the back key, a missing callback, failed initialisation and card
 * encryption.
 */
package cn.pp.pwdkeyboard;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.view.KeyboardViewBuilder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.WithServers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PPKeyboardTest extends WithServers {
    private final List<String> heard = new ArrayList<>();
    /**
     * The singleton's views belong to whichever keyboard was shown last, so pad is only meaningful
     * after shown().
     */
    private final KeyboardViewBuilder pad = KeyboardViewBuilder.getInstance();
    private Activity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void typedPinIsEncryptedDigitByDigitAndHandedOverOnConfirm() throws Exception {
        PPKeyboard keyboard = shown();
        assertTrue(keyboard.isPwdKeyboardShowing());
        assertFalse(pad.confirmButton.isEnabled());
        // "7" followed by the delete key gives 0->1 then 1->0. Six more digits reach length 6,
        // which enables confirm.
        press("7", "删除", "1", "2", "3", "4", "5", "6");
        assertTrue(pad.confirmButton.isEnabled());
        assertNotNull(pad.digitImages[5].getDrawable());
        // Two deletes drop the length to 4, and "5" and "9" bring it back to 6, leaving the digits
        // 123459.
        press("删除", "删除", "5", "9");
        pad.confirmButton.performClick();

        assertFalse(keyboard.isPwdKeyboardShowing());
        // The dismiss line is the last entry, and the twelve length changes remain before it.
        String pin = heard.remove(heard.size() - 1);
        assertEquals(Arrays.asList("0->1", "1->0", "0->1", "1->2", "2->3", "3->4", "4->5", "5->6", "6->5", "5->4",
                "4->5", "5->6"), heard);
        // Expects twelve lowercase hex characters, length 6 and key code 66, which is
        // KeyEvent.KEYCODE_ENTER.
        assertTrue(pin, pin.matches("dismiss [0-9a-f]{12} 6 66") && !pin.contains("313233343539"));
        heard.clear();
        // Typing 123459 straight through gives length changes 0 to 5 at indexes 0 to 5, so the
        // dismiss line lands at index 6. It must carry the same PIN as the edited entry.
        shown();
        press("1", "2", "3", "4", "5", "9");
        pad.confirmButton.performClick();
        assertEquals(pin, heard.get(6));
    }

    @Test
    public void backKeyOrDismissGivesNoPinBeforeSixDigitsAndKeepsThem() throws Exception {
        PPKeyboard keyboard = shown();
        press("1", "2");
        // Key down alone leaves the dialog open; the keyboard only closes on key up.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(keyboard.isPwdKeyboardShowing());
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(keyboard.isPwdKeyboardShowing());

        // Showing the keyboard again keeps the two typed digits: images 0 and 1 are filled and
        // image 2 is empty.
        keyboard.pwdKeyboardShow();
        assertNotNull(pad.digitImages[1].getDrawable());
        assertNull(pad.digitImages[2].getDrawable());
        keyboard.pwdKeyboardDismiss();
        // Both the back key and pwdKeyboardDismiss report an empty PIN with length 2 and key code
        // 4, which is KEYCODE_BACK.
        assertEquals(Arrays.asList("0->1", "1->2", "dismiss  2 4", "dismiss  2 4"), heard);
        assertFalse(keyboard.isPwdKeyboardShowing());

        pad.setKeyboardCallback(null);
        assertThrows(PwdKeyboardException.class, keyboard::pwdKeyboardShow);
    }

    @Test
    public void libraryThatCannotLoadShowsToastAndKeyboardIsNotInitialized() {
        // Constructing with a finished Activity is how this test makes initialisation fail.
        activity.finish();
        PPKeyboard keyboard = new PPKeyboard(activity);
        assertEquals("密码键盘初始化错误，请重试！", ShadowToast.getTextOfLatestToast());
        assertThrows(PwdKeyboardException.class, keyboard::pwdKeyboardShow);
        assertFalse(keyboard.isPwdKeyboardShowing());
    }

    @Test
    public void creditInfoIsEncryptedByTheLibrary() {
        String card = "6222 0212 3456 7890";
        String encrypted = new PPKeyboard(activity).getCreditInfoEncrypt(card);
        // Expects exactly what InitKeyboard.encodeString returns for the card's bytes in the
        // default charset.
        assertEquals(new InitKeyboard().encodeString(card.getBytes()), encrypted);
        assertFalse(encrypted.contains("6222"));
    }

    private PPKeyboard shown() throws PwdKeyboardException {
        PPKeyboard keyboard = new PPKeyboard(activity);
        keyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {
            public void onPwdChange(int oldLength, int newLength) {
                heard.add(oldLength + "->" + newLength);
            }

            public void onDismiss(String encryptedPwd, int length, int keyCode) {
                heard.add("dismiss " + encryptedPwd + " " + length + " " + keyCode);
            }
        });
        keyboard.pwdKeyboardShow();
        // Runs work posted to the main looper so the keyboard is on screen before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return keyboard;
    }

    private void press(String... labels) {
        for (String label : labels) {
            key(pad.confirmButton.getRootView(), label).performClick();
        }
    }

    /**
     * Depth-first search for the first Button whose text equals label. It returns null when none
     * matches, and press would then fail with a NullPointerException.
     */
    private static View key(View view, String label) {
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = key(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
