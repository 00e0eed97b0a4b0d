/*
 * Drives BlendAct under Robolectric and checks its effects through real pixels, view children and
 * BlendAct's static fields. Each test writes solid-colour PNGs to the cache folder, opens the
 * screen on one of them through the "image" extra and lets the main looper run so delayed work
 * finishes. It then clicks buttons, sends touch events to layers and answers started activities.
 * Each layer is a RelativeLayout in imageLayout: child 0 is the hidden original and child 1 the
 * blurred, faded StickerView that DragTouchListener selects.
 */
package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics makes createBitmap, compress, getPixel and drawing real, so pixel colours can be
 * asserted. The shadow swaps in how MediaStore decodes the picked URI.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BlendActTest.DecodingMedia.class)
public class BlendActTest {
    /** Decodes the photo as the platform does, where Robolectric's own gives a blank bitmap. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream from the resolver is closed by try-with-resources even when decoding
            // fails.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Two clearly different opaque colours, so a pixel tells which picture it came from.
     */
    private static final int RED = Color.rgb(200, 30, 30);
    private static final int BLUE = Color.rgb(30, 30, 200);
    private final Application app = RuntimeEnvironment.getApplication();
    private File photo;

    @Before
    public void setUp() throws Exception {
        // BlendAct keeps these as static fields, so each test sets them back to known start values
        // before a screen is built.
        BlendAct.currentSticker = null;
        BlendAct.seekbarVisible = true;
        BlendAct.bgLayoutVisible = true;
        // A 300 by 240 photo gives a blur bar range of min(300, 240) / 3 = 80, the value checked
        // later.
        photo = png("photo.png", 300, 240, RED);
    }

    /**
     * Writes a solid-colour PNG. PNG is lossless, so decoded pixels equal the colour exactly, and
     * reusing a name overwrites the file.
     */
    private File png(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Starts the screen as MainScrAct does, then lets the texture's delayed load run. */
    private BlendAct start() {
        Intent intent = new Intent(app, BlendAct.class).putExtra("image", Uri.fromFile(photo).toString());
        // setup() takes the activity through create, start and resume. Idling for a second then
        // runs the posted work that is due within that time.
        BlendAct act = Robolectric.buildActivity(BlendAct.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return act;
    }

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static RelativeLayout layer(BlendAct act, int index) {
        return (RelativeLayout) act.imageLayout.getChildAt(index);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times of 0 are enough here. Because the event is dispatched straight to
        // the view, x and y are both its local and its raw coordinates.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Answers the picker request with a photo, then the uCrop request it leads to. */
    private static void pickAndCrop(Activity act, File picked, File cropped) {
        ShadowActivity shadow = shadowOf(act);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        shadow.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));
    }

    @Test
    public void openShowsPhotoAsFadedLayerThenTextureB1() {
        Intent intent = new Intent(app, BlendAct.class).putExtra("image", Uri.fromFile(photo).toString());
        BlendAct act = Robolectric.buildActivity(BlendAct.class, intent).setup().get();
        // idle() without moving the clock leaves the delayed texture load unrun, so imageView is
        // still empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(act.imageView.getDrawable());
        RelativeLayout layer = layer(act, 0);
        assertEquals(View.INVISIBLE, layer.getChildAt(0).getVisibility());
        StickerView blurred = (StickerView) layer.getChildAt(1);
        assertEquals(125, blurred.getImageAlpha());
        assertEquals("40", blurred.getContentDescription());
        Bitmap faded = bitmapOf(blurred);
        // The faded copy is almost clear at the corner and opaque at the centre.
        assertTrue(Color.alpha(faded.getPixel(0, 0)) < 10);
        assertTrue(Color.alpha(faded.getPixel(150, 120)) > 250);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Only after a second of idling is the texture in place.
        assertEquals(0xFFC32222, bitmapOf(act.imageView).getPixel(0, 0));
    }

    @Test
    public void texturesColourAndPanelGallerySetTheBackground() throws Exception {
        BlendAct act = start();
        act.findViewById(R.id.ll_bg).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.rl_bg).getVisibility());
        act.findViewById(R.id.iv_bgImage7).performClick();
        assertEquals(0xFF7CC322, bitmapOf(act.imageView).getPixel(0, 0));

