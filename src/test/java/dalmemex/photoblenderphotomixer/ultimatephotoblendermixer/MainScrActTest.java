/*
 * Robolectric tests of the home screen `MainScrAct` and everything it starts: splash, consent
 * dialog, permission chain, saved language, gallery and camera into the crop screen and
 * `BlendAct`, the rate, more, share and creations tiles, the exit dialog, and the app-open ad
 * manager. `setUp` puts each test into a quiet default (splash off, consent granted, storage
 * readable), so a test changes only what it exercises. Permission prompts and other activities'
 * results are fed back through Robolectric's shadow activity. Each test therefore reads the next
 * started intent and answers it in the order the screen asks.
 */
package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl.AdConfig;
import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl.AppOpenManager;
import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl.GdprConsentPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScrActTest {
    /**
     * The test application; the launcher test asserts it is a `KernalApp`.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // `showSplash` is a static field, so it keeps its value across activities in the process.
        // Tests that want the splash set it back to true before starting the screen.
        KernalApp.showSplash = false;
        GdprConsentPrefs.setConsentGranted(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private MainScrAct start() {
        return Robolectric.buildActivity(MainScrAct.class).setup().get();
    }

    /** Answers the pending permission request as the system would, then names the next one asked. */
    private static String nextPermissionAfter(MainScrAct activity, int result) {
        // Robolectric records a permission prompt as an intent started for a result, with the
        // permission names under the platform's extra key. The reply mimics the system: it sends
        // the same names back with one result per name. A result of 0 is `PERMISSION_GRANTED` and
        // -1 is `PERMISSION_DENIED`.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Reads the first name of the latest request. If the screen asks nothing new, this returns
        // the previous request again, which is why the chain's end is checked by asserting nothing
        // more was started.
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherStartsAppAndSplashShowsOncePerProcess() {
        // Only `create()` runs here, so the splash can be checked visible, with its title
        // animating, before the screen starts and resumes.
        KernalApp.showSplash = true;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainScrAct> first = Robolectric.buildActivity(MainScrAct.class, launch).create();
        assertTrue(app instanceof KernalApp);
        View splash = first.get().findViewById(R.id.rl_splash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertNotNull(first.get().findViewById(R.id.tv_title).getAnimation());
        first.start().resume().visible();
        // After three seconds of looper time the splash must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, splash.getVisibility());

        // A second screen in the same process must open with no splash, so the first run is
        // expected to have turned the static flag off.
        assertEquals(View.GONE, start().findViewById(R.id.rl_splash).getVisibility());

        // back during the splash opens the exit dialog; dismissing it leaves the home screen bare
        KernalApp.showSplash = true;
        MainScrAct backed = start();
        backed.onBackPressed();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, backed.findViewById(R.id.rl_splash).getVisibility());
    }

    @Test
    public void consentAgreeIsStoredAndDisagreeOpensPolicyOnly() {
        // With consent cleared, starting the screen must show the consent dialog.
        GdprConsentPrefs.setConsentGranted(app, false);
        MainScrAct activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Disagreeing must open the privacy policy page as the next intent's data and leave
        // consent unset.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Uri.parse("https://docs.example/privacy-policy"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(GdprConsentPrefs.isConsentGranted(app));

        start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(GdprConsentPrefs.isConsentGranted(app));
        // Resetting clears the recorded dialog, so the null that follows proves the third start
        // showed no consent dialog once consent was stored.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void storageIsAskedThenCameraAndDenialsAskAgainUntilPermanent() {
        // With storage denied, start asks for it under request code 10.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainScrAct activity = start();
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A rationale of true stands for the system still being willing to prompt, so a denial is
        // expected to ask again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Trace: storage denied (-1) asks for storage again; storage granted (0) moves on to
        // camera under code 11; camera denied asks for camera again.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, nextPermissionAfter(activity, -1));
        assertEquals(Manifest.permission.CAMERA, nextPermissionAfter(activity, 0));
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, nextPermissionAfter(activity, -1));

        // once the system no longer shows its prompt, a denial ends the chain
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // A camera denial without rationale must start nothing further.
        nextPermissionAfter(activity, -1);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A fresh screen asks for storage first. Denying it while its rationale is false must also
        // end the chain.
        MainScrAct again = start();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        nextPermissionAfter(again, -1);
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void failedUpdateCheckLeavesTheScreenGoingWithTheSavedLanguage() {
        // Stores "fr" under the key "en" in `AppLangPref`. The test expects the screen's resources
        // to use French after start.
        app.getSharedPreferences("AppLangPref", Context.MODE_PRIVATE).edit().putString("en", "fr").commit();
        MainScrAct activity = start();
        idle();
        // The update check is expected to fail under the test runtime. The screen must still hold
        // its `updateManager` and keep running.
        assertNotNull(activity.updateManager);
        assertFalse(activity.isFinishing());
        assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void galleryPickIsCroppedAndTheCropOpensBlendAct() throws Exception {
        MainScrAct activity = start();
        // The gallery tile must ask for content with `ACTION_GET_CONTENT`. A 40x30 JPEG written to
        // the files directory is returned as the picked item.
        activity.findViewById(R.id.rl_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The pick must start uCrop with `REQUEST_CROP`. Clearing the recorded intents leaves
        // later `getNextStartedActivity` calls seeing only what comes after the crop.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // Expected crop options: JPEG output, aspect-ratio X of 0 (the -1 default tells a missing
        // extra apart), and a maximum size of 1440 by 1440.
        assertEquals("JPEG", crop.intent.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME));
        assertEquals(0f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, -1), 0);
        assertEquals(1440, crop.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        assertEquals(1440, crop.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));

        Uri cropped = Uri.fromFile(photo);
        // Returns the same file as the cropped output. A waiting dialog must show at once and
        // `BlendAct` must not start until about one second of looper time has run.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent blend = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlendAct.class.getName(), blend.getComponent().getClassName());
        // `BlendAct` must receive the cropped URI as a string under "image", and the waiting
        // dialog must be closed by then.
        assertEquals(cropped.toString(), blend.getStringExtra("image"));
        assertFalse(wait.isShowing());
    }

    @Test
    public void cancelledCameraShotIsDeletedAndCropErrorIsLogged() {
        MainScrAct activity = start();
        // The camera tile must start `ACTION_IMAGE_CAPTURE` with an output target. EasyImage
        // reports the file it created for the shot, which exists before any result arrives.
        activity.findViewById(R.id.rl_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertNotNull(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File file = pl.aprilapps.easyimage.EasyImage.lastlyTakenButCanceledPhoto(activity);
        assertTrue(file.exists());
        // Cancelling the shot must delete that file.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        assertFalse(file.exists());

        // Calls `onActivityResult` directly with a crop error. The exception's message is expected
        // in the log under the tag "Photos to Collage".
        activity.onActivityResult(UCrop.REQUEST_CROP, UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("bad crop")));
        assertTrue(ShadowLog.getLogsForTag("Photos to Collage").stream().anyMatch(l -> l.msg.equals("bad crop")));
    }

    @Test
    public void rateMoreAndShareStartTheirIntents() {
        MainScrAct activity = start();
        // The store details address for this package, which the rate tile must open.
        String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        activity.findViewById(R.id.cv_rate).performClick();
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.cv_more).performClick();
        assertEquals(AdConfig.moreAppsUrl, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.cv_share).performClick();
        // The share tile is expected to start a wrapper intent holding the real send intent under
        // `EXTRA_INTENT`. Its text is `AdConfig.shareText` followed by the package name.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AdConfig.shareText + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.cv_creation).performClick();
        assertEquals(RecentAct.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsExitDialogWhoseButtonsRateOrClose() {
        MainScrAct activity = start();
        // Back shows the exit dialog. In this setup both the ad banner and the native-ad progress
        // view must be hidden.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Enjoying Photo Blender?", ((TextView) dialog.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("Close App", ((TextView) dialog.findViewById(R.id.btnPositive)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.linearAdsBanner).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_native).getVisibility());
        // Online, the rating button opens the app's store page.
        dialog.findViewById(R.id.btnNegative).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With no active network, the same button must show the connection toast and start
        // nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        // The "Close App" button must finish the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void foregroundRunsTheAppOpenManager() throws Exception {
        // Setting up the androidx startup provider runs the app's initializers. The test expects
        // this to set up the `AppOpenManager`, so its log lines appear once the screen starts.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        ShadowLog.clear();
        start();
        idle();
        // No ad has loaded at that point, so the manager is expected to log that it cannot show
        // one, as well as logging `onStart`.
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").stream().anyMatch(l -> l.msg.equals("Can not show ad.")));
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").stream().anyMatch(l -> l.msg.equals("onStart")));

        // an ad that loads but fails to show is dropped, so the next foreground loads a new one
        AppOpenManager manager = ((KernalApp) app).appOpenManager;
        // Reflection reaches the private load callback to deliver a fake loaded ad. The fake keeps
        // the content callback it is given and reports a show failure as soon as `show` is called.
        Field callback = AppOpenManager.class.getDeclaredField("loadCallback");
        callback.setAccessible(true);
        ((AppOpenAd.AppOpenAdLoadCallback) callback.get(manager)).onAdLoaded(new AppOpenAd() {
            FullScreenContentCallback events;
            @Override public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                events = callback;
            }
            @Override public void show(Activity activity) {
                events.onAdFailedToShowFullScreenContent(new AdError());
            }
        });
        // Showing the fake triggers its failure callback. The manager must then drop the ad, so
        // `isAdAvailable` turns false.
        manager.showAdIfAvailable();
        assertFalse(manager.isAdAvailable());
    }
}
