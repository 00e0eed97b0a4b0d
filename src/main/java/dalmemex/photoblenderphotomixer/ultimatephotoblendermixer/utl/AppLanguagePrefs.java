/*
 * Opens the app's private "AppLangPref" preferences once at construction and reads the saved
 * language string from them.
 */
package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the saved app language from shared preferences.
 */
public class AppLanguagePrefs {

    SharedPreferences pref;

    // shared mode code
    int PRIVATE_MODE = 0;

    Context _context;
    SharedPreferences.Editor editor;

    public AppLanguagePrefs(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences("AppLangPref",
                PRIVATE_MODE);
        editor = pref.edit();
    }
    public String getSavedLanguage() {
        // The value is stored under the key "en"; when nothing is saved, the result is an empty
        // string rather than null.
        return pref.getString("en", "");
    }
}