        act.findViewById(R.id.iv_color).performClick();
        // Confirming the colour dialog makes the background white and takes the texture's bitmap
        // away.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, ((ColorDrawable) act.mainLayout.getBackground()).getColor());
        assertNull(bitmapOf(act.imageView));

        act.findViewById(R.id.iv_gallery).performClick();
        File blue = png("blue.png", 80, 60, BLUE);
        pickAndCrop(act, blue, blue);
        assertEquals(BLUE, bitmapOf(act.imageView).getPixel(0, 0));
        // A background picked from the gallery replaces the texture and adds no layer, so the
        // count stays 1.
        assertEquals(1, act.imageLayout.getChildCount());
    }

    @Test
    public void addDialogGalleryAddsCroppedPhotoAsLayer() throws Exception {
        BlendAct act = start();
        act.findViewById(R.id.ll_gal_cam).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_gal).performClick();
        // peek leaves the request in the queue, so pickAndCrop can still take it.
        Intent pick = shadowOf(act).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File blue = png("blue.png", 90, 90, BLUE);
        pickAndCrop(act, blue, blue);
        assertEquals(2, act.imageLayout.getChildCount());
        StickerView original = (StickerView) layer(act, 1).getChildAt(0);
        assertEquals(BLUE, bitmapOf(original).getPixel(45, 45));
        assertEquals(0xFFC32222, bitmapOf(act.imageView).getPixel(0, 0));
    }

    @Test
    public void selectDragAndBarsChangeTheSelectedLayer() {
        BlendAct act = start();
        act.findViewById(R.id.ll_opacity).performClick();
        act.findViewById(R.id.ll_eraser).performClick();
        // With no layer selected, opacity and eraser each show the "selectim" toast and leave the
        // bar panel hidden.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.selectim), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, act.findViewById(R.id.rl_seekbar).getVisibility());

        RelativeLayout layer = layer(act, 0);
        touch(layer, MotionEvent.ACTION_DOWN, 50, 50);
        touch(layer, MotionEvent.ACTION_MOVE, 80, 90);
        touch(layer, MotionEvent.ACTION_UP, 80, 90);
        StickerView blurred = (StickerView) layer.getChildAt(1);
        assertSame(blurred, BlendAct.currentSticker);
        assertSame(bitmapOf((ImageView) layer.getChildAt(0)), BlendAct.blurSourceBitmap);
        assertEquals(View.VISIBLE, act.findViewById(R.id.bt_delete).getVisibility());
        // DOWN at 50 keeps offset 0 - 50 = -50 on each axis, so MOVE to (80, 90) places the layer
        // at 80 - 50 = 30 and 90 - 50 = 40.
        assertEquals(30f, layer.getX(), 0f);
        assertEquals(40f, layer.getY(), 0f);

        act.findViewById(R.id.ll_opacity).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.rl_seekbar).getVisibility());
        // The bar shows max minus alpha, so alpha 125 reads as 255 - 125 = 130.
        assertEquals(255 - 125, BlendAct.imageSeekBar.getProgress());
        assertEquals(40, BlendAct.blurSeekBar.getProgress());
        BlendAct.imageSeekBar.setProgress(55);
        // Progress 55 gives alpha 255 - 55 = 200.
        assertEquals(200, blurred.getImageAlpha());
        BlendAct.blurSeekBar.setProgress(0);
        // A bar at 0 stores radius 1, not 0.
        assertEquals("1", blurred.getContentDescription());
    }

    @Test
    public void selectingALayerShowsItsOwnValuesAndKeepsItsBlur() throws Exception {
        BlendAct act = start();
        act.addStickerLayer(BitmapFactory.decodeFile(png("small.png", 60, 60, BLUE).getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        // The first layer's radius 40 lies above the small layer's bar range of 20.
        tap(layer(act, 0), 200, 200);
        // Selecting sets currentSticker first, then the range to 80, then the layer's own radius,
        // so 40 survives the change of range.
        assertEquals(80, BlendAct.blurSeekBar.getMax());
        assertEquals(40, BlendAct.blurSeekBar.getProgress());
        assertEquals("40", BlendAct.currentSticker.getContentDescription());
        tap(layer(act, 1), 30, 30);
        // The 60-pixel layer gets range 60 / 3 = 20.
        assertEquals(20, BlendAct.blurSeekBar.getMax());
        assertEquals(10, BlendAct.blurSeekBar.getProgress());
        assertEquals("10", BlendAct.currentSticker.getContentDescription());
        // Narrowing the range to 20 happened after currentSticker moved to the small layer, so the
        // first layer kept radius 40.
        assertEquals("40", ((StickerView) layer(act, 0).getChildAt(1)).getContentDescription());
    }

    @Test
    public void eraserClearsAlongTheDragAndUndoRedoIt() {
        BlendAct act = start();
        RelativeLayout layer = layer(act, 0);
        tap(layer, 10, 10);
        act.findViewById(R.id.ll_eraser).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.rl_eraser).getVisibility());
        StickerView blurred = (StickerView) layer.getChildAt(1);
        assertTrue(blurred.isEraseEnabled());

        // While erasing, StickerView consumes the touch, so DragTouchListener never moves the
        // layer.
        touch(layer, MotionEvent.ACTION_DOWN, 150, 120);
        touch(layer, MotionEvent.ACTION_MOVE, 200, 120);
        touch(layer, MotionEvent.ACTION_UP, 200, 120);
        assertEquals(0f, layer.getX(), 0f);
        // The horizontal stroke clears its midpoint, while a pixel 20 below stays opaque, so the
        // stroke is narrower than 40 pixels there.
        assertEquals(0, Color.alpha(bitmapOf(blurred).getPixel(175, 120)));
        assertTrue(Color.alpha(bitmapOf(blurred).getPixel(175, 140)) > 250);

        // Undo redraws from the unerased bitmap, restoring the pixel. Redo applies the stroke
        // again.
        act.findViewById(R.id.bt_undo).performClick();
        assertTrue(Color.alpha(bitmapOf(blurred).getPixel(175, 120)) > 250);
        act.findViewById(R.id.btn_redo).performClick();
        assertEquals(0, Color.alpha(bitmapOf(blurred).getPixel(175, 120)));

        // A second tap on the eraser hides its panel and turns erasing off.
        act.findViewById(R.id.ll_eraser).performClick();
        assertEquals(View.INVISIBLE, act.findViewById(R.id.rl_eraser).getVisibility());
        assertFalse(blurred.isEraseEnabled());
    }

    @Test
    public void deleteRemovesLayerAndResetYesClearsAllWhileNoKeepsAll() {
        BlendAct act = start();
        act.findViewById(R.id.ll_reset).performClick();
        // Answering No keeps the layer and the texture.
        ShadowDialog.getLatestDialog().findViewById(R.id.cv_no).performClick();
        assertEquals(2, layer(act, 0).getChildCount());
        assertEquals(0xFFC32222, bitmapOf(act.imageView).getPixel(0, 0));

        tap(layer(act, 0), 10, 10);
        act.findViewById(R.id.bt_delete).performClick();
        // Delete empties the layer, so the empty RelativeLayout remains at index 0 with no
        // children. The selection and delete button are cleared.
        assertEquals(0, layer(act, 0).getChildCount());
        assertNull(BlendAct.currentSticker);
        assertEquals(View.GONE, act.findViewById(R.id.bt_delete).getVisibility());

        act.addStickerLayer(bitmapOf(act.imageView));
        act.findViewById(R.id.ll_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cv_yes).performClick();
        // Yes removes every layer, the texture bitmap and the background colour.
        assertEquals(0, act.imageLayout.getChildCount());
        assertNull(bitmapOf(act.imageView));
        assertEquals(0, ((ColorDrawable) act.mainLayout.getBackground()).getColor());
    }

    @Test
    public void doneCapturesMainLayoutAndOpensEditorAndBackFinishes() {
        BlendAct act = start();
        act.findViewById(R.id.bt_done).performClick();
        // Capture finishes within the idled second. The bitmap covers mainLayout's full size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(act.mainLayout.getWidth(), BlendAct.resultBitmap.getWidth());
        assertEquals(act.mainLayout.getHeight(), BlendAct.resultBitmap.getHeight());
        int centre = BlendAct.resultBitmap.getPixel(150, 120);
        assertEquals(255, Color.alpha(centre));
        // The centre comes out opaque and red-dominant, the red photo over the texture.
        assertTrue(Color.red(centre) > 150 && Color.blue(centre) < 60);
        assertEquals(EdtrAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        act.findViewById(R.id.iv_back).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void bannerAreaStaysHiddenWithoutAd() {
        // With no ad loaded here, the banner area stays GONE.
        assertEquals(View.GONE, start().findViewById(R.id.rel_adslayout).getVisibility());
    }
}
