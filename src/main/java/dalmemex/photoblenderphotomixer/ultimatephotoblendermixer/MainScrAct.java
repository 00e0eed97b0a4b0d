/*
 * Runs the home screen. It shows a splash once per process, asks for GDPR consent, then storage
 * and camera permission, and lets the user pick a photo from the gallery or camera. A picked file
 * reaches PickerCallback through EasyImage and goes into a uCrop session. The crop result comes
 * back in onActivityResult, is read into a bitmap and, after a one-second progress dialog, is
 * passed as a URI string to BlendAct. Back presses hide the splash and, with an empty fragment
 * back stack, open an exit dialog whose MREC ad loads only after the AppLovin SDK finishes
 * initializing. onCreate also starts an in-app update check and reapplies the saved language.
 */
package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl.AdConfig;
import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl.AppLanguagePrefs;
import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl.DialogStyler;
import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl.GdprConsentPrefs;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import pl.aprilapps.easyimage.DefaultCallback;
import pl.aprilapps.easyimage.EasyImage;

/**
 * Acts as the click handler for its own tiles; initViews registers it on all six of them.
 */
public class MainScrAct extends BaseActivity implements View.OnClickListener {
    RelativeLayout cvRate, cvMore, cvShare, rlGallery, rlCamera, cvCreation;
    /**
     * Both this and bitmap are set only by handleCropResult, from the latest crop output.
     */
    Uri imageUri;
    Bitmap bitmap;
    /**
     * Kept so loadMrecAd can destroy the previous MREC before building a new one, since every
     * opening of the exit dialog loads another.
     */
    MaxAdView mrecAd;
    RelativeLayout splashLayout;
    /**
     * Null unless animateSplash ran in this instance; onBackPressed uses it to cancel the
     * countdown.
     */
    CountDownTimer splashTimer;
    AppUpdateManager updateManager;
    AppLanguagePrefs languagePrefs;

    /**
     * Only the first picked file is cropped, so list must not be empty. The output always goes to
     * CropImage.jpg in the cache dir, so each crop overwrites the last one.
     */
    private void startCropping(List<File> list) {
        File destinationFile = new File(getCacheDir(), "CropImage.jpg");
        // limitCropSize is applied first and applyJpegFormat wraps the result; start launches
        // uCrop with UCrop.REQUEST_CROP, the code onActivityResult checks for.
        applyJpegFormat(limitCropSize(UCrop.of(Uri.fromFile(list.get(0)), Uri.fromFile(destinationFile))))
                .start(this);
    }

