package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl.AppLanguagePrefs;
import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl.AppOpenManager;

import java.util.Locale;

/**
 * The application: holds the app-open ad manager and applies the saved language to each screen.
 */
public class KernalApp extends Application {
    /**
     * True from process start until MainScrAct shows its splash, so the splash shows once per
     * process.
     */
    static boolean showSplash = true;

    AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }

    /**
     * Runs before each screen's own setup. An empty saved language means "en", as in
     * MainScrAct.setLocale.
     */
    static void applySavedLanguage(Activity activity) {
        String languageCode = new AppLanguagePrefs(activity).getSavedLanguage();
        if (languageCode.equals("")) {
            languageCode = "en";
        }
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = new Locale(languageCode);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Called after a new screen is started: shows an app-open ad when one is loaded.
     */
    public void onScreenOpened(Activity activity) {
        appOpenManager.showAdIfAvailable();
    }
}
