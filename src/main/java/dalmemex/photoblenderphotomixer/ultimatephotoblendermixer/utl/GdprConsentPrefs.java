package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Consent storage standard (GDPR) choice
 */
public class GdprConsentPrefs {

  /**
   * Determine whether the consent was already approved.
   *
   * @param  context The context of the app.
   * @return Boolean value.
   */
  public static boolean isConsentGranted(Context context) {
      SharedPreferences sharedPreferences =
              context.getSharedPreferences("GDPR_Preferences", Context.MODE_PRIVATE);
      // The default is false, so a fresh install or cleared app data counts as no consent.
      return sharedPreferences.getBoolean("ConsentGranted", false);
  }

  /**
   * Used to set the consent.
   *
   * @param  context The context of the app.
   * @param  consent Whether consent was granted.
   */
  public static void setConsentGranted(Context context, boolean consent) {
      SharedPreferences sharedPreferences =
              context.getSharedPreferences("GDPR_Preferences", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putBoolean("ConsentGranted", consent);
      // apply() writes to disk asynchronously, but a read right after already sees the new value
      // in memory.
      editor.apply();
  }
}
