/*
 * Robolectric test of the editor's text-sticker flow, end to end. A blue result bitmap is placed
 * in `BlendAct`'s static field before the editor is built. The text button then hands off to
 * `StkTextActivity`, and the helper answers that screen so the editor receives the result and adds
 * a `TextView`, or updates the one it has. The same sticker is reopened and edited. The picture is
 * saved under DCIM in a folder named after the app, and My Creations is started to confirm it
 * lists that file. The steps must run in order, because each check relies on state the previous
 * step left.
 */
package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.txt.StkTextActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes bitmaps, drawing and JPEG decoding real, so the saved file's size and
 * pixel colours can be checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EdtrActTest {

    /**
     * Runs the text screen the editor asked for: checks the text it restored, picks a palette
     * colour and the bold font on a new sticker or checks them restored on an edited one, types
     * and returns its OK to the editor.
     */
    private void answerTextScreen(EdtrAct editor, String restored, String typed) {
        // The editor's request is taken from Robolectric's record of activities started for a
        // result. This must follow the click that opened the text screen; otherwise the call
        // returns null and reading `.intent` throws.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(StkTextActivity.class.getName(), request.getComponent().getClassName());
        // The text screen is built from the editor's own intent, so it sees whatever extras the
        // editor sent, such as the text to restore when an existing sticker is edited.
        StkTextActivity screen = Robolectric.buildActivity(StkTextActivity.class, request).setup().get();
        // Lets work the screen posted to the main looper run before its text field is read.
        shadowOf(Looper.getMainLooper()).idle();
        EditText edit = screen.findViewById(R.id.auto_fit_edit_text);
        assertEquals(restored, edit.getText().toString());
        // An empty restored text marks a new sticker, so the first palette colour and the third
        // font cell (index 2) are clicked. On an edit, no clicks are made and the colour and
        // weight must come back restored.
        if (restored.isEmpty()) {
            ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.color_listview1)).getChildAt(0)).getChildAt(0).performClick();
            ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.font_gridview_hor)).getChildAt(0)).getChildAt(2).performClick();
        }
        // Both paths must end at colour #4182b6 and weight 700 (bold), whether chosen here or
        // restored.
        assertEquals(Color.parseColor("#4182b6"), edit.getCurrentTextColor());
        assertEquals(700, edit.getTypeface().getWeight());
        edit.setText(typed);
        screen.findViewById(R.id.btn_ok).performClick();
        // Delivers the screen's result code and intent to the editor as the system would. The idle
        // after it lets the editor apply them before the caller checks the picture.
        shadowOf(editor).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textStickerIsAddedEditedAndSavedForMyCreations() throws Exception {
        // The static bitmap is set before the editor is built so the editor has a picture to show.
        // Its 200x150 size is what the saved JPEG is later checked against.
        BlendAct.resultBitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        BlendAct.resultBitmap.eraseColor(Color.BLUE);
        EdtrAct editor = Robolectric.buildActivity(EdtrAct.class).setup().get();
        RelativeLayout picture = editor.findViewById(R.id.rl_picture);

        editor.findViewById(R.id.btn_text).performClick();
        answerTextScreen(editor, "", "Hello");
        // One sticker leaves two children in the picture layout, and the sticker is the one at
        // index 1.
        assertEquals(2, picture.getChildCount());
        TextView sticker = (TextView) picture.getChildAt(1);
        assertEquals("Hello", sticker.getText().toString());
        assertEquals(Color.parseColor("#4182b6"), sticker.getCurrentTextColor());
        // The shadow colour #7641b6 is expected even though only the text colour was picked on the
        // text screen.
        assertEquals(Color.parseColor("#7641b6"), sticker.getShadowColor());
        assertEquals(700, sticker.getTypeface().getWeight());

        // Tapping the placed sticker reopens the text screen with "Hello" restored. The child
        // count staying at 2 shows the sticker was updated in place, not added again.
        sticker.performClick();
        answerTextScreen(editor, "Hello", "Bye");
        assertEquals(2, picture.getChildCount());
        assertEquals("Bye", sticker.getText().toString());

        editor.findViewById(R.id.btn_save).performClick();
        // The save is expected to write exactly one file into DCIM under the app's name, and its
        // toast must name that folder.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                editor.getString(R.string.app_name));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(folder.getAbsolutePath()));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // the picture's own area is saved: 200x150 blue, with the sticker's text across its middle
        assertEquals(200, jpeg.getWidth());
        assertEquals(150, jpeg.getHeight());
        // Pixel (3, 3) sits near a corner, away from the centred text, so it must stay blue. The
        // loose bounds allow for JPEG loss.
        assertTrue(Color.blue(jpeg.getPixel(3, 3)) > 200 && Color.red(jpeg.getPixel(3, 3)) < 50);

        RecentAct recent = Robolectric.buildActivity(RecentAct.class).setup().get();
        // Waits up to 50 rounds of 100 ms, about five seconds. Each sleep lets `RecentAct`'s
        // loader run, and each idle delivers what it posted, until the grid has an adapter.
        for (int i = 0; i < 50 && (recent.gridView == null || recent.gridView.getAdapter() == null); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, recent.gridView.getAdapter().getCount());
    }
}