    /**
     * Opens the store page only when AdConfig reports a connection, otherwise shows a toast. The
     * exit dialog's Rate now button uses this path, while the cv_rate tile opens the same page
     * with no network check.
     */
    private void rateApp() {
        if (AdConfig.isNetworkConnected(this)) {
            String str = "https://play.google.com/store/apps/details?id=" + getPackageName();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
            return;
        }
        Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
    }

    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The package name is appended straight after AdConfig.shareText with no separator.
        shareIntent.putExtra(Intent.EXTRA_TEXT, AdConfig.shareText + getPackageName());
        startActivity(Intent.createChooser(shareIntent, "Sharing Option"));
    }

    /**
     * The dialog is not cancelable, so one button must be chosen. Only Agree writes through
     * GdprConsentPrefs.setConsentGranted. Disagree opens the policy page and stores nothing.
     */
    private void showConsentDialog() {
        new AlertDialog.Builder(this)
                .setTitle("GDPR Consent")
                .setMessage("We need your consent to process your data. Do you agree to our terms?")
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Once stored, onCreate's isConsentGranted check keeps this dialog from
                        // showing on later launches.
                        GdprConsentPrefs.setConsentGranted(MainScrAct.this, true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/privacy-policy"));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Each call replaces the previous MREC: the old view is destroyed, then a new 300x250 dp view
     * is added to the given container and loaded. The progress layout is hidden on either outcome,
     * and the container is shown only on success.
     */
    private void loadMrecAd(LinearLayout adContainerLayout, LinearLayout progressLayout, MainScrAct activity) {
        if (mrecAd != null) {
            mrecAd.destroy();
        }
        mrecAd = new MaxAdView(AdConfig.mrecAdUnitId, MaxAdFormat.MREC, this);
        // Converts the fixed MREC size to pixels; at density 2.0, 300x250 dp becomes 600x500 px.
        int widthPx = AppLovinSdkUtils.dpToPx(this, 300);
        int heightPx = AppLovinSdkUtils.dpToPx(this, 250);
        mrecAd.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
        mrecAd.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                progressLayout.setVisibility(View.GONE);
                adContainerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                adContainerLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            }

            @Override public void onAdDisplayed(MaxAd ad) {}
            @Override public void onAdHidden(MaxAd ad) {}
            @Override public void onAdClicked(MaxAd ad) {}
            @Override public void onAdDisplayFailed(MaxAd ad, MaxError error) {}
            @Override public void onAdExpanded(MaxAd ad) {}
            @Override public void onAdCollapsed(MaxAd ad) {}
        });
        // The view is added before loadAd, and the listener above switches the container's
        // visibility when a result arrives.
        adContainerLayout.addView(mrecAd);
        mrecAd.loadAd();
    }


    /**
     * The title animation plays once, and the splash hides after 3000 ms. onTick is empty, so the
     * 1000 ms interval has no visible effect.
     */
    private void animateSplash() {
        ((TextView) findViewById(R.id.tv_title)).startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_down));

        splashTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                splashLayout.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * getApplicationContext must be a KernalApp or this cast throws ClassCastException.
     */
    private void notifyKernel() {
        ((KernalApp) getApplicationContext()).onScreenOpened(this);
    }

    private UCrop applyJpegFormat(UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        return uCrop.withOptions(options);
    }

    /**
     * Request code 11 is how onRequestPermissionsResult recognises the camera reply; nothing is
     * requested when permission is already granted.
     */
    private void requestCameraPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 11);
        }
    }

    /**
     * Only the read permission is checked, but read and write are requested together under code
     * 10.
     */
    private void requestStoragePermissions() {
        int read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (read != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
        }
    }
    /**
     * Keeps the crop frame at the photo's own ratio and scales the result so neither side exceeds
     * 1440 px; a 4000x3000 crop comes out near 1440x1080.
     */
    private UCrop limitCropSize(UCrop uCrop) {
        return uCrop.useSourceImageAspectRatio().withMaxResultSize(1440, 1440);
    }
    /**
     * Must run after setContentView, as onCreate does, or the lookups return null.
     */
    private void initViews() {
        cvCreation = findViewById(R.id.cv_creation);
        cvRate = findViewById(R.id.cv_rate);
        cvMore = findViewById(R.id.cv_more);
        cvShare = findViewById(R.id.cv_share);

        cvCreation.setOnClickListener(this);
        cvRate.setOnClickListener(this);
        cvMore.setOnClickListener(this);
        cvShare.setOnClickListener(this);

        rlGallery = findViewById(R.id.rl_gallery);
        rlCamera = findViewById(R.id.rl_camera);
        rlGallery.setOnClickListener(this);
        rlCamera.setOnClickListener(this);
    }

    private void logCropError(Intent intent) {
        Throwable cropError = UCrop.getError(intent);
        // Writes the error message carried in the crop result intent to the log.
        Log.i("Photos to Collage", cropError.getMessage());
    }

    /**
     * Reads the crop output as a full-size bitmap, then shows a styled progress dialog and starts
     * BlendAct one second later with the URI string under the extra "image". An IOException while
     * reading skips both the dialog and the launch.
     */
    private void handleCropResult(Intent intent) {
        Uri resultUri = UCrop.getOutput(intent);
        imageUri = resultUri;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            String imagePath = imageUri.toString();

            Dialog progressDialog = new Dialog(this, R.style.UploadDialog);
            new DialogStyler().show(progressDialog);

            // Created on the main thread here, so the delayed launch and the dismiss run on the UI
            // thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), BlendAct.class);
                    intent.putExtra("image", imagePath);
                    startActivity(intent);
                    notifyKernel();
                    progressDialog.dismiss();
                }
            }, 1000);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * The mediation provider is set before initialization. The MREC is requested only from the
     * init callback, so it never loads before the SDK is ready.
     */
    private void initAds(LinearLayout adContainerLayout, LinearLayout progressLayout) {
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                loadMrecAd(adContainerLayout, progressLayout, MainScrAct.this);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with uCrop's request code is treated as a crop. Everything
        // else, including a cancelled crop, goes to EasyImage.handleActivityResult with a new
        // PickerCallback.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            handleCropResult(data);
        } else {
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new PickerCallback());
        }
        // Checked apart from the branch above, so a failed crop is both forwarded to EasyImage and
        // logged.
        if (resultCode == UCrop.RESULT_ERROR) {
            logCropError(data);
        }
    }
    /**
     * A device with no app that can handle the more-apps URL gets a toast instead of a crash.
     */
    public void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AdConfig.moreAppsUrl)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * An empty code falls back to English. Only resources read after the configuration update use
     * the new locale; views that are already inflated keep their text.
     */
    public void setLocale(String languageCode) {
        if (languageCode.equals("")) {
            languageCode = "en";
        }
        Locale locale = new Locale(languageCode);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }
    @Override
    public void onBackPressed() {
        // Cancelled first so onFinish no longer runs once back is pressed; the splash is hidden
        // here instead.
        if (splashTimer != null) {
            splashTimer.cancel();
            splashLayout.setVisibility(View.GONE);
        }
        // The exit dialog is shown only when the back stack is empty. Super is never called, so back
        // alone never finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            showExitDialog();
        }
    }
    /**
     * Builds the custom exit dialog and starts an ad load for its banner slot. Close App is on
     * btnPositive and finishes the activity; Rate now is on btnNegative and goes through rateApp.
     * Cancelling the dialog only closes it.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.UploadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout_custome);
        dialog.setCancelable(true);
        dialog.show();

        TextView textTitle = dialog.findViewById(R.id.textTitle);
        TextView textDesc = dialog.findViewById(R.id.textDesc);
        LinearLayout linearAdsBanner = dialog.findViewById(R.id.linearAdsBanner);
        LinearLayout linearProgrss = dialog.findViewById(R.id.progress_native);
        TextView btnNegative = dialog.findViewById(R.id.btnNegative);
        TextView btnPositive = dialog.findViewById(R.id.btnPositive);

        // Every opening re-initializes the SDK and loads a fresh MREC into this dialog's
        // container.
        initAds(linearAdsBanner, linearProgrss);
        String appName = getResources().getString(R.string.app_name);

        textTitle.setText("Enjoying " + appName + "?");
        textDesc.setText("Tap a start on Google Play Store & help to improve app.");
        btnPositive.setText("Close App");
        btnNegative.setText("Rate now");

        btnPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rateApp();
            }
        });
    }
    /**
     * onImagesPicked hands the picked files to cropping. onCanceled deletes the file from
     * EasyImage.lastlyTakenButCanceledPhoto for CAMERA sources when one exists. onImagePickerError
     * only logs.
     */
    class PickerCallback extends DefaultCallback {
        @Override
        public void onCanceled(EasyImage.ImageSource type, int source) {
            if (type == EasyImage.ImageSource.CAMERA) {
                File photoFile = EasyImage.lastlyTakenButCanceledPhoto(MainScrAct.this);
                if (photoFile != null) {
                    photoFile.delete();
                }
            }
        }

        @Override
        public void onImagesPicked(List<File> list, EasyImage.ImageSource type, int source) {
            startCropping(list);
        }

        @Override
        public void onImagePickerError(Exception e, EasyImage.ImageSource type, int source) {
            e.printStackTrace();
        }
    }
    /**
     * Maps each tile to one action: creations opens RecentAct, rate opens the store page, more and
     * share use the helpers, and gallery and camera start EasyImage pickers whose results return
     * through onActivityResult.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.cv_creation:
                intent = new Intent(getApplicationContext(), RecentAct.class);
                startActivity(intent);
                break;

            case R.id.cv_rate:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
                break;

            case R.id.cv_more:
                openPlayStore();
                break;

            case R.id.cv_share:
                shareApp();
                break;

            case R.id.rl_gallery:
                // The 0 is handed back to PickerCallback as its source argument.
                EasyImage.openGallery(MainScrAct.this, 0);
                break;

            case R.id.rl_camera:
                EasyImage.openCamera(MainScrAct.this, 0);
                break;
        }
    }
    /**
     * Starts an asynchronous update check, then applies the saved language at once without waiting
     * for the check. Only an available update that allows the IMMEDIATE type launches the blocking
     * flow, under request code 101; onActivityResult forwards that result to EasyImage like any
     * other non-crop result.
     */
    public void checkForUpdates() {
        updateManager = AppUpdateManagerFactory.create(this);
        // Created here because the setLocale call at the end reads the saved language from it.
        languagePrefs = new AppLanguagePrefs(this);
        try {
            updateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            try {
                                updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainScrAct.this, 101);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setLocale(languagePrefs.getSavedLanguage());
    }
    /**
     * Order matters: the update check and locale run right after the content view is set, then the
     * splash, the consent dialog and the storage request follow, and initViews wires the tiles
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_man_scr);

        checkForUpdates();
        splashLayout = findViewById(R.id.rl_splash);
        // KernalApp.showSplash is cleared right after the splash is shown, so later creations in
        // this process skip it unless something sets the flag again.
        if (KernalApp.showSplash) {
            splashLayout.setVisibility(View.VISIBLE);
            KernalApp.showSplash = false;
            animateSplash();
        } else {
            splashLayout.setVisibility(View.GONE);
        }
        if (!GdprConsentPrefs.isConsentGranted(this)) {
            showConsentDialog();
        }

        try {
            // Runtime permission prompts exist only from API 23, so lower versions skip the
            // request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestStoragePermissions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
    }

    /**
     * Permission chain: result 10 (storage) granted leads to the camera request, and denied asks
     * for storage again. Result 11 (camera) denied asks for camera again. A denial asks again only
     * while the system would still show its prompt, so a permanent denial ends the chain. An empty
     * grantResults counts as denied, and any other request code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode != 10) {
            if (requestCode != 11) {
                return;
            }
            if ((grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                requestCameraPermission();
            }
        } else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestStoragePermissions();
            }
        }
    }
}
