package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Manages loading and displaying App Open ads for the application. This class
 * implements the {@link Application.ActivityLifecycleCallbacks} to listen for
 * changes in the foreground status of the app.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

  /**
   * Reference to the last known activity, used for showing the ad when the
   * app returns from the background.
   */
  private Activity currentActivity;

  /** A global flag to ensure only one App Open ad is shown at a time. */
  private static boolean isShowingAd = false;
  /**
   * This is null until a load succeeds and again after the ad is dismissed or fails to show. isAdAvailable is only
   * this null check.
   */
  private AppOpenAd appOpenAd = null;
  private final Application mApplication;
  private AppOpenAd.AppOpenAdLoadCallback loadCallback;

  /**
   * Constructor to initialize the AppOpenManager.
   *
   * @param  application The application context.
   */
  public AppOpenManager(Application application) {
      this.mApplication = application;
      // Activity callbacks keep currentActivity pointing at the visible activity that show()
      // needs. The process lifecycle delivers ON_START when the whole app comes to the foreground.
      this.mApplication.registerActivityLifecycleCallbacks(this);
      ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  private AdRequest getAdRequest() {
      return new AdRequest.Builder().build();
  }

  /** Requests a new App Open ad if one isn't already loaded. */
  public void loadAd() {
      // An ad that is already held is kept, so at most one is cached.
      if (isAdAvailable()) {
          return;
      }

      loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
              super.onAdFailedToLoad(loadAdError);
          }

          @Override
          public void onAdLoaded(AppOpenAd ad) {
              super.onAdLoaded(appOpenAd);
              appOpenAd = ad;
          }
      };

      AdRequest request = getAdRequest();
      AppOpenAd.load(
              this.mApplication, AdConfig.appOpenAdId, request, 1, loadCallback);
  }

  /** Checks if an App Open ad is loaded and ready to be shown. */
  public boolean isAdAvailable() {
      return appOpenAd != null;
  }

  /**
   * Shows an App Open ad if one is loaded and no other full-screen ad is
   * showing.
   */
  public void showAdIfAvailable() {
      // isShowingAd is static, so the guard covers every instance of this class.
      if (!isShowingAd && isAdAvailable()) {
          Log.d("AppOpenManager", "Will show ad.");
          FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
              @Override
              public void onAdDismissedFullScreenContent() {
                  // The used ad is dropped and the next load starts, so the following foreground
                  // event has something to show.
                  appOpenAd = null;
                  isShowingAd = false;
                  loadAd();
              }

              @Override
              public void onAdFailedToShowFullScreenContent(AdError adError) {
                  // The unusable ad is dropped and a new one loaded, as after a dismissal.
                  appOpenAd = null;
                  loadAd();
              }

              @Override
              public void onAdShowedFullScreenContent() {
                  isShowingAd = true;
              }
          };

          appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);

          appOpenAd.show(currentActivity);
      }
      else {

          Log.d("AppOpenManager", "Can not show ad.");
          // When nothing can be shown, a load is started so a later onStart can use it.
          loadAd();
      }
  }

  /** LifecycleObserver methods */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
      showAdIfAvailable();
      Log.d("AppOpenManager", "onStart");
  }

  /** ActivityLifecycleCallback methods. */
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityStarted(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityStopped(Activity activity) {}

  @Override
  public void onActivityPaused(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

  @Override
  public void onActivityDestroyed(Activity activity) {
    currentActivity = null;
  }
}
