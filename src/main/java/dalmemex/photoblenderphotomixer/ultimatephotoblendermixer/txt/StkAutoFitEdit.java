package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.txt;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * EditText that shrinks its text size until the text fits its width. The size given in the
 * layout is the largest it uses, and it never goes below {@link #MIN_TEXT_SIZE} pixels.
 */
public class StkAutoFitEdit extends EditText {

    /** Smallest text size, in pixels, the text is shrunk to. */
    static final float MIN_TEXT_SIZE = 12f;

    /** Text size from the layout, in pixels. */
    private final float maxTextSize;

    public StkAutoFitEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    /**
     * Measures the text with the current typeface, one pixel size at a time down from the
     * layout's size, and applies the first size that fits. Before the first layout the width is
     * 0 and nothing changes.
     */
    private void fitText() {
        int available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        String text = getText().toString();
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > MIN_TEXT_SIZE && paint.measureText(text) > available) {
            size--;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
