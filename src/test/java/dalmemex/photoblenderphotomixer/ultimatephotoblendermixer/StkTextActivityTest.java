/*
 * Drives the text-entry screen under Robolectric with native graphics. It checks that typed text,
 * a palette or picker colour and a chosen font come back as result extras on OK, and that blank
 * text is refused while back cancels. Each test builds a fresh screen through open() and clicks
 * views found by id. The main looper is idled wherever posted work must run before checking.
 */
package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.txt.StkTextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StkTextActivityTest {

    private StkTextActivity open() {
        StkTextActivity screen = Robolectric.buildActivity(StkTextActivity.class).setup().get();
        // Idling runs the tasks posted during setup, so the horizontal lists have their item views
        // before item() looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The item view at a position in one of the screen's horizontal lists. */
    private static View item(Activity screen, int listId, int position) {
        // The list's first child is taken as the row that holds the item views, so position counts
        // within that row.
        return ((ViewGroup) ((ViewGroup) screen.findViewById(listId)).getChildAt(0)).getChildAt(position);
    }

    @Test
    public void typedTextComesBackStyledOnOk() {
        StkTextActivity screen = open();
        EditText edit = screen.findViewById(R.id.auto_fit_edit_text);
        View hint = screen.findViewById(R.id.hint_txt);

        edit.setText("Hello\nthere");
        // Any typed text hides the hint view.
        assertEquals(View.GONE, hint.getVisibility());

        // The first palette item sets the edit's text colour to the first palette entry.
        item(screen, R.id.color_listview1, 0).performClick();
        assertEquals(Color.parseColor("#4182b6"), edit.getCurrentTextColor());

        // the picker opens on the palette colour; dragging its hue bar to the top turns it red
        screen.findViewById(R.id.color_picker1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is sent, with no move or up event; its x of 1 and y of 0 are in the
        // hue view's own coordinates.
        hue.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 0f, 0));
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int picked = edit.getCurrentTextColor();
        assertNotEquals(Color.parseColor("#4182b6"), picked);
        // Only that red outweighs blue is checked, not an exact colour.
        assertTrue(Color.red(picked) > Color.blue(picked));

        // Index 1 of the fonts array is the name expected back after clicking font item 1.
        String font = screen.getResources().getStringArray(R.array.fonts_array)[1];
        assertFalse(edit.getTypeface().isItalic());
        item(screen, R.id.font_gridview_hor, 1).performClick();
        assertTrue(edit.getTypeface().isItalic());

        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bundle result = shadowOf(screen).getResultIntent().getExtras();
        // The line break typed earlier comes back as a space.
        assertEquals("Hello there", result.getString("text"));
        assertEquals(font, result.getString("fontName"));
        assertEquals(picked, result.getInt("tColor"));
        assertEquals(Color.parseColor("#7641b6"), result.getInt("shadowColor"));
        assertEquals("0", result.getString("bgDrawable"));
        // The default of -1 makes this fail if the extra is absent, so 0 proves the key was sent.
        assertEquals(0, result.getInt("bgColor", -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void blankTextWarnsAndStaysWhileBackCancels() {
        StkTextActivity screen = open();
        ((EditText) screen.findViewById(R.id.auto_fit_edit_text)).setText("   ");
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals(screen.getString(R.string.textlib_warn_text), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
        // Back finishes the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
