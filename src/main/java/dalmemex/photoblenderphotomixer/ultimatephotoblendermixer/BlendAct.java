/*
 * Runs a photo-blending screen: a photo is stacked as layers over a background, and the composite
 * is captured for the next screen. The background is a bundled texture, a picked photo or a plain
 * colour. onCreate loads the photo named by the "image" extra, wires the controls in findViews and
 * adds the photo with addStickerLayer, then shows texture 1 a second later. New photos come from
 * EasyImage, pass through a UCrop crop and return via onActivityResult to handleCropResult, where
 * the replaceImage flag decides between replacing the background and adding a layer. Opacity,
 * blur, eraser, undo, redo and delete all act on the static currentSticker, and the panel toggles
 * share the static seekbarVisible and bgLayoutVisible flags. The Done button snapshots mainLayout
 * into the static resultBitmap before starting EdtrAct.
 */
package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl.AdConfig;
import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl.DialogStyler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.aprilapps.easyimage.DefaultCallback;
import pl.aprilapps.easyimage.EasyImage;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The activity is itself the click listener for every control and the change listener for the
 * opacity and blur sliders, so onClick and onProgressChanged dispatch on view ids.
 */
public class BlendAct extends BaseActivity implements View.OnClickListener,
                                                                        SeekBar.OnSeekBarChangeListener {

    /**
     * mainLayout is what the Done button snapshots and what takes a picked colour. imageLayout
     * receives one container per added layer and is emptied by reset. adsLayout is shown only
     * after a banner has loaded.
     */
    RelativeLayout mainLayout, imageLayout,bannerLayout,adsLayout;
    /**
     * Static, like several views below, so these references outlive the activity instance and are
     * reassigned by each findViews call.
     */
    static RelativeLayout bgLayout;
    LinearLayout bgOption,galCamOption, opacityOption, eraserOption, resetOption;
    static RelativeLayout eraserLayout;
    ImageView galCamButton, bgButton, eraserButton, opacityButton,resetButton;
    TextView galCamLabel, bgLabel, eraserLabel, opacityLabel,resetLabel;
    static SeekBar  blurSeekBar;
    ImageView backButton, imageView, cameraButton, galleryButton;
    static ImageView deleteButton;

    ImageView doneButton;
    ImageView colorButton;

    /**
     * Both flags read inverted: true means the panel is closed and the next tap on its option
     * opens it. Each path in this class that hides a panel sets its flag back to true.
     */
    static Boolean seekbarVisible = true;
    static Boolean bgLayoutVisible = true;
    Bitmap sourceBitmap;
    /**
     * Bitmap the blur slider re-masks on each move, rather than the already blurred layer. It is
     * static and is not assigned in this class.
     */
    static Bitmap blurSourceBitmap;
    String imagePath;
    Uri imageUri;
    /**
     * Static holder for the Done snapshot, so it stays reachable after this activity starts
     * EdtrAct.
     */
    static Bitmap resultBitmap;
    Button undoButton;
    Button redoButton;
    /**
     * The colour the picker opens with the first time.
     */
    int selectedColor = Color.WHITE;
    /**
     * Radius of the edge blur. 150 is only the starting slider position set in findViews;
     * addStickerLayer and the blur slider overwrite it.
     */
    int blurRadius = 150 ;
    /**
     * Layer that opacity, eraser, undo, redo and delete act on. It is static and, in this class,
     * only ever cleared to null. While it is null, the opacity and eraser options show the
     * selectim toast instead.
     */
    static StickerView currentSticker = null;
    /**
     * Thumbnails for the 25 textures; onClick maps each id to the matching index of
     * setBackgroundTexture.
     */
    ImageView bgImage1, bgImage2, bgImage3, bgImage4, bgImage5, bgImage6, bgImage7, bgImage8, bgImage9, bgImage10, bgImage11, bgImage12, bgImage13, bgImage14, bgImage15, bgImage16, bgImage17, bgImage18, bgImage19, bgImage20, bgImage21, bgImage22, bgImage23, bgImage24, bgImage25;

    int screenHeight = 0;
    int screenWidth = 0;

    /**
     * Toggles erase mode on the selected layer. Turning it on also closes the opacity panel and
     * the background panel. The opacity panel is made INVISIBLE rather than GONE, so its space is
     * kept. Turning erase mode off leaves the panels as they are.
     */
    private void toggleEraser() {
        if (currentSticker == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.selectim), Toast.LENGTH_SHORT).show();
        } else {
            if (currentSticker.isEraseEnabled()) {
                setEraserMode(false);
            } else {
                setEraserMode(true);
                seekbarLayout.setVisibility(View.INVISIBLE);
                seekbarVisible = true;
                bgLayout.setVisibility(View.GONE);
                bgLayoutVisible = true;
            }
        }
    }

    /**
     * Loads drawable bN for N from 1 to 25, scales it with fitBitmap and shows it in imageView as
     * the background. An index outside that range leaves sourceBitmap as it was and fits and shows
     * that instead. fitBitmap reads imageLayout's size, which is 0 before the first layout pass,
     * and createScaledBitmap throws for a zero width or height.
     */
    private void setBackgroundTexture(int i) {
        if (i == 1) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b1);
        } else if (i == 2) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b2);
        } else if (i == 3) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b3);
        } else if (i == 4) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b4);
        } else if (i == 5) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b5);
        } else if (i == 6) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b6);
        } else if (i == 7) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b7);
        } else if (i == 8) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b8);
        } else if (i == 9) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b9);
        } else if (i == 10) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b10);
        } else if (i == 11) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b11);
        } else if (i == 12) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b12);
        } else if (i == 13) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b13);
        } else if (i == 14) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b14);
        } else if (i == 15) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b15);
        } else if (i == 16) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b16);
        } else if (i == 17) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b17);
        } else if (i == 18) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b18);
        } else if (i == 19) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b19);
        } else if (i == 20) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b20);
        } else if (i == 21) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b21);
        } else if (i == 22) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b22);
        } else if (i == 23) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b23);
        } else if (i == 24) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b24);
        } else if (i == 25) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b25);
        }
        sourceBitmap = fitBitmap(sourceBitmap);
        imageView.setImageBitmap(sourceBitmap);
    }

    /**
     * Makes UCrop save its result as JPEG.
     */
    private UCrop applyCropOptions(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        return uCrop.withOptions(options);
    }

    /**
     * Keeps the picked image's own aspect ratio and caps the result at 1440 pixels per side, so a
     * 4000x3000 photo comes back no larger than 1440x1080.
     */
    private UCrop applyCropSize(@NonNull UCrop uCrop) {
        return uCrop.useSourceImageAspectRatio().withMaxResultSize(1440,1440);
    }

    /**
     * Logs the throwable UCrop attached to a failed crop result; it runs only when
     * onActivityResult sees UCrop.RESULT_ERROR.
     */
    private void logCropError(Intent data) {
        final Throwable cropError = UCrop.getError(data);
        Log.i("Photos to Collage", cropError.getMessage());
    }

    /**
     * Reads the cropped file back from the URI UCrop returns. A failed read shows the check_import
     * toast and changes nothing on screen. In the replace path the bitmap goes to imageView
     * without passing through fitBitmap.
     */
    private void handleCropResult(@NonNull Intent data) {
        imageUri = UCrop.getOutput(data);
        try {
            sourceBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
        } catch (IOException e) {
            e.printStackTrace();
            sourceBitmap = null;
        }

        if (sourceBitmap == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_import), Toast.LENGTH_SHORT).show();
            return;
        }

        // replace the main image, or add the picked image as a new blended layer
        if(replaceImage){
            imageView.setImageBitmap(sourceBitmap);
            seekbarLayout.setVisibility(View.GONE);
            seekbarVisible = true;
            bgLayout.setVisibility(View.GONE);
            bgLayoutVisible = true;
        }else {
            addStickerLayer(sourceBitmap);
        }

    }

    /**
     * Binds every view, fixes the slider ranges and registers this activity as click and slider
     * listener. It must run before addStickerLayer, which uses blurSeekBar and imageLayout. The
     * eraser slider gets a range here but no listener.
     */
    private void findViews() {
        adsLayout = findViewById(R.id.rel_adslayout);
        bannerLayout = findViewById(R.id.banner_ads_ll);

        backButton = findViewById(R.id.iv_back);

        bgOption = findViewById(R.id.ll_bg);
        galCamOption = findViewById(R.id.ll_gal_cam);
        opacityOption = findViewById(R.id.ll_opacity);
        eraserOption = findViewById(R.id.ll_eraser);
        resetOption = findViewById(R.id.ll_reset);

        imageView = findViewById(R.id.iv_image);

        doneButton = findViewById(R.id.bt_done);
        deleteButton = findViewById(R.id.bt_delete);
        undoButton = findViewById(R.id.bt_undo);
        redoButton = findViewById(R.id.btn_redo);
        colorButton = findViewById(R.id.iv_color);

        cameraButton = findViewById(R.id.iv_camera);
        galleryButton = findViewById(R.id.iv_gallery);

        mainLayout = findViewById(R.id.rl_main);
        imageLayout = findViewById(R.id.rl_image);
        bgLayout = findViewById(R.id.rl_bg);
        seekbarLayout = findViewById(R.id.rl_seekbar);

        bgImage1 = findViewById(R.id.iv_bgImage1);
        bgImage2 = findViewById(R.id.iv_bgImage2);
        bgImage3 = findViewById(R.id.iv_bgImage3);
        bgImage4 = findViewById(R.id.iv_bgImage4);
        bgImage5 = findViewById(R.id.iv_bgImage5);
        bgImage6 = findViewById(R.id.iv_bgImage6);
        bgImage7 = findViewById(R.id.iv_bgImage7);
        bgImage8 = findViewById(R.id.iv_bgImage8);
        bgImage9 = findViewById(R.id.iv_bgImage9);
        bgImage10 = findViewById(R.id.iv_bgImage10);
        bgImage11 = findViewById(R.id.iv_bgImage11);
        bgImage12 = findViewById(R.id.iv_bgImage12);
        bgImage13 = findViewById(R.id.iv_bgImage13);
        bgImage14 = findViewById(R.id.iv_bgImage14);
        bgImage15 = findViewById(R.id.iv_bgImage15);
        bgImage16 = findViewById(R.id.iv_bgImage16);
        bgImage17 = findViewById(R.id.iv_bgImage17);
        bgImage18 = findViewById(R.id.iv_bgImage18);
        bgImage19 = findViewById(R.id.iv_bgImage19);
        bgImage20 = findViewById(R.id.iv_bgImage20);
        bgImage21 = findViewById(R.id.iv_bgImage21);
        bgImage22 = findViewById(R.id.iv_bgImage22);
        bgImage23 = findViewById(R.id.iv_bgImage23);
        bgImage24 = findViewById(R.id.iv_bgImage24);
        bgImage25 = findViewById(R.id.iv_bgImage25);

        eraserLayout = findViewById(R.id.rl_eraser);
        eraserSeekBar = findViewById(R.id.seekbar_eraser);

        imageSeekBar = findViewById(R.id.seekbar_image);
        blurSeekBar = findViewById(R.id.seekbar_blurbg);

        bgButton = findViewById(R.id.iv_bg);
        galCamButton = findViewById(R.id.iv_gal_cam);
        opacityButton = findViewById(R.id.iv_opacity);
        eraserButton = findViewById(R.id.iv_eraser);
        resetButton = findViewById(R.id.iv_reset);

        bgLabel = findViewById(R.id.tv_bg);
        galCamLabel = findViewById(R.id.tv_gal_cam);
        opacityLabel = findViewById(R.id.tv_opacity);
        eraserLabel = findViewById(R.id.tv_eraser);
        resetLabel = findViewById(R.id.tv_reset);

        // Eraser slider range is 0 to 30, starting at 18.
        eraserSeekBar.setMax(30);
        eraserSeekBar.setProgress(18);

        // The opacity slider is inverted: onProgressChanged sets alpha to 255 minus progress, so
        // this start of 125 means alpha 130, and dragging fully right to 255 makes the layer
        // invisible. The listener is attached further down, so this setProgress fires no callback.
        imageSeekBar.setMax(255);
        imageSeekBar.setProgress(255 - 130);

        // Placeholder range for the blur slider; addStickerLayer replaces max and progress with
        // values derived from the image size.
        blurSeekBar.setMax(300);
        blurSeekBar.setProgress(blurRadius);

        backButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);

        eraserOption.setOnClickListener(this);
        galCamOption.setOnClickListener(this);

        bgOption.setOnClickListener(this);
        opacityOption.setOnClickListener(this);

        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        bgImage1.setOnClickListener(this);
        bgImage2.setOnClickListener(this);
        bgImage3.setOnClickListener(this);
        bgImage4.setOnClickListener(this);
        bgImage5.setOnClickListener(this);
        bgImage6.setOnClickListener(this);
        bgImage7.setOnClickListener(this);
        bgImage8.setOnClickListener(this);
        bgImage9.setOnClickListener(this);
        bgImage10.setOnClickListener(this);
        bgImage11.setOnClickListener(this);
        bgImage12.setOnClickListener(this);
        bgImage13.setOnClickListener(this);
        bgImage14.setOnClickListener(this);
        bgImage15.setOnClickListener(this);
        bgImage16.setOnClickListener(this);
        bgImage17.setOnClickListener(this);
        bgImage18.setOnClickListener(this);
        bgImage19.setOnClickListener(this);
        bgImage20.setOnClickListener(this);
        bgImage21.setOnClickListener(this);
        bgImage22.setOnClickListener(this);
        bgImage23.setOnClickListener(this);
        bgImage24.setOnClickListener(this);
        bgImage25.setOnClickListener(this);
        resetOption.setOnClickListener(this);

        // Only the opacity and blur sliders report to onProgressChanged.
        imageSeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);

    }

    private MaxAdView adView;

    /**
     * Builds a banner for AdConfig.bannerAdUnitId with the height of the _50sdp dimension. A
     * loaded ad replaces bannerLayout's contents and shows adsLayout. A failed load hides
     * adsLayout.
     */
    private void loadBannerAd() {
        adView = new MaxAdView(AdConfig.bannerAdUnitId, this );
        int heightPx = getResources().getDimensionPixelSize( R.dimen._50sdp);
        adView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, heightPx ) );
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                bannerLayout.removeAllViews();
                bannerLayout.addView(adView);
                bannerLayout.invalidate();
                adsLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                adsLayout.setVisibility(View.GONE);
            }
            // The remaining callbacks are required by the listener interface and do nothing.
            @Override public void onAdDisplayFailed(final MaxAd ad, final MaxError error) { }
            @Override public void onAdDisplayed(final MaxAd ad) { }
            @Override public void onAdHidden(final MaxAd ad) { }
            @Override public void onAdClicked(final MaxAd ad) { }
            @Override public void onAdExpanded(final MaxAd ad) { }
            @Override public void onAdCollapsed(final MaxAd ad) { }
        });
        adView.loadAd();
    }


    /**
     * Crops only the first picked file. The output always goes to CropImage.jpg in the cache
     * directory, so each crop overwrites the last. uCrop.start launches the crop screen, whose
     * result comes back to onActivityResult under UCrop.REQUEST_CROP.
     */
    private void cropPickedImages(List<File> images) {
        File croppedOutput = new File(getCacheDir(), "CropImage.jpg");
        Uri out=Uri.fromFile(croppedOutput);
        UCrop uCrop = UCrop.of(Uri.fromFile(images.get(0)), out);
        uCrop = applyCropSize(uCrop);
        uCrop = applyCropOptions(uCrop);
        uCrop.start(this);
    }


    /**
     * Closes the eraser and both panels, then offers camera or gallery. Both choices clear
     * replaceImage, so the cropped result is added as a new layer rather than replacing the
     * background.
     */
    private void showImageSourceDialog() {
        setEraserMode(false);
        seekbarLayout.setVisibility(View.GONE);
        seekbarVisible = true;
        bgLayout.setVisibility(View.GONE);
        bgLayoutVisible = true;
        final android.app.Dialog dialog = new android.app.Dialog(BlendAct.this, R.style.UploadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.open_glry_dlg);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        LinearLayout camera = dialog.findViewById(R.id.ll_cam);
        LinearLayout gallery = dialog.findViewById(R.id.ll_gal);

        camera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                replaceImage = false;
                // The type 0 passed here is handed back to ImagePickCallback, which ignores it.
                EasyImage.openCamera(BlendAct.this, 0);
                dialog.dismiss();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                replaceImage = false;
                EasyImage.openGallery(BlendAct.this, 0);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Asks for confirmation before clearing the canvas; No only closes the dialog.
     */
    private void showResetDialog() {
        final android.app.Dialog dialog = new android.app.Dialog(BlendAct.this, R.style.UploadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.new_reset_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        CardView no = dialog.findViewById(R.id.cv_no);
        CardView yes = dialog.findViewById(R.id.cv_yes);
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                seekbarLayout.setVisibility(View.GONE);
                seekbarVisible = true;
                bgLayout.setVisibility(View.GONE);
                bgLayoutVisible = true;
                setEraserMode(false);
                deleteButton.setVisibility(View.GONE);
                // Removing every child of imageLayout drops all layer containers at once, and
                // clearing imageView drops the texture or photo background.
                imageLayout.removeAllViews();
                imageView.setImageBitmap(null);
                // A reset leaves neither colour nor texture. With currentSticker cleared, opacity
                // and eraser ask for a selection again.
                mainLayout.setBackgroundColor(Color.TRANSPARENT);
                currentSticker = null;
            }
        });
        dialog.show();
    }

    /**
     * Scales a bitmap to fill imageLayout along one side while keeping its aspect ratio.
     * createScaledBitmap without filtering samples nearest pixels, and the float sizes are
     * truncated to int.
     */
    Bitmap fitBitmap(final Bitmap toFitBitmap) {

        float newWidth;
        float newHeight;

        float parentWidth = (float) imageLayout.getWidth();
        float parentHeight = (float) imageLayout.getHeight();

        AdConfig.isNetworkConnected(this);

        float bmWidth = (float) toFitBitmap.getWidth();
        float bmHeight = (float) toFitBitmap.getHeight();

        float bmAspectRatio = bmWidth / bmHeight;
        final float bmInverseAspectRatio = bmHeight / bmWidth;

        // scale to the parent's width unless the bitmap is taller than the parent (or very tall), then scale to its height
        if (bmWidth > parentWidth || !(bmHeight > parentHeight) && (bmAspectRatio > 0.75f || !(bmInverseAspectRatio > 1.5f))) {
            newWidth = parentWidth;
            newHeight = newWidth * bmInverseAspectRatio;
        } else {
            newHeight = parentHeight;
            newWidth = newHeight * bmAspectRatio;
        }

        return Bitmap.createScaledBitmap(toFitBitmap, (int) newWidth, (int) newHeight, false);
    }

    /**
     * Shows or hides the eraser controls and sets erase mode on the selected layer to match; with
     * no layer selected only the controls change. Hiding uses INVISIBLE, so the controls keep
     * their space in the layout.
     */
    public void setEraserMode(boolean enabled) {
        if (enabled) {
            eraserLayout.setVisibility(View.VISIBLE);
            if (currentSticker != null) {
                currentSticker.setEraseEnabled(true);
            }
        } else {
            eraserLayout.setVisibility(View.INVISIBLE);
            if (currentSticker != null) {
                currentSticker.setEraseEnabled(false);
            }
        }
    }


    // draws the bitmap through a blurred inset rectangle so that its edges fade out
    Bitmap applyBlurMask(Bitmap oriBitmap, int maskRadius) {
        // The inset rectangle is drawn in the paint's default opaque black through the blur
        // filter, producing a soft-edged alpha mask. The bitmap is then drawn with SRC_IN, which
        // keeps each source pixel scaled by the mask's alpha, so the centre stays solid and the
        // edges fade. The result has the input's size and config. On any exception the input
        // bitmap is returned unchanged.
        try {
            Bitmap resultBmp = Bitmap.createBitmap(oriBitmap.getWidth(), oriBitmap.getHeight(), oriBitmap.getConfig());

            Canvas c = new Canvas(resultBmp);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            paint.setMaskFilter(new BlurMaskFilter(maskRadius, BlurMaskFilter.Blur.NORMAL));
            Path path = new Path();
            // Rectangle corners sit maskRadius in from each edge; for a 900x600 bitmap and radius
            // 100 it spans from (100,100) to (800,500).
            path.moveTo(maskRadius, maskRadius);
            path.lineTo(c.getWidth() - maskRadius, maskRadius);
            path.lineTo(c.getWidth() - maskRadius, c.getHeight() - maskRadius);
            path.lineTo(maskRadius, c.getHeight() - maskRadius);
            path.lineTo(maskRadius, maskRadius);
            path.close();
            c.drawPath(path, paint);
            // Set only after the mask is drawn, so the mask is the destination and the bitmap is
            // the source that SRC_IN clips to it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            c.drawBitmap(oriBitmap, 0, 0, paint);
            return resultBmp;
        } catch (Exception e) {
            e.printStackTrace();
            return oriBitmap;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A successful crop is handled here; every other result, including a cancelled or failed
        // crop, goes to EasyImage.handleActivityResult. The error check is separate, so a failed
        // crop is both forwarded and logged.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            handleCropResult(data);
        } else {
                EasyImage.handleActivityResult(requestCode, resultCode, data, this, new ImagePickCallback());

        }
        if (resultCode == UCrop.RESULT_ERROR) {
            logCropError(data);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

            case R.id.bt_done:

                // The styled dialog stays up for one second while the capture waits on the
                // main-thread Handler.
                final android.app.Dialog dialog = new android.app.Dialog(BlendAct.this, R.style.UploadDialog);
                new DialogStyler().show(dialog);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        seekbarLayout.setVisibility(View.GONE);
                        seekbarVisible = true;
                        bgLayout.setVisibility(View.GONE);
                        bgLayoutVisible = true;
                        setEraserMode(false);

                        mainLayout.setDrawingCacheEnabled(true);

                        // createBitmap copies the cache before setDrawingCacheEnabled(false)
                        // discards it, so resultBitmap stays valid afterwards. The panels and
                        // eraser are closed first, and the snapshot holds whatever mainLayout
                        // draws at that moment.
                        resultBitmap = Bitmap.createBitmap(mainLayout.getDrawingCache());
                        mainLayout.setDrawingCacheEnabled(false);

                        Intent editorIntent = new Intent(BlendAct.this, EdtrAct.class);
                        BlendAct.this.startActivity(editorIntent);
                        BlendAct.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        ((KernalApp) getApplicationContext()).onScreenOpened(BlendAct.this);
                        dialog.dismiss();
                    }
                }, 1000);
                break;

            case R.id.bt_delete:
                // Empties the whole container holding the selected layer, including any sibling
                // such as the hidden and blurred pair from addStickerLayer, and removes its touch
                // listener. The empty container itself stays in imageLayout. The cast requires the
                // layer's parent to be a RelativeLayout.
                if (currentSticker != null) {

                    currentSticker.setImageBitmap(null);

                    RelativeLayout stickerParent = (RelativeLayout) currentSticker.getParent();
                    stickerParent.removeAllViews();
                    stickerParent.setOnTouchListener(null);
                    currentSticker = null;
                    deleteButton.setVisibility(View.GONE);
                    seekbarLayout.setVisibility(View.GONE);
                    seekbarVisible = true;
                    setEraserMode(false);
                }
                break;

            case R.id.iv_color:
                // The picker opens on the last confirmed colour; ColorPickListener applies the
                // choice.
                new AmbilWarnaDialog(BlendAct.this, selectedColor, new ColorPickListener()).show();
                break;

            case R.id.iv_camera:
                // replaceImage true makes handleCropResult put the cropped photo into imageView as
                // the background instead of adding a layer.
                replaceImage = true;
                EasyImage.openCamera(BlendAct.this,0);
                break;

            case R.id.iv_gallery:
                replaceImage = true;
                EasyImage.openGallery(BlendAct.this,0);
                break;

            case R.id.bt_undo:

                currentSticker.undo();

                break;

            case R.id.btn_redo:

                currentSticker.redo();


                break;

            //bottom layout

            case R.id.ll_gal_cam:
                showImageSourceDialog();
                break;

            case R.id.ll_bg:

                // The eraser is turned off whether the background panel opens or closes. Opening
                // it also closes the opacity panel.
                setEraserMode(false);
                if (bgLayoutVisible == true) {
                    bgLayout.setVisibility(View.VISIBLE);
                    bgLayoutVisible = false;
                    seekbarLayout.setVisibility(View.GONE);
                    seekbarVisible = true;
                } else {
                    bgLayout.setVisibility(View.GONE);
                    bgLayoutVisible = true;
                }
                break;

            case R.id.ll_opacity:
                // The opacity panel needs a selected layer; opening it closes the background
                // panel.
                setEraserMode(false);
                if (currentSticker == null) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.selectim), Toast.LENGTH_SHORT).show();
                } else {
                    if (seekbarVisible == true) {
                        seekbarLayout.setVisibility(View.VISIBLE);
                        seekbarVisible = false;
                        bgLayout.setVisibility(View.GONE);
                        bgLayoutVisible = true;
                    } else {
                        seekbarLayout.setVisibility(View.GONE);
                        seekbarVisible = true;
                    }
                }
                break;
            case R.id.ll_eraser:
                toggleEraser();
                break;
            case R.id.ll_reset:
                // Panels close before the dialog appears, whether or not the reset is confirmed.
                seekbarLayout.setVisibility(View.GONE);
                seekbarVisible = true;
                bgLayout.setVisibility(View.GONE);
                bgLayoutVisible = true;
                showResetDialog();
                break;

            case R.id.iv_bgImage1:
                setBackgroundTexture(1);
                break;
            case R.id.iv_bgImage2:
                setBackgroundTexture(2);
                break;
            case R.id.iv_bgImage3:
                setBackgroundTexture(3);
                break;
            case R.id.iv_bgImage4:
                setBackgroundTexture(4);
                break;
            case R.id.iv_bgImage5:
                setBackgroundTexture(5);
                break;
            case R.id.iv_bgImage6:
                setBackgroundTexture(6);
                break;
            case R.id.iv_bgImage7:
                setBackgroundTexture(7);
                break;
            case R.id.iv_bgImage8:
                setBackgroundTexture(8);
                break;
            case R.id.iv_bgImage9:
                setBackgroundTexture(9);
                break;
            case R.id.iv_bgImage10:
                setBackgroundTexture(10);
                break;
            case R.id.iv_bgImage11:
                setBackgroundTexture(11);
                break;
            case R.id.iv_bgImage12:
                setBackgroundTexture(12);
                break;
            case R.id.iv_bgImage13:
                setBackgroundTexture(13);
                break;
            case R.id.iv_bgImage14:
                setBackgroundTexture(14);
                break;
            case R.id.iv_bgImage15:
                setBackgroundTexture(15);
                break;
            case R.id.iv_bgImage16:
                setBackgroundTexture(16);
                break;
            case R.id.iv_bgImage17:
                setBackgroundTexture(17);
                break;
            case R.id.iv_bgImage18:
                setBackgroundTexture(18);
                break;
            case R.id.iv_bgImage19:
                setBackgroundTexture(19);
                break;
            case R.id.iv_bgImage20:
                setBackgroundTexture(20);
                break;
            case R.id.iv_bgImage21:
                setBackgroundTexture(21);
                break;
            case R.id.iv_bgImage22:
                setBackgroundTexture(22);
                break;
            case R.id.iv_bgImage23:
                setBackgroundTexture(23);
                break;
            case R.id.iv_bgImage24:
                setBackgroundTexture(24);
                break;
            case R.id.iv_bgImage25:
                setBackgroundTexture(25);
                break;

        }

    }

    /**
     * Receives EasyImage results from both the toolbar buttons and the source dialog. The
     * replaceImage value set before opening the picker later decides what handleCropResult does
     * with the crop.
     */
    class ImagePickCallback extends DefaultCallback {
        @Override
        public void onCanceled(EasyImage.ImageSource source, int type) {

            if (source == EasyImage.ImageSource.CAMERA) {
                // EasyImage reports the file of a photo that was being taken when the camera was
                // cancelled; it is deleted when present.
                File photoFile = EasyImage.lastlyTakenButCanceledPhoto(BlendAct.this);
                if (photoFile != null) {
                    photoFile.delete();
                }
            }
        }

        @Override
        public void onImagesPicked(@NonNull List<File> imageFile, EasyImage.ImageSource source, int type) {
            // Every pick goes through cropping before it reaches the screen.
            cropPickedImages(imageFile);
        }

        @Override
        public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            // Errors are only printed; nothing is shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * Applies a confirmed colour as mainLayout's background and drops the texture bitmap from
     * imageView. Cancelling keeps everything as it was.
     */
    class ColorPickListener implements AmbilWarnaDialog.OnAmbilWarnaListener {

        @Override
        public void onOk(AmbilWarnaDialog dialog, int color) {
            mainLayout.setBackgroundColor(color);
            // Remembered so the next picker opens on this colour.
            selectedColor = color;
            imageView.setImageBitmap(null);
            seekbarLayout.setVisibility(View.GONE);
            seekbarVisible = true;
            bgLayout.setVisibility(View.GONE);
            bgLayoutVisible = true;
        }

        @Override
        public void onCancel(AmbilWarnaDialog dialog) {

        }
    }

    /**
     * The opacity panel that the opacity option toggles; static like the other panel views.
     */
    static RelativeLayout seekbarLayout;
    static SeekBar eraserSeekBar;
    static SeekBar imageSeekBar;
    /**
     * Defaults to true. The toolbar camera and gallery buttons set it true, the source dialog sets
     * it false, and handleCropResult reads it.
     */
    boolean replaceImage = true;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_edit);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        if (getIntent().getExtras() != null) {
            imagePath = getIntent().getExtras().getString("image");
            imageUri = Uri.parse(imagePath);
            try {
                sourceBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        findViews();
        loadBannerAd();
        addStickerLayer(sourceBitmap);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setBackgroundTexture(1);
            }
        }, 1000);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar_image:
                try {
                    currentSticker.setImageAlpha(imageSeekBar.getMax() - progress);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.seekbar_blurbg:
                // Progress 0 is raised to radius 1, so the mask radius is never 0.
                if (progress == 0) {
                    try {
                        currentSticker.setImageBitmap(applyBlurMask(blurSourceBitmap,1));
                        currentSticker.setContentDescription(String.valueOf(1));

                        blurRadius = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    currentSticker.setImageBitmap(applyBlurMask(blurSourceBitmap, progress));
                    currentSticker.setContentDescription(String.valueOf(progress));

                    blurRadius = progress;
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    // adds a hidden copy of the image and a blurred, half-transparent copy on top of it
    @SuppressLint("ClickableViewAccessibility")
    public void addStickerLayer(Bitmap img) {

        try {

            // Container for the layer pair. DragTouchListener is attached to the container, and
            // the delete option later empties it as a whole.
            final RelativeLayout view = new RelativeLayout(getApplicationContext());

            final StickerView sticker = new StickerView(getApplicationContext());
            sticker.setImageBitmap(img);
            sticker.setVisibility(View.INVISIBLE);

            view.addView(sticker);

            final StickerView blur_sticker = new StickerView(getApplicationContext());

            // The listener is detached while the range and progress are reset, so setProgress does
            // not fire onProgressChanged, which would re-mask currentSticker from
            // blurSourceBitmap. It is attached again once the blurred layer is built.
            blurSeekBar.setOnSeekBarChangeListener(null);

            int imgWidth = img.getWidth();
            int imgHeight = img.getHeight();

            // Slider max is a third of the shorter side, and the starting radius is half of that,
            // using integer division. A 1200x900 image gives max 300 and radius 150; a 1000x1000
            // image gives max 333 and radius 166. The square case uses the width, which equals the
            // height.
            if (imgHeight < imgWidth) {
                blurSeekBar.setMax(imgHeight / 3);
                blurSeekBar.setProgress(imgHeight / 3 / 2);
                blurRadius = (imgHeight / 3) / 2;

            } else if (imgWidth < imgHeight) {
                blurSeekBar.setMax(imgWidth / 3);
                blurSeekBar.setProgress(imgWidth / 3 / 2);
                blurRadius = (imgWidth / 3) / 2;

            } else {
                blurSeekBar.setMax(imgWidth / 3);
                blurSeekBar.setProgress(imgWidth / 3 / 2);
                blurRadius = (imgWidth / 3) / 2;

            }

            blur_sticker.setImageBitmap(applyBlurMask(img, blurRadius));
            blur_sticker.setContentDescription(String.valueOf(blurRadius));
            // Alpha 125 out of 255, about 49 percent; the opacity slider changes alpha only on
            // currentSticker.
            blur_sticker.setImageAlpha(125);
            view.addView(blur_sticker);

            blurSeekBar.setOnSeekBarChangeListener(this);
            view.setOnTouchListener(new DragTouchListener());


            // Each call appends a new container, so later layers draw above earlier ones. Any
            // exception before this line, such as from a null image, is printed and leaves
            // imageLayout without the new layer.
            imageLayout.addView(view);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
