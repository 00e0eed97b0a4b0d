package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.txt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.R;

import adapter.ColorAdapter;
import adapter.FontAdapter;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Activity that provides a text-sticker editor. Users can type text, select a
 * font and choose a text colour. Style values passed in the intent extras are
 * restored, and the result is returned as a Bundle containing the style
 * properties.
 */
public class StkTextActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    // ── Editor state ─────────────────────────────────────────────────────────
    /** Default background alpha (fully opaque). */
    private int bgAlpha = 255;
    /** Default background colour ({@code 0} = transparent / not applied). */
    private int bgColor = 0;
    /** Drawable resource name of the current background tile ("0" = none). */
    private String bgDrawable = "0";
    /** Cleared once the soft keyboard has been seen on screen. */
    boolean keyboardNotYetShown = true;
    private String fontName = "";

    // ── Colour string representations ────────────────────────────────────────
    /** Hex string (without "#") of the currently selected text colour. */
    String fillColorHex = "";
    /** Hex string (without "#") of the current shadow colour. */
    String shadowColorHex = "";
    private boolean ready = true;

    // ── Predefined colour palette shown in the colour list ───────────────────
    String[] colorPalette = {"#4182b6", "#4149b6", "#7641b6", "#b741a7", "#c54657", "#d1694a", "#24352a", "#b8c847",
            "#67bb43", "#41b691", "#293b2f", "#1c0101", "#420a09", "#b4794b", "#4b86b4", "#93b6d2", "#72aa52",
            "#67aa59", "#fa7916", "#16a1fa", "#165efa", "#1697fa"};

    // ── Shadow state ─────────────────────────────────────────────────────────
    int alphaProgress = 100;
    private int shadowColor = Color.parseColor("#7641b6");
    private int shadowProgress = 5;

    // ── Foreground text state ─────────────────────────────────────────────────
    private int textAlpha = 100;
    private int textColor = Color.parseColor("#4149b6");

    // ── Existing text content for edit mode ──────────────────────────────────
    private String text = "";

    /** Last known SeekBar progress value. */
    int lastProgress = 0;
    int pendingValue = 0;

    // ── Views ─────────────────────────────────────────────────────────────────
    private StkAutoFitEdit editText;
    private ImageView layBackImage;
    private Button backButton;
    private Button okButton;
    private RelativeLayout fontGridLayout;
    private TextView hintText;
    private InputMethodManager inputMethodManager;

    /** View that is clicked again once the soft keyboard closes. */
    View pickerView;

    /** Bundle that carries the styling values back to the caller. */
    private Bundle resultBundle;

    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Builds and populates the result {@link Bundle} from the current editor
     * state, then returns it.
     *
     * @return the populated Bundle containing the text-style properties
     */
    private Bundle buildResultBundle() {
        // The incoming extras bundle is reused when present, so keys this method never writes
        // (tAlpha, shadowProg, bgAlpha) are returned to the caller unchanged.
        if (resultBundle == null) {
            resultBundle = new Bundle();
        }
        text = editText.getText().toString().trim().replace("\n", " ");
        resultBundle.putString("text", text);
        resultBundle.putString("fontName", fontName);
        // The keys written here match the ones read in loadArguments, so a returned bundle can be
        // passed back in to edit the same sticker.
        resultBundle.putInt("tColor", textColor);
        resultBundle.putInt("shadowColor", shadowColor);
        resultBundle.putString("bgDrawable", bgDrawable);
        resultBundle.putInt("bgColor", bgColor);
        return resultBundle;
    }

    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Loads {@code drawableRes} as a tiled {@link BitmapShader} repeating in
     * both axes, draws it onto a new bitmap of the given dimensions, and
     * returns that bitmap.
     *
     * @param context    a valid context (Activity or Application)
     * @param drawableRes drawable resource ID to tile
     * @param width      output bitmap width in pixels
     * @param height     output bitmap height in pixels
     * @return the tiled {@link Bitmap}
     */
    private Bitmap createTiledBackground(Context context, int drawableRes, int width, int height) {
        Rect destRect = new Rect(0, 0, width, height);

        // Decode the source tile image
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        Bitmap tileSource = BitmapFactory.decodeResource(context.getResources(), drawableRes, decodeOptions);

        // Set up a repeating shader using the loaded bitmap
        Paint shaderPaint = new Paint();
        // REPEAT on both axes lets a small tile fill the whole output. For example, a 100x100 tile
        // on a 400x250 bitmap is drawn 4 times across and 2.5 times down.
        BitmapShader shader = new BitmapShader(
                tileSource,
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        shaderPaint.setShader(shader);

        // Render the tiled result onto a blank bitmap of the target size
        Bitmap tiledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas tileCanvas = new Canvas(tiledBitmap);
        tileCanvas.drawRect(destRect, shaderPaint);

        return tiledBitmap;
    }

    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Locates all layout views by ID, wires up click listeners, sets up the
     * colour-palette horizontal list, and shows the soft keyboard immediately.
     */
    private void initViews() {
        editText = findViewById(R.id.auto_fit_edit_text);
        layBackImage = findViewById(R.id.lay_back_txt);
        backButton = findViewById(R.id.btn_back);
        okButton = findViewById(R.id.btn_ok);
        hintText = findViewById(R.id.hint_txt);
        fontGridLayout = findViewById(R.id.font_grid_rel);

        // Toggle hint visibility as the user types
        editText.addTextChangedListener(new HintVisibilityWatcher());

        // Text-colour picker button → opens colour dialog
        findViewById(R.id.color_picker1).setOnClickListener(new ColorPickerOpener());

        // Colour palette strip for quick colour selection
        StkHorizontalListView colorListView = findViewById(R.id.color_listview1);
        final ListAdapter colorAdapter = new ColorAdapter(this, colorPalette);
        colorListView.setAdapter(colorAdapter);
        colorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The cast requires ColorAdapter.getItem to return an Integer colour; any other
                // item type throws ClassCastException on tap.
                applyColor((Integer) colorAdapter.getItem(position), 1);
            }
        });

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Show keyboard as soon as the screen opens
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
    }

    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Reads the incoming intent extras (if non-null) and applies them to the
     * editor and its visual state.
     */
    private void loadArguments() {
        // This is null when the screen is started without extras. Every field then keeps its
        // declared default and no view is touched.
        resultBundle = getIntent().getExtras();
        if (resultBundle != null) {
            text = resultBundle.getString("text", "");
            fontName = resultBundle.getString("fontName", "");
            textColor = resultBundle.getInt("tColor", Color.parseColor("#4149b6"));
            textAlpha = resultBundle.getInt("tAlpha", 100);
            shadowColor = resultBundle.getInt("shadowColor", Color.parseColor("#7641b6"));
            shadowProgress = resultBundle.getInt("shadowProg", 5);
            bgDrawable = resultBundle.getString("bgDrawable", "0");
            bgColor = resultBundle.getInt("bgColor", 0);
            bgAlpha = resultBundle.getInt("bgAlpha", 255);

            editText.setText(text);
            // Routing through applyColor refreshes the hex strings as well as the int fields.
            applyColor(textColor, 1);   // 1 = foreground text colour
            applyColor(shadowColor, 2); // 2 = shadow colour

            // Restore background drawable if one was saved
            if (!bgDrawable.equals("0")) {
                int drawableResId = getResources().getIdentifier(bgDrawable, "drawable", getPackageName());
                // The bitmap is sized from the edit field, whose width and height are non-zero
                // only after layout. That is why this method runs from a posted task.
                Bitmap tiled = createTiledBackground(this, drawableResId, editText.getWidth(), editText.getHeight());
                layBackImage.setImageBitmap(tiled);
                layBackImage.setVisibility(View.VISIBLE);
                layBackImage.postInvalidate();
                layBackImage.requestLayout();
            }

            // Restore solid background colour if set
            if (bgColor != 0) {
                layBackImage.setBackgroundColor(bgColor);
                layBackImage.setVisibility(View.VISIBLE);
            }

            // Restore font
            try {
                // A missing or unreadable asset leaves the current typeface in place.
                Typeface savedTypeface = Typeface.createFromAsset(getAssets(), fontName);
                editText.setTypeface(savedTypeface);
            } catch (Exception e) {
                // Asset not found — keep the default typeface silently
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Initialises the font-picker horizontal list with the font names defined
     * in {@code R.array.fonts_array}.  Selecting an item immediately applies
     * the corresponding typeface to the edit field.
     */
    private void initFontList() {
        final FontAdapter fontAdapter = new FontAdapter(
                this, getResources().getStringArray(R.array.fonts_array));

        StkHorizontalListView fontListView = findViewById(R.id.font_gridview_hor);
        fontListView.setAdapter(fontAdapter);
        fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                fontName = (String) fontAdapter.getItem(position);
                Editable currentText = editText.getText();
                Typeface newTypeface = Typeface.createFromAsset(getAssets(), fontName);
                editText.setTypeface(newTypeface);
                editText.setText(currentText);
                editText.invalidate();
            }
        });
    }

    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Detects keyboard visibility by comparing the root view's bottom
     * position against the visible display frame. A gap larger than ~128 dp
     * is treated as the keyboard being on screen.
     *
     * @param rootView the activity's content root view
     * @return {@code true} if the soft keyboard is currently visible
     */
    private boolean isKeyboardVisible(View rootView) {
        Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        // Worked example at density 2.0: the threshold is 256 px. A root bottom of 1920 and a
        // visible-frame bottom of 1100 give a difference of 820, so the keyboard counts as
        // visible.
        int heightDiff = rootView.getBottom() - visibleFrame.bottom;

        // Convert 128 dp to raw pixels using the display density
        float densityThreshold = 128 * rootView.getResources().getDisplayMetrics().density;
        return heightDiff > densityThreshold;
    }

    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Applies a colour value to one of two targets.
     *
     * @param colourValue raw ARGB integer colour
     * @param target      1 = foreground text colour; 2 = shadow colour
     */
    private void applyColor(int colourValue, int target) {
        // Only targets 1 and 2 are handled; any other value changes nothing.
        if (target == 1) {
            // Apply to text foreground
            textColor = colourValue;
            // An opaque colour gives eight hex digits, e.g. 0xFF4149B6 becomes "ff4149b6".
            // parseColor reads that as #AARRGGBB.
            fillColorHex = Integer.toHexString(colourValue);
            editText.setTextColor(Color.parseColor("#" + fillColorHex));
        } else if (target == 2) {
            // Store for shadow use
            shadowColor = colourValue;
            shadowColorHex = Integer.toHexString(colourValue);
        }
    }

    // ── OnClickListener ───────────────────────────────────────────────────────

    /**
     * Handles clicks on the back and ok buttons.
     *
     * <ul>
     *   <li>Back — closes this screen with a fade animation.</li>
     *   <li>OK — validates that the text is non-empty, packs the result
     *           Bundle into an Intent, sets RESULT_OK, and closes.</li>
     * </ul>
     *
     * @param clickedView the view that was clicked
     */
    @Override
    public void onClick(View clickedView) {
        int clickedId = clickedView.getId();
        if (clickedId == R.id.btn_back) {
            // No result is set on this path, so the caller receives RESULT_CANCELED.
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (clickedId == R.id.btn_ok) {
            // Guard against submitting empty text
            if (editText.getText().toString().trim().length() > 0) {
                Intent resultIntent = new Intent();
                resultIntent.putExtras(buildResultBundle());
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                // This branch handles empty or whitespace-only input, and the screen stays open.
                String warnMessage = getResources().getString(R.string.textlib_warn_text);
                Toast.makeText(this, warnMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // ── Activity Lifecycle ────────────────────────────────────────────────────

    /**
     * Sets the content view, obtains service references, initialises all
     * views and the font list, schedules restoration of any previous state,
     * and registers a keyboard-visibility detector.
     *
     * @param savedInstanceState saved state bundle (may be {@code null})
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addtext);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // initViews must run first. It assigns editText and layBackImage, which the posted restore
        // task and the keyboard listener both dereference.
        initViews();
        initFontList();

        // Restore arguments once the layout has been measured
        layBackImage.post(new RestoreStateTask());

        // Detect keyboard open/close to click the picker view again
        editText.getViewTreeObserver()
                .addOnGlobalLayoutListener(new KeyboardLayoutListener());
    }

    // ── SeekBar callbacks ─────────────────────────────────────────────────────

    /** Tracks SeekBar value changes; updates {@code lastProgress} / {@code alphaProgress}. */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        alphaProgress = progress;
        lastProgress = progress;
    }

    /** No-op; required by {@link SeekBar.OnSeekBarChangeListener}. */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /** No-op; required by {@link SeekBar.OnSeekBarChangeListener}. */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Invoked with the picker view's ID before it is clicked again; does
     * nothing here.
     *
     * @param viewId the ID of the view (unused)
     */
    public void resetPicker(int viewId) {
    }

    // ── Inner classes ─────────────────────────────────────────────────────────

    /**
     * Restores text-style arguments on the first layout pass so that view
     * measurements are available for bitmap sizing.
     */
    class RestoreStateTask implements Runnable {
        @Override
        public void run() {
            loadArguments();
        }
    }

    /**
     * {@link ViewTreeObserver.OnGlobalLayoutListener} that watches for keyboard
     * show/hide events. Once the keyboard has been shown and is hidden again,
     * it clicks the picker view.
     */
    class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // This listener fires on every global layout. While pickerView is null, only the flag
            // changes. The flag is never set back to true, so after the first keyboard show, every
            // later layout with the keyboard hidden repeats the click.
            if (isKeyboardVisible(editText.getRootView())) {
                keyboardNotYetShown = false;
            } else if (!keyboardNotYetShown && pickerView != null) {
                // Keyboard closed — click the picker view again
                resetPicker(pickerView.getId());
                pickerView.performClick();
            }
        }
    }

    /**
     * {@link TextWatcher} that shows the hint label when the edit field is
     * empty and hides it as soon as any characters are present.
     */
    class HintVisibilityWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * The hint check uses the raw length, so whitespace-only text hides the hint even though
         * OK rejects that text.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Hint disappears as soon as there is any text
            hintText.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * {@link View.OnClickListener} for the colour-picker button. Instantiates and
     * opens the colour dialog, passing the currently active text colour as
     * the initial value.
     */
    class ColorPickerOpener implements View.OnClickListener {
        @Override
        public void onClick(View clickedView) {
            // The dialog opens on the current text colour, and its result always goes to the text
            // colour, never the shadow.
            new AmbilWarnaDialog(StkTextActivity.this, textColor, new ColorPickerListener()).show();
        }
    }

    /**
     * {@link AmbilWarnaDialog.OnAmbilWarnaListener} callback that applies the
     * colour chosen by the user to the text foreground.
     */
    class ColorPickerListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
        @Override
        public void onOk(AmbilWarnaDialog dialog, int selectedColor) {
            applyColor(selectedColor, 1); // apply to text foreground
        }

        @Override
        public void onCancel(AmbilWarnaDialog dialog) {
            // Dialog cancelled — no action needed
        }
    }
}
