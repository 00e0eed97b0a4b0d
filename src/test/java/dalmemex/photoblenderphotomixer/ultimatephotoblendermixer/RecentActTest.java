/*
 * Tests My Creations (`RecentAct`), which lists JPEGs from a DCIM "Photo Blender" folder, and the
 * full-screen viewer `FulImgShowAct` with its `TouchZoomImageView`. Helpers write solid-colour
 * JPEGs into the folder, start the list, wait for its loader, read cell bitmaps, and build single-
 * and two-pointer `MotionEvent`s for drags and pinches. Zoom and pan checks compare the image
 * matrix with the fitted matrix captured right after the viewer opens, so scales are asserted as
 * ratios to it.
 */
package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl.TouchZoomImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecentActTest {

    /**
     * The folder these tests write into. The empty-list check relies on it holding no files when
     * that test starts.
     */
    private final File folder = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Photo Blender");

    /**
     * `mkdirs` runs before each write, so the first file can be written into a missing folder.
     * Quality 100 keeps colours close to the solid fill.
     */
    private void writeJpeg(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /** Starts My Creations and idles until its worker has attached the adapter and cells are laid out. */
    private RecentAct startRecent() throws Exception {
        RecentAct act = Robolectric.buildActivity(RecentAct.class).setup().get();
        GridView grid = act.findViewById(R.id.gridView);
        // Polls up to 500 rounds of 20 ms, about ten seconds, until the adapter is attached. It
        // then runs 100 ms of looper time so the cells are laid out before they are read.
        for (int i = 0; i < 500 && grid.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return act;
    }

    private static Bitmap cellBitmap(GridView grid, int position) {
        // Each grid cell is expected to be a `ViewGroup` whose first child is an `ImageView`
        // holding a `BitmapDrawable`; otherwise the casts throw.
        ImageView image = (ImageView) ((ViewGroup) grid.getChildAt(position)).getChildAt(0);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void listsCreationsLastListedFirstOrSaysNone() throws Exception {
        RecentAct empty = startRecent();
        assertEquals(0, ((GridView) empty.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.rel_text).getVisibility());

        writeJpeg("a.jpg", 30, 30, Color.RED);
        writeJpeg("b.jpg", 20, 40, Color.BLUE);
        writeJpeg("c.jpg", 40, 20, Color.GREEN);
        RecentAct act = startRecent();
        GridView grid = act.findViewById(R.id.gridView);
        // Position i of the grid must match file 2 - i in `listFiles` order, so the last listed
        // file is the first cell. If the listing is a, b, c, then cell 0 shows c.
        File[] listed = folder.listFiles();
        // Three laid-out children means every cell was created, not just the adapter's count.
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(cellBitmap(grid, i).sameAs(BitmapFactory.decodeFile(listed[2 - i].getPath())));
        }
        assertEquals(View.INVISIBLE, act.findViewById(R.id.rel_text).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.rel_adslayout).getVisibility());

        // a full-size photo is kept only at a sample that still covers a cell, a third of the width
        for (File file : listed) {
            file.delete();
        }
        // A 1600x1200 photo tests downsampling. The cell's bitmap must be narrower than 1600, yet
        // its height must cover a third of the screen width while half of it would not. For a
        // 480-pixel-wide screen, a third is 160, so a 400x300 bitmap passes (300 >= 160 and 150 <
        // 160).
        writeJpeg("big.jpg", 1600, 1200, Color.RED);
        Bitmap cell = cellBitmap(startRecent().findViewById(R.id.gridView), 0);
        int third = act.getResources().getDisplayMetrics().widthPixels / 3;
        assertTrue(cell.getWidth() < 1600 && cell.getHeight() >= third && cell.getHeight() / 2 < third);
    }

    private static void touch(View view, int action, float... xy) {
        // `xy` holds x,y pairs, one per pointer, with pointer ids 0 to count - 1. The event is
        // built with zero times and meta state and unit precision, then dispatched synchronously
        // to the view.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers on a horizontal line through the view centre, spread from span {@code from} to {@code to}. */
    private static void pinch(View view, float from, float to) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, cx - from / 2, cy);
        // The second finger goes down as `ACTION_POINTER_DOWN`, with pointer index 1 packed into
        // the action's index bits.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - from / 2, cy, cx + from / 2, cy);
        // Ten equal steps of span. For 200 to 1000 that is 280, 360 and so on up to 1000, each
        // split evenly about the centre.
        for (int i = 1; i <= 10; i++) {
            float span = from + (to - from) * i / 10;
            touch(view, MotionEvent.ACTION_MOVE, cx - span / 2, cy, cx + span / 2, cy);
        }
        // Lifts the second finger first, then the first, matching the order they went down.
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - to / 2, cy, cx + to / 2, cy);
        touch(view, MotionEvent.ACTION_UP, cx - to / 2, cy);
    }

    private static void drag(View view, float dx, float dy) {
        // One finger pressed at (100, 100), moved once by (dx, dy) and lifted there.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(view, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    private static float[] matrixOf(ImageView view) {
        // The nine values are the 3x3 image matrix in row-major order, read through `Matrix`'s
        // index constants.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void tappedCellOpensPictureThatZoomsAndPans() throws Exception {
        writeJpeg("a.jpg", 60, 60, Color.RED);
        writeJpeg("b.jpg", 40, 80, Color.BLUE);
        RecentAct recent = startRecent();
        GridView grid = recent.findViewById(R.id.gridView);
        ((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();
        // The viewer is built from the intent the tapped cell started. It must show the same
        // bitmap as cell 1.
        FulImgShowAct full = Robolectric.buildActivity(FulImgShowAct.class,
                shadowOf(recent).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TouchZoomImageView view = full.findViewById(R.id.iv_full_img);
        assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(cellBitmap(grid, 1)));

        float[] fitted = matrixOf(view);
        // At the fitted scale, a drag must leave both translations within half a pixel of where
        // they were.
        drag(view, -50, -50);
        assertEquals(fitted[Matrix.MTRANS_X], matrixOf(view)[Matrix.MTRANS_X], 0.5f);
        assertEquals(fitted[Matrix.MTRANS_Y], matrixOf(view)[Matrix.MTRANS_Y], 0.5f);

        // The span grows fivefold, yet the scale is expected to be exactly three times the fitted
        // scale, so zoom must stop at that limit.
        pinch(view, 200, 1000);
        float[] zoomed = matrixOf(view);
        assertEquals(3f, zoomed[Matrix.MSCALE_X] / fitted[Matrix.MSCALE_X], 0.001f);
        drag(view, -50, -50);
        // Once zoomed, the same drag must move the image by more than a pixel on each axis.
        assertNotEquals(zoomed[Matrix.MTRANS_X], matrixOf(view)[Matrix.MTRANS_X], 1f);
        assertNotEquals(zoomed[Matrix.MTRANS_Y], matrixOf(view)[Matrix.MTRANS_Y], 1f);

        // Pinching from 1000 back down to 200 must return the scale to the fitted one, not below
        // it.
        pinch(view, 1000, 200);
        assertEquals(1f, matrixOf(view)[Matrix.MSCALE_X] / fitted[Matrix.MSCALE_X], 0.001f);
    }
}
