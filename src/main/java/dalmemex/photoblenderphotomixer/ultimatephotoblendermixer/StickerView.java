package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The ImageView of one layer in BlendAct. While erasing is on, a finger drag clears the bitmap's
 * pixels along its path, the stroke as wide as BlendAct.eraserSeekBar's progress in dp. Strokes
 * are kept apart from the bitmap last set, so undo and redo redraw from it, and a new bitmap (a
 * new blur) keeps the strokes. While erasing is off, touches are left to the layer.
 */
public class StickerView extends ImageView {

    private boolean eraseEnabled = false;
    /** The bitmap last set from outside, before any stroke. */
    private Bitmap originalBitmap;
    /** A mutable copy of originalBitmap with the strokes cleared, null while there are none. */
    private Bitmap erasedBitmap;
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undoneStrokes = new ArrayList<>();
    private Stroke currentStroke;
    /** Maps view coordinates to bitmap pixels for the stroke being drawn. */
    private final Matrix viewToBitmap = new Matrix();
    private final Paint erasePaint = new Paint();

    public StickerView(Context context) {
        super(context);
        erasePaint.setAntiAlias(true);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setEraseEnabled(boolean enabled) {
        eraseEnabled = enabled;
    }

    public boolean isEraseEnabled() {
        return eraseEnabled;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        originalBitmap = bm;
        redraw();
    }

    /**
     * Takes back the last erase stroke.
     */
    public void undo() {
        if (!strokes.isEmpty()) {
            undoneStrokes.add(strokes.remove(strokes.size() - 1));
            redraw();
        }
    }

    /**
     * Puts back the last stroke taken back by undo.
     */
    public void redo() {
        if (!undoneStrokes.isEmpty()) {
            strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
            redraw();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while not erasing hands the touch on to the layer's DragTouchListener.
        if (!eraseEnabled || originalBitmap == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getImageMatrix().invert(viewToBitmap);
                viewToBitmap.mapPoints(point);
                float width = BlendAct.eraserSeekBar.getProgress() * getResources().getDisplayMetrics().density;
                currentStroke = new Stroke(viewToBitmap.mapRadius(width));
                currentStroke.path.moveTo(point[0], point[1]);
                strokes.add(currentStroke);
                undoneStrokes.clear();
                if (erasedBitmap == null) {
                    erasedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    super.setImageBitmap(erasedBitmap);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                viewToBitmap.mapPoints(point);
                currentStroke.path.lineTo(point[0], point[1]);
                drawStroke(new Canvas(erasedBitmap), currentStroke);
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Shows originalBitmap with every kept stroke cleared from a fresh copy of it.
     */
    private void redraw() {
        if (originalBitmap == null || strokes.isEmpty()) {
            erasedBitmap = null;
            super.setImageBitmap(originalBitmap);
            return;
        }
        erasedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(erasedBitmap);
        for (Stroke stroke : strokes) {
            drawStroke(canvas, stroke);
        }
        super.setImageBitmap(erasedBitmap);
    }

    private void drawStroke(Canvas canvas, Stroke stroke) {
        erasePaint.setStrokeWidth(stroke.width);
        canvas.drawPath(stroke.path, erasePaint);
    }

    /**
     * One erase stroke in bitmap pixels.
     */
    private static class Stroke {
        final Path path = new Path();
        final float width;

        Stroke(float width) {
            this.width = width;
        }
    }
}
