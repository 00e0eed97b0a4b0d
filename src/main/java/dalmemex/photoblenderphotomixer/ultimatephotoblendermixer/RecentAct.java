/*
 * Shows the images in the app's DCIM folder as a grid, in reverse of listFiles order, with a
 * banner ad above or below it. onCreate shows a progress dialog and starts a worker thread that
 * decodes every file into a downsampled bitmap, builds the adapter, waits one second and dismisses
 * the dialog. The dismiss listener then attaches the adapter to the grid. Tapping a cell opens
 * FulImgShowAct with that cell's position.
 */
package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl.AdConfig;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import java.io.File;
import java.util.ArrayList;

public class RecentAct extends BaseActivity {

    /**
     * Set to the file count, which includes files that failed to decode; the adapter returns it
     * from getCount.
     */
    int imageCount = 0;
    GridAdapter adapter;
    GridView gridView;
    /**
     * Static, as is selectedPosition, so both outlive this instance. It is kept in listFiles
     * order, not the reversed order the grid shows.
     */
    static File[] imageFiles;
    Context context;
    Bitmap lastBitmap;
    /**
     * Overwritten by every getView call with the position being drawn, not the one tapped.
     */
    static int selectedPosition;

    /**
     * Reversed copies of the loaded lists; the grid reads position i from here, so cell 0 shows
     * the last file listed.
     */
    ArrayList<Bitmap> reversedBitmaps = new ArrayList<>();
    ArrayList<Bitmap> loadedBitmaps = new ArrayList<>();

    ArrayList<String> reversedPaths = new ArrayList<>();
    ArrayList<String> loadedPaths = new ArrayList<>();

    TextView noImageText;
    RelativeLayout textLayout;

    RelativeLayout adLayout, bannerContainer;
    private MaxAdView bannerAd;

    /**
     * The banner is put into its container only once it has loaded, and a failed load hides the
     * whole ad layout.
     */
    private void loadBannerAd() {
        bannerAd = new MaxAdView(AdConfig.bannerAdUnitId, this);
        int heightPx = getResources().getDimensionPixelSize(R.dimen._50sdp);
        bannerAd.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
        bannerAd.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                bannerContainer.removeAllViews();
                bannerContainer.addView(bannerAd);
                bannerContainer.invalidate();
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                adLayout.setVisibility(View.GONE);
            }

            @Override public void onAdDisplayed(MaxAd ad) {}
            @Override public void onAdHidden(MaxAd ad) {}
            @Override public void onAdClicked(MaxAd ad) {}
            @Override public void onAdDisplayFailed(MaxAd ad, MaxError error) {}
            @Override public void onAdExpanded(MaxAd ad) {}
            @Override public void onAdCollapsed(MaxAd ad) {}
        });
        bannerAd.loadAd();
    }

    /**
     * Runs on the worker thread started in onCreate. A missing or unreadable folder leaves all
     * lists empty and imageCount at 0. Each file is decoded at the largest power-of-two sample size
     * that keeps its shorter side at least a third of the screen width, a grid cell's width. A file
     * that fails to decode adds null, which keeps bitmaps and paths index-aligned.
     */
    public void loadImages() {
        // Cell width in pixels: 1080 / 3 = 360 on a screen 1080 px wide.
        int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + this.getResources().getString(R.string.app_name));
        if (folder.isDirectory()) {
            imageFiles = folder.listFiles();
            // listFiles gives null when the folder can't be read, e.g. without storage permission.
            if (imageFiles == null) {
                imageFiles = new File[0];
            }
            imageCount = imageFiles.length;
            for (int i = 0; i < imageFiles.length; ++i) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass fills in outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageFiles[i].getAbsolutePath(), options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // Doubles the sample size while the next step would still leave the shorter side
                // at least cellSize. For 4000x3000 with cellSize 360, the checks 1500, 750 and 375
                // pass, 187 fails, so inSampleSize ends at 8 and the image decodes at 500x375.
                while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= cellSize) {
                    options.inSampleSize *= 2;
                }
                lastBitmap = BitmapFactory.decodeFile(imageFiles[i].getAbsolutePath(), options);
                loadedBitmaps.add(lastBitmap);
                loadedPaths.add(imageFiles[i].getAbsolutePath());
            }
            int size = loadedBitmaps.size();
            // Walks backwards so the reversed lists start with the last file.
            for (int i = size - 1; i >= 0; --i) {
                reversedBitmaps.add(loadedBitmaps.get(i));
                reversedPaths.add(loadedPaths.get(i));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the banner that loadBannerAd created in onCreate.
        bannerAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recent);

        noImageText = findViewById(R.id.no_image);
        textLayout = findViewById(R.id.rel_text);

        adLayout = findViewById(R.id.rel_adslayout);
        bannerContainer = findViewById(R.id.banner_ads_ll);

        loadBannerAd();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // Not cancelable, so the user waits until the worker thread dismisses it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait..");
        dialog.setCancelable(false);
        dialog.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception is ignored so the dismiss below still runs; the sleep keeps the
                // dialog up for at least one second after loading.
                try {
                    loadImages();
                    context = RecentAct.this;
                    gridView = findViewById(R.id.gridView);
                    adapter = new GridAdapter(context);
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                dialog.dismiss();
            }
        });

        thread.start();
        // The grid gets its adapter only here, after the worker has dismissed the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                gridView.setAdapter(adapter);
            }
        });
    }
    /**
     * Reads imageCount and reversedBitmaps from the enclosing activity; every item and id is just
     * its position.
     */
    class GridAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;

        public GridAdapter(Context localContext) {
            context = localContext;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return imageCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RecentAct.GridHolder holder;
            selectedPosition = position;
            // A recycled cell reuses its holder from the tag, and grid_item is inflated only for
            // new cells.
            if (convertView == null) {
                holder = new RecentAct.GridHolder();
                convertView = inflater.inflate(R.layout.grid_item, null);
                holder.imageView = convertView.findViewById(R.id.image);

                convertView.setTag(holder);
            } else {
                holder = (RecentAct.GridHolder) convertView.getTag();
            }
            holder.imageView.setId(position);
            textLayout.setVisibility(imageCount == 0 ? View.VISIBLE : View.INVISIBLE);
            // A file that failed to decode left null here, so its cell shows no image.
            holder.imageView.setImageBitmap(reversedBitmaps.get(position));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent fullIntent = new Intent(RecentAct.this, FulImgShowAct.class);
                    // The position indexes the reversed order shown in the grid.
                    fullIntent.putExtra("position", position);
                    startActivity(fullIntent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
            return convertView;
        }
    }

    /**
     * Stored as the cell view's tag so a recycled view finds its image view without another
     * lookup.
     */
    class GridHolder {
        ImageView imageView;
    }
}
