package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.txt.StkTextActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Editor for the picture BlendAct captured in its static resultBitmap. Text from StkTextActivity
 * is laid over the picture as text stickers, each keeping the bundle it was styled from in its
 * tag, and the picture with its stickers is saved as a JPEG into DCIM/<app_name>, the folder
 * RecentAct lists.
 */
public class EdtrAct extends BaseActivity implements View.OnClickListener {

    static final int REQUEST_TEXT = 1;

    RelativeLayout pictureLayout;
    ImageView pictureView;
    /**
     * The sticker StkTextActivity is editing, or null while it writes a new one.
     */
    TextView editingSticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_editor);

        pictureLayout = findViewById(R.id.rl_picture);
        pictureView = findViewById(R.id.iv_picture);
        pictureView.setImageBitmap(BlendAct.resultBitmap);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_text).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_text:
                editingSticker = null;
                startActivityForResult(new Intent(EdtrAct.this, StkTextActivity.class), REQUEST_TEXT);
                break;
            case R.id.btn_save:
                savePicture();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled text screen leaves the stickers as they were.
        if (requestCode == REQUEST_TEXT && resultCode == RESULT_OK) {
            if (editingSticker == null) {
                editingSticker = new TextView(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                editingSticker.setLayoutParams(params);
                editingSticker.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                editingSticker.setOnClickListener(new StickerClickListener());
                pictureLayout.addView(editingSticker);
            }
            styleSticker(editingSticker, data.getExtras());
        }
    }

    /**
     * Applies the bundle StkTextActivity returned: text, font asset when one was picked, text
     * colour, shadow colour, and background colour when it is not 0.
     */
    private void styleSticker(TextView sticker, Bundle style) {
        sticker.setTag(style);
        sticker.setText(style.getString("text"));
        String fontName = style.getString("fontName", "");
        if (!fontName.isEmpty()) {
            sticker.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
        }
        sticker.setTextColor(style.getInt("tColor"));
        sticker.setShadowLayer(5f, 2f, 2f, style.getInt("shadowColor"));
        int bgColor = style.getInt("bgColor");
        if (bgColor != 0) {
            sticker.setBackgroundColor(bgColor);
        }
    }

    /**
     * Draws the picture's area of the container, stickers included, into a bitmap and writes it as
     * a JPEG under a new name into DCIM/<app_name>, making the folder when it is missing.
     */
    private void savePicture() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                getString(R.string.app_name));
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(pictureView.getWidth(), pictureView.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-pictureView.getLeft(), -pictureView.getTop());
        pictureLayout.draw(canvas);
        try {
            File file = File.createTempFile("IMG_", ".jpg", folder);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            Toast.makeText(this, getString(R.string.edtr_saved, file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Opens StkTextActivity on the tapped sticker's bundle; its result restyles that sticker.
     */
    class StickerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            editingSticker = (TextView) v;
            Intent intent = new Intent(EdtrAct.this, StkTextActivity.class);
            intent.putExtras((Bundle) v.getTag());
            startActivityForResult(intent, REQUEST_TEXT);
        }
    }
}
