package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Set by BlendAct.addStickerLayer on each layer, the RelativeLayout holding the hidden original
 * (child 0) and its blurred copy (child 1). Touching a layer selects it and dragging moves it.
 */
public class DragTouchListener implements View.OnTouchListener {

    /** The layer's position minus the finger's raw position, kept from ACTION_DOWN. */
    private float offsetX;
    private float offsetY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                select((RelativeLayout) v);
                offsetX = v.getX() - event.getRawX();
                offsetY = v.getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                v.setX(event.getRawX() + offsetX);
                v.setY(event.getRawY() + offsetY);
                break;
        }
        return true;
    }

    /**
     * Makes the layer's blurred copy the current sticker and its original the blur source, shows
     * the delete button and sets the opacity and blur bars to the layer's values. The blur bar's
     * range is worked out from the original as addStickerLayer does.
     */
    private void select(RelativeLayout layer) {
        StickerView original = (StickerView) layer.getChildAt(0);
        StickerView blurred = (StickerView) layer.getChildAt(1);
        BlendAct.currentSticker = blurred;
        BlendAct.blurSourceBitmap = ((BitmapDrawable) original.getDrawable()).getBitmap();
        BlendAct.deleteButton.setVisibility(View.VISIBLE);

        // The radius is read before setMax, which may clamp the progress and re-blur the layer.
        int radius = Integer.parseInt(blurred.getContentDescription().toString());
        BlendAct.blurSeekBar.setMax(Math.min(BlendAct.blurSourceBitmap.getWidth(),
                BlendAct.blurSourceBitmap.getHeight()) / 3);
        BlendAct.blurSeekBar.setProgress(radius);
        BlendAct.imageSeekBar.setProgress(BlendAct.imageSeekBar.getMax() - blurred.getImageAlpha());
    }
}
