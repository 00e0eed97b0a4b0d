package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl.TouchZoomImageView;

import java.io.File;

/**
 * One picture of RecentAct's grid, in a TouchZoomImageView. "position" is the grid position, and
 * the grid shows RecentAct.imageFiles last-listed first, so it maps to
 * imageFiles[length - 1 - position].
 */
public class FulImgShowAct extends BaseActivity {

    TouchZoomImageView imageView;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_full_img);

        imageView = findViewById(R.id.iv_full_img);
        int position = getIntent().getIntExtra("position", 0);
        File file = RecentAct.imageFiles[RecentAct.imageFiles.length - 1 - position];
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }
}
