package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView extension that supports pinch-to-zoom scaling and single-finger
 * panning.  All transformations are performed via an {@link Matrix} so the
 * view clips the scaled bitmap automatically.  The maximum zoom factor is
 * exposed through {@link #setMaxZoom(float)}.
 */
public class TouchZoomImageView extends ImageView {

  // ── View and content sizes ────────────────────────────────────────────────
  protected float contentWidth;
  /**
   * Both content sizes are the fitted image size at zoom 1, in view pixels. Multiply by
   * currentZoom to get the on-screen size.
   */
  protected float contentHeight;
  int viewWidth;
  int viewHeight;
  /**
   * These hold the view size at which the image was last fitted.
   */
  int lastWidth;
  int lastHeight;

  // ── Gesture-detector & mode ───────────────────────────────────────────────
  ScaleGestureDetector scaleDetector;
  Context context;
  /** {@link #NONE} = idle; {@link #DRAG} = panning; {@link #ZOOM} = pinching. */
  int touchMode = NONE;
  PointF lastTouch = new PointF();
  PointF startTouch = new PointF();

  // ── Zoom state ────────────────────────────────────────────────────────────
  float minZoom = 1f;
  float maxZoom = 3f;
  float currentZoom = 1f;

  // ── Matrix ────────────────────────────────────────────────────────────────
  float[] matrixValues;   // populated from Matrix.getValues()
  Matrix matrix;

  // ── Mode constants ────────────────────────────────────────────────────────
  static final int NONE = 0; // no active gesture
  static final int DRAG = 1; // single-finger pan
  static final int ZOOM = 2; // pinch-zoom

  // ─────────────────────────────────────────────────────────────────────────

  public TouchZoomImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  // ─────────────────────────────────────────────────────────────────────────

  /**
   * Initialises the gesture detector, sets the transform matrix, and
   * configures {@link ImageView.ScaleType#MATRIX} before attaching the drag
   * listener.
   *
   * @param context context used to create the {@link ScaleGestureDetector}
   */
  private void init(final Context context) {
    super.setClickable(true);
    this.context = context;
    scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    matrix = new Matrix();
    matrixValues = new float[9];
    setImageMatrix(matrix);
    setScaleType(ScaleType.MATRIX);
    setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Every event goes to the detector first, so a pinch is recognised alongside the switch
        // below.
        scaleDetector.onTouchEvent(event);
        PointF current = new PointF(event.getX(), event.getY());
        int action = event.getAction();
        switch (action) {
          case MotionEvent.ACTION_DOWN:
            lastTouch.set(current);
            startTouch.set(lastTouch);
            touchMode = DRAG;
            break;

          case MotionEvent.ACTION_MOVE:
            // Only DRAG pans the image. After a pinch the mode is ZOOM or NONE until the next
            // ACTION_DOWN, so a remaining finger does not pan.
            if (touchMode == DRAG) {
              float dx =
                  current.x - lastTouch.x;
              float dy =
                  current.y - lastTouch.y;
              dx = clampTranslation(dx, viewWidth, contentWidth * currentZoom);
              dy = clampTranslation(dy, viewHeight, contentHeight * currentZoom);
              matrix.postTranslate(dx, dy);
              fixTranslation();
              lastTouch.set(current.x, current.y);
            }
            break;

          case MotionEvent.ACTION_UP:

            // If the finger barely moved, treat it as a click (not a pan).
            touchMode = NONE;
            int xDiff =
                (int) Math.abs(current.x - startTouch.x);
            int yDiff =
                (int) Math.abs(current.y - startTouch.y);
            if (xDiff < 3 && yDiff < 3) {
              // Movement under 3 px on both axes counts as a tap. For example, 2 px right and 1 px
              // down still calls performClick.
              TouchZoomImageView.this.performClick();
            }
            break;
          case MotionEvent.ACTION_POINTER_UP:
            touchMode = NONE;
            break;
        }

        setImageMatrix(matrix);
        invalidate();
        // Every event is consumed so the view keeps receiving the gesture. Clicks are raised by
        // hand above.
        return true;
      }
    });
  }
  // ── ScaleGestureDetector listener ────────────────────────────────────────

  /**
   * Clamps the current zoom scale to [{@code minZoom}, {@code maxZoom}] and
   * applies it around the gesture focal point, or around the view centre
   * while the image does not fill the view. Switches {@link #touchMode} to
   * {@link #ZOOM}.
   */
  private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
      touchMode = ZOOM;
      return true;
    }

    /**
     * Clamps the pending scale factor against zoom limits and applies it
     * around the gesture focal point.
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
      float mScaleFactor = scaleGestureDetector.getScaleFactor();
      float previousZoom = currentZoom;
      currentZoom *= mScaleFactor;

      // Clamp to zoom limits
      if (currentZoom > maxZoom) {
        currentZoom = maxZoom;
        // Worked example: at zoom 2.5 with factor 1.5, the product 3.75 exceeds 3. Zoom becomes 3
        // and the factor becomes 3/2.5 = 1.2, so the matrix grows only up to the limit.
        mScaleFactor = maxZoom / previousZoom;
      } else if (currentZoom < minZoom) {
        currentZoom = minZoom;
        mScaleFactor = minZoom / previousZoom;
      }

      // If the image is smaller than the view on either axis, re-centre
      // around the view midpoint instead of the gesture focus.
      if (contentWidth * currentZoom <= viewWidth || contentHeight * currentZoom <= viewHeight) {
        // Scaling about the view centre while the content is smaller keeps the image centred
        // rather than drifting toward the fingers.
        matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
      } else {
        matrix.postScale(mScaleFactor, mScaleFactor, scaleGestureDetector.getFocusX(),
                scaleGestureDetector.getFocusY());
      }

      // Scaling about a focal point can push an edge inward, so the translation is corrected
      // afterwards.
      fixTranslation();

      return true;
    }
  }

  /**
   * Reads the current translation from the matrix and corrects it in both
   * axes so the image can never be dragged beyond its boundaries.
   */
  void fixTranslation() {
    matrix.getValues(matrixValues);
    float transX = matrixValues[Matrix.MTRANS_X];
    float transY = matrixValues[Matrix.MTRANS_Y];

    float fixTransX = getTranslationCorrection(transX, viewWidth, contentWidth * currentZoom);
    float fixTransY = getTranslationCorrection(transY, viewHeight, contentHeight * currentZoom);

    // Apply correction only when needed
    if (fixTransX != 0 || fixTransY != 0)
      matrix.postTranslate(fixTransX, fixTransY);
  }

  /**
   * Suppresses the drag offset on an axis where the content fits in the view.
   *
   * @param trans   offset to clamp
   * @param viewSize width/height of the view
   * @param contentSize current scaled content width/height
   * @return either {@code trans} (image oversized) or {@code 0} (image smaller)
   */
  float clampTranslation(float trans, float viewSize, float contentSize) {
    // When the content fits on this axis, dragging along it is ignored.
    if (contentSize <= viewSize) {
      return 0;
    }
    return trans;
  }

  /**
   * Calculates the minimal translation correction that keeps the image within
   * bounds on the given axis.
   *
   * @param trans   current translation value (x for width axis, y for height axis)
   * @param viewSize current view dimension on this axis (px)
   * @param contentSize scaled image dimension on this axis (px)
   * @return translation delta to apply via {@link Matrix#postTranslate(float, float)}
   */
  float getTranslationCorrection(float trans, float viewSize, float contentSize) {
    float minTrans, maxTrans;

    if (contentSize <= viewSize) {
      // Image is smaller than view — keep it inside the view
      minTrans = 0;
      maxTrans = viewSize - contentSize;
    } else {
      // Image is larger than view — allow pan within bounds
      minTrans = viewSize - contentSize;
      maxTrans = 0;
    }

    // Worked example: with view 1000 and content 1500, the allowed range is [-500, 0]. A
    // translation of 100 returns -100, and -600 returns 100. With content 800 the range is [0,
    // 200], and -20 returns 20.
    if (trans < minTrans)
      return -trans + minTrans;
    if (trans > maxTrans)
      return -trans + maxTrans;
    return 0;
  }

  // ── onMeasure ────────────────────────────────────────────────────────────

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    viewHeight = MeasureSpec.getSize(heightMeasureSpec);

    // Re-run fitting when the measured size differs from the last one
    //
    // Rescales image on rotation
    if ((lastWidth != viewWidth || lastHeight != viewHeight)
            && viewWidth != 0 && viewHeight != 0) {
      lastHeight = viewHeight;
      lastWidth = viewWidth;

      // Fit image to view (maintain aspect, centre) when not zoomed
      if (currentZoom == 1) {
        Drawable drawable = getDrawable();
        // With no drawable or a zero intrinsic size, fitting is skipped and the matrix is left
        // unchanged. This also avoids dividing by zero below.
        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
          return;
        int bmWidth = drawable.getIntrinsicWidth();
        int bmHeight = drawable.getIntrinsicHeight();

        Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);

        float scaleX = (float) viewWidth / (float) bmWidth;
        float scaleY = (float) viewHeight / (float) bmHeight;
        // Worked example: a 1080x1920 view with a 2000x1000 bitmap gives scaleX 0.54 and scaleY
        // 1.92. The smaller value, 0.54, is used, so the image becomes 1080x540.
        float scale = Math.min(scaleX, scaleY);
        matrix.setScale(scale, scale);

        // Position image center
        float redundantYSpace = (float) viewHeight - (scale * (float) bmHeight);
        float redundantXSpace = (float) viewWidth - (scale * (float) bmWidth);
        // In that example the vertical space is (1920 - 540) / 2 = 690 px above and below the
        // image.
        redundantYSpace /= (float) 2;
        redundantXSpace /= (float) 2;

        matrix.postTranslate(redundantXSpace, redundantYSpace);

        // The result is the fitted image size, e.g. 1080x540 in the example above.
        contentWidth = viewWidth - 2 * redundantXSpace;
        contentHeight = viewHeight - 2 * redundantYSpace;
        setImageMatrix(matrix);
      }
      fixTranslation();
    }
  }

  /**
   * Sets the ceiling zoom factor. Must be called before the gesture fires
   * for it to take effect on the first pinch.
   *
   * @param maxZoom new maximum scale multiplier (e.g. {@code 3f} = 300 %)
   */
  public void setMaxZoom(float maxZoom) {
    // A currentZoom already above the new maximum is not reduced here; the next pinch clamps it.
    this.maxZoom = maxZoom;
  }
}
