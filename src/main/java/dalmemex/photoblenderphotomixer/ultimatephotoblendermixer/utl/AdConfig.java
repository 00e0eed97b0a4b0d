package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Ad unit ids, store links and the network check. The ad unit ids and the store page id are
 * placeholders.
 */
public class AdConfig {
    public static String appOpenAdId = "app-open-ad-unit-placeholder";
    public static String bannerAdUnitId = "banner-ad-unit-placeholder";
    /** The MREC ad unit of the exit dialog. */
    public static String mrecAdUnitId = "mrec-ad-unit-placeholder";
    /** The store page of the maker's other apps. */
    public static String moreAppsUrl = "https://play.google.com/store/apps/dev?id=0000000000000000000";
    /** The share text, completed by the package name into the app's store link. */
    public static String shareText = "Blend your photos with this app: https://play.google.com/store/apps/details?id=";

    /** True when a network is connected. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
