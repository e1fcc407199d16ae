/*
 * Hosts an in-app purchase screen and the app's shared ad plumbing. On create it hides the system
 * bars, measures the usable screen into APPDATA statics and derives a centering offset for a
 * 320x480 layout. It then observes three billing LiveData flows from the repository and turns the
 * end of each flow into a Status for onInAppBillingFinished. That method runs a small state
 * machine over m_isBusy, m_isSetupDone and m_isAuthDone: setup leads to SK_startAuth, startAuth
 * reads SKU details and purchase state, and success maps owned SKUs to m_app.m_LicenseNo.
 * Purchases start from the store dialog's WebView when a link mentions "item". Static helpers
 * build and reuse one banner AdView and one interstitial shared by every instance.
 */
package unbalance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.ads.mediation.nend.NendAdapter;
import com.google.ads.mediation.nend.NendExtrasBundleBuilder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Locale;

public class InAppActivity extends FragmentActivity {

  static final String TAG = "InAppBillingActivity";
  static final boolean USE_DEBUG  = false;
  static final boolean WIDE       = true;

  /**
   * Set from getAdSize each time a banner is built or fetched, then applied to the new AdView.
   */
  static AdSize ad_size;
  /**
   * Counts started instances across all activities of this class; onStart and onStop keep it
   * balanced.
   */
  static int m_activeCnt = 0;
  /**
   * Single banner view reused by getAdView; it is moved between parents rather than recreated.
   */
  static AdView m_ad_view = null;
  /**
   * Holds a loaded interstitial until InterAdShow consumes it; null means nothing is ready to
   * show.
   */
  static InterstitialAd m_inter_ad = null;

  /**
   * Pixel insets used as banner margins; all zero until getSafeInsets fills them.
   */
  private static class MyInsets {
    int top = 0;
    int bottom = 0;
    int left = 0;
    int right = 0;
  }

  /**
   * Shared and mutated in place by getSafeInsets, so every caller sees the latest values.
   */
  static MyInsets my_insets = new MyInsets();

//--------------------------------------------------------------------------------------------
  public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

  /**
   * Outcome passed into onInAppBillingFinished; the SKU-details flow reuses SetupSuccess and
   * SetupFail.
   */
  enum Status {
    None,
    SetupSuccess,
    SetupFail,
    AuthSuccess,
    AuthFail,
    PurchaseSuccess,
    PurchaseFail,
  }

  public int GetScaleVal(int v) {
    return Lib.GetScaleVal(v);
  }

  float m_cx    = 0;
  float m_cy    = 0;
  /**
   * Drives both the system UI flags and whether getScreenSize reserves a status bar height.
   */
  boolean m_use_full_screen = true;

  APPDATA m_app = null;
  /**
   * Passed to InAppWindow when the store dialog is created.
   */
  int request_license = -1;

  // Ad start/stop is shared by all activities: only the first start and the last stop count
  @Override
  protected void onStart() {
    super.onStart();
    if (m_activeCnt++ == 0) {
      tesou.get().AmazonAdStart(this);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Pre-decrement means only the step from 1 to 0 stops ads.
    if (--m_activeCnt == 0) {
      tesou.get().AmazonAdStop();
    }
  }

  /**
   * A license number of 10 or more unlocks every menu; otherwise the current menu data decides for
   * this license number.
   */
  boolean isMenuLicenceOK() {
    APPDATA app = (APPDATA) getApplication();
    if (app.m_LicenseNo >= 10) {
      return true;
    }
    if (app.m_current_menu_data.isLicence(this, app.m_LicenseNo)) {
      return true;
    }
    return false;
  }

  @SuppressLint("NewApi")
  public void getScreenSize(Activity act) {
    Display disp = act.getWindowManager().getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    disp.getMetrics(metrics);

    //----ステータスバーの高さ---------------------
    float density = act.getResources().getDisplayMetrics().density;
    // Fallback estimate of 25 dp, e.g. density 3.0 gives 75 px; it is kept only when not full
    // screen and below API 30.
    int status_bar_height = (int) Math.ceil(density * 25); // ステタータスバー高さ
    if (m_use_full_screen == true) status_bar_height = 0;

      if (Build.VERSION.SDK_INT >= 19) { // KitKat 4.4
        // On API 30 and later the estimate is replaced by the real top system-bar inset, even in
        // full-screen mode.
        if (Build.VERSION.SDK_INT >= 30) { // android 11 から対応
          WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
          status_bar_height = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars()).top;
          APPDATA.m_Display_Width =  windowMetrics.getBounds().width();
          APPDATA.m_Display_Height = (windowMetrics.getBounds().height()-status_bar_height);
        }
        else {
          Point winSize = new Point();
          // getRealSize includes the areas under the system bars, so the whole panel is measured.
          disp.getRealSize(winSize);
          APPDATA.m_Display_Width = winSize.x;
          APPDATA.m_Display_Height = winSize.y - status_bar_height;
        }
      } else {
        APPDATA.m_Display_Width = disp.getWidth();
        APPDATA.m_Display_Height = disp.getHeight() - status_bar_height;
      }

      Lib.Trace("W = " + APPDATA.m_Display_Width + " H = " + APPDATA.m_Display_Height);

      // Scale is the smaller of width/320 and usable height/480, e.g. 1080x2340 with no status bar
      // gives min(3.375, 4.875) = 3.375.
      APPDATA.m_scaledDensity = APPDATA.m_Display_Width / 320f;
      // The ratio uses m_Display_Height, the height left below the status bar, so the scaled
      // 480 units fit it.
      float scaledDensityHeight = APPDATA.m_Display_Height / 480f;

      if (APPDATA.m_scaledDensity > scaledDensityHeight) APPDATA.m_scaledDensity = scaledDensityHeight;
  }


  @SuppressLint("NewApi")
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    m_app = (APPDATA) this.getApplication();
    // Must run before any content is set, which is why it follows super.onCreate directly.
    requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトル領域非表示
    // Immersive sticky keeps the bars hidden and lets a swipe show them briefly; the same flags
    // are set again in onWindowFocusChanged because the system can clear them.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      View decorView = getWindow().getDecorView();
      if (m_use_full_screen == true) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
      } else {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
      }
    } else {
      if (m_use_full_screen == true) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // フルスクリーン表示
      }
    }



      int layoutId = getIntent().getIntExtra("layout", 0);

      // Measures before computing m_cx and m_cy, which depend on the fresh APPDATA sizes.
      getScreenSize(this);
      // Horizontal offset that centers the scaled 320-unit design width; m_cy does the same for
      // the 480-unit height.
      m_cx = (APPDATA.m_Display_Width - Lib.GetScaleVal(320)) / 2;
      m_cy = (APPDATA.m_Display_Height - Lib.GetScaleVal(480)) / 2;

      Lib.TRACE(""+Locale.JAPAN);
      Lib.TRACE(getResources().getConfiguration().locale+"");
      Lib.TRACE(Locale.getDefault()+"");

    m_tdr = ((TrivialDriveApplication) getApplication()).appContainer.trivialDriveRepository;
    // Listen to the LifecycleOwner events in the BillingLifecycleObserver
    getLifecycle().addObserver(m_tdr.getBillingLifecycleObserver());
    // LiveData delivers its current value on observe; the changed check keeps that first delivery
    // from reporting a status unless the flag actually flips.
    m_tdr.billingDataSource().getSetupFlowInProcess().observe(this, (flowInProcess) -> {
      TRACE("isSetupFlowInProcess=%s", flowInProcess);
      boolean changed = m_flowInProcess.isSetup != flowInProcess;
      m_flowInProcess.isSetup = flowInProcess;

      // Only the step from in process to finished reports; a flow that starts does nothing here.
      if (changed == true)
      if (flowInProcess == false) {
          // Setup ends in SetupFail if the data source kept an error message, otherwise in
          // SetupSuccess, which leads on to authorization.
          Status status = (m_tdr.billingDataSource().getSetupErrorMessage() != null) ?
              Status.SetupFail : Status.SetupSuccess;
        onInAppBillingFinished(status);
      }
    });
    m_tdr.billingDataSource().getSkuDetailsFlowInProcess().observe(this, (flowInProcess) -> {
      TRACE("isSkuDetailsFlowInProcess=%s", flowInProcess);
      boolean changed = m_flowInProcess.isSkuDetails != flowInProcess;
      m_flowInProcess.isSkuDetails = flowInProcess;

      if (changed == true)
      if (flowInProcess == false) {
          // SKU-detail loading is reported with the setup statuses, so a success here also
          // restarts authorization via SK_startAuth.
          Status status = (m_tdr.billingDataSource().getSkuDetailsErrorMessage() != null) ?
                  Status.SetupFail : Status.SetupSuccess;
          onInAppBillingFinished(status);
        }
    });
    m_tdr.billingDataSource().getBillingFlowInProcess().observe(this, (flowInProcess) -> {
      TRACE("isBillingFlowInProcess=%s", flowInProcess);
      boolean changed = m_flowInProcess.isBilling != flowInProcess;
      m_flowInProcess.isBilling = flowInProcess;

      if (changed == true)
        if (flowInProcess == false) {
          // A purchase flow's end is judged by the purchase error message; when not busy, success
          // makes onInAppBillingFinished refresh purchases and recompute the license.
          Status status = (m_tdr.billingDataSource().getPurchaseErrorMessage() != null) ?
                  Status.PurchaseFail : Status.PurchaseSuccess;
          onInAppBillingFinished(status);
        }
    });

  }

  /**
   * Reapplies the system UI flags whenever focus changes, since dialogs or the system can bring
   * the bars back.
   */
  @SuppressLint("NewApi")
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      View decorView = getWindow().getDecorView();
      if (m_use_full_screen == true) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
      } else {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // ナビゲーションバーを隠す
      }
    } else {
      if (m_use_full_screen == true) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // フルスクリーン表示
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Remeasures on each resume so size changes made while paused update the layout offsets.
    getScreenSize(this);
    m_cx = (APPDATA.m_Display_Width - Lib.GetScaleVal(320)) / 2;
    m_cy = (APPDATA.m_Display_Height - Lib.GetScaleVal(480)) / 2;
    // Closes any open store dialog so it is rebuilt with the current license state next time.
    updateUi();
  }

    /**
     * Traces the message and hands it to alert; alert2 is the variant that builds and shows an
     * AlertDialog.
     */
    void complain(String message) {
      Lib.TRACE("**** InAppPurchase Error: " + message);
      alert("Error: " + message);
    }

    void alert2(String message) {
      AlertDialog.Builder bld = new AlertDialog.Builder(this);
      bld.setMessage(message);
      bld.setNeutralButton("OK", null);
      Lib.TRACE("Showing alert dialog: " + message);
      bld.create().show();
    }


  TrivialDriveRepository m_tdr = null;
  FlowInProcess m_flowInProcess = new FlowInProcess();
  /**
   * Mirrors the three billing LiveData flags so each observer can detect a real change.
   */
  class FlowInProcess {
      boolean isSetup = false;
      boolean isSkuDetails = false;
      boolean isBilling = false;
      /**
       * True while any of setup, SKU-detail loading or a purchase is running.
       */
      boolean isBusy() {
        boolean r = isSetup || isSkuDetails || isBilling;
        TRACE("FlowInProcess.isBusy: isSetup=%s isSkuDetails=%s isBilling=%s", isSetup, isSkuDetails, isBilling);
        return r;
      }
  };

  public void updateUi() {
    Lib.TRACE("InAppActivity updateUi ");

      if (m_dialog != null) {
          m_dialog.dismiss();
          m_dialog = null;
          // removeDialog drops the managed dialog's cache, so the next showDialog calls
          // onCreateDialog again and builds a fresh InAppWindow.
          removeDialog(INAPP_DIALOG_ID);
      }
  }

//------------------------------------------------

  Dialog m_dialog = null;

  static final int INAPP_DIALOG_ID = 8989;

  /**
   * Opens the managed store dialog; creation goes through onCreateDialog.
   */
  View.OnClickListener inapp_listner = new View.OnClickListener() {
      public void onClick(View v) {
          showDialog(INAPP_DIALOG_ID);
      }
  };


  /**
   * Intercepts links clicked on the store page inside the dialog's WebView.
   */
  public class client extends WebViewClient {
      client() {
      }

      @Override
      public boolean shouldOverrideUrlLoading ( WebView webView, String url ){
        Lib.TRACE("url = "+url);
        // Checked before "restore", so a URL containing both starts a purchase.
        if (url.contains("item")) {
            // the host part of the URL is the SKU to buy
            Uri uri = Uri.parse(url);
            String nameCode = uri.getHost();
            m_tdr.buySku(InAppActivity.this, nameCode);
          return true;
        } else if (url.contains("restore")) {
            return true;
        }
          // Any other URL keeps the WebView's default handling.
          return super.shouldOverrideUrlLoading( webView, url );
      }

      @Override
      public void onPageFinished(WebView webView, String url) {
      }
  }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if(id == INAPP_DIALOG_ID) {
            // Kept in m_dialog so that updateUi can dismiss it.
            m_dialog = new Dialog(this);
            InAppWindow window = new InAppWindow(this, (APPDATA)getApplication(), request_license, new client(), m_dialog, INAPP_DIALOG_ID);
            m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent background and no title let InAppWindow fill the dialog; touches
            // outside do not cancel it.
            m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            m_dialog.setCanceledOnTouchOutside(false);
            m_dialog.setContentView(window);
            dialog = m_dialog;
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Attaches a close handler to the view with id 200 and removes the managed dialog on dismiss
     * so it is rebuilt; it casts that view to ImageButton without a null check.
     */
    protected void onPrepareDialog___(int id, Dialog dialog) {
        if(id == INAPP_DIALOG_ID) {
            ImageButton btn = (ImageButton)dialog.findViewById(200);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Lib.TRACE("CLOSE BTN");
                    dismissDialog(INAPP_DIALOG_ID);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Lib.TRACE("閉じる");
                    removeDialog(INAPP_DIALOG_ID);
                }
            });
        }
        super.onPrepareDialog(id, dialog);
    }


  /**
   * Asks the nend mediation adapter for a video interstitial through network extras.
   */
  static AdRequest createInterAdRequest() {
    NendExtrasBundleBuilder builder = new NendExtrasBundleBuilder();
    builder.setInterstitialType(NendAdapter.InterstitialType.TYPE_VIDEO);
    Bundle extras = builder.build();
    return new AdRequest.Builder()
            .addNetworkExtrasBundle(NendAdapter.class, extras).build();
  }

  /**
   * Loads asynchronously; the ad only appears in m_inter_ad once onAdLoaded runs.
   */
  public static void InterAdLoad(Context context) {
    InterstitialAd.load(context, APPDATA.m_AdmobID_Inter, createInterAdRequest(), new InterstitialAdLoadCallback() {
      @Override
      public void onAdLoaded(@NonNull InterstitialAd ad) {
        m_inter_ad = ad;
        m_inter_ad.setFullScreenContentCallback(new FullScreenContentCallback(){
          @Override
          public void onAdDismissedFullScreenContent() {
          }

          @Override
          public void onAdFailedToShowFullScreenContent(AdError adError) {
          }

          @Override
          public void onAdImpression() {
          }

          @Override
          public void onAdShowedFullScreenContent() {
          }
        });
      }
    });
  }

  /**
   * Shows at most once per load: the field is cleared right after show and a new load starts, so a
   * second call before that load completes does nothing.
   */
  public static void InterAdShow(Activity act) {
    if (m_inter_ad != null) {
      m_inter_ad.show(act);
      m_inter_ad = null;
      InterAdLoad(act);
    }
  }

  /**
   * Builds a new banner on each call, replacing m_ad_view, sized for the current width and
   * anchored bottom center above the insets; it also preloads an interstitial.
   */
  public static void AdCreateBanner(Activity act) {
    ad_size  = getAdSize(act);
    m_ad_view = new AdView(act);
    m_ad_view.setAdUnitId(APPDATA.m_AdmobID);
    m_ad_view.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        Lib.Trace("AdViewListener onAdClosed");
      }

      @Override
      public void onAdLoaded() {
        m_ad_view.setVisibility(View.VISIBLE);
        Lib.Trace("AdViewListener onAdLoaded "+ m_ad_view.getResponseInfo().getMediationAdapterClassName());
      }

      @Override
      public void onAdOpened() {
        Lib.Trace("AdViewListener onAdOpened");
      }

    });

    m_ad_view.setAdSize(ad_size);

    //レイアウト
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.BOTTOM | Gravity.CENTER;

    // Recomputes the insets here, while getAdView reads the cached my_insets.
    MyInsets inset = getSafeInsets(act);
    params.bottomMargin = inset.bottom;
    params.rightMargin = inset.right;
    m_ad_view.setLayoutParams(params);
    AdRequest req = APPDATA.createAdRequest();
    // A NoClassDefFoundError from the ad library is caught and ignored, so the banner just stays
    // empty.
    try
    {
      m_ad_view.loadAd(req);
    }
    catch (NoClassDefFoundError e)
    {}

    InterAdLoad(act);
  }



  /**
   * The first call builds and loads the banner as AdCreateBanner does; later calls return the same
   * view with refreshed layout params.
   */
  public static AdView getAdView(Activity act) {
    ad_size  = getAdSize(act);
    if (m_ad_view == null) {
      Lib.TRACE("----getAdView------");
      m_ad_view = new AdView(act);
      m_ad_view.setAdUnitId(APPDATA.m_AdmobID);
      m_ad_view.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
          Lib.Trace("AdViewListener onAdClosed");
        }

        @Override
        public void onAdLoaded() {
          m_ad_view.setVisibility(View.VISIBLE);
          Lib.Trace("AdViewListener onAdLoaded " + m_ad_view.getResponseInfo().getMediationAdapterClassName());
        }

        @Override
        public void onAdOpened() {
          Lib.Trace("AdViewListener onAdOpened");
        }

      });

      m_ad_view.setAdSize(ad_size);

      //レイアウト
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
              FrameLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.BOTTOM | Gravity.CENTER;

      // Uses whatever getSafeInsets last stored, or zeros if it has not run.
      MyInsets inset = my_insets;
      params.bottomMargin = inset.bottom;
      params.rightMargin = inset.right;
      m_ad_view.setLayoutParams(params);

      AdRequest req = APPDATA.createAdRequest();
      try
      {
        m_ad_view.loadAd(req);
      }
      catch (NoClassDefFoundError e)
      {}
      InterAdLoad(act);
    } else {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
              FrameLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.BOTTOM | Gravity.CENTER;

      MyInsets inset = my_insets;
      params.bottomMargin = inset.bottom;
      params.rightMargin = inset.right;
      m_ad_view.setLayoutParams(params);

      // A view can have only one parent, so it is detached here before the caller adds it
      // elsewhere.
      ViewGroup parent = (ViewGroup)m_ad_view.getParent();
      if (parent != null) {
        parent.removeView(m_ad_view);
      }
    }
    return  m_ad_view;
  }

  /**
   * Below API 28 or without a window it returns the existing values unchanged.
   */
  private static MyInsets getSafeInsets(Activity act) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      return my_insets; // API 28 からの対応なので、それ以外はデフォルトを返す
    }
    final Window win = act.getWindow();
    if(win == null) {
      return my_insets; //デフォルトを返す
    }

    // On API 30 and later the system-bar insets are used, ignoring whether the bars are visible.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      WindowInsets windowInsets = act.getWindowManager().getCurrentWindowMetrics().getWindowInsets();
      Insets barInsets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
      my_insets.top = barInsets.top;
      my_insets.left = barInsets.left;
      my_insets.bottom = barInsets.bottom;
      my_insets.right = barInsets.right;
      return my_insets;
    }
    // On API 28 and 29 only a display cutout sets the insets; before the view is attached the root
    // insets are null and the old values remain.
    final WindowInsets rootWindowInsets = win.getDecorView().getRootWindowInsets();
    if (rootWindowInsets == null) {
      return my_insets;
    }

    DisplayCutout dc = rootWindowInsets.getDisplayCutout();

    if(dc == null) {
      return my_insets; //デフォルトを返す
    }

    my_insets.top = dc.getSafeInsetTop();
    my_insets.left = dc.getSafeInsetLeft();
    my_insets.bottom = dc.getSafeInsetBottom();
    my_insets.right = dc.getSafeInsetRight();

    return my_insets;
  }

  public static AdSize getAdSize(Activity act) {
    Display display = act.getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float density = outMetrics.density;
    // Converts pixels to dp, e.g. 1080 px at density 3.0 gives a 360 dp adaptive banner.
    int adWidth   = (int) (outMetrics.widthPixels / density);
    AdSize adSize = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(act,adWidth);

  return adSize;
  }



//================================================================================

  void onInAppBillingFinished(Status status) {
    // If a request started here is in progress, m_isBusy is set and this call only clears it;
    // otherwise a success such as a finished purchase refreshes purchases and recomputes the
    // license first. In both cases the second switch then handles setup and auth.
    TRACE("onInAppBillingFinished: status=%s", status);
    if (m_isBusy == true) {
      m_isBusy = false;
    } else {
      switch (status) {
        case AuthSuccess:
        case PurchaseSuccess: {
          TRACE("onStoreKitFinished()");
          m_tdr.billingDataSource().refreshPurchasesAsync();
            // Order matters: tesou_self is checked before tesou_upgrade, so owning both turns 0
            // into 1 and then into 10, while tesou_perfect gives 10 directly.
            if (m_tdr.billingDataSource().isStatePurchased("tesou_perfect")) {
              m_app.m_LicenseNo = 10; // コンプ
            }

            if (m_tdr.billingDataSource().isStatePurchased("tesou_self")) {
              if (m_app.m_LicenseNo == 0) m_app.m_LicenseNo = 1; // セルフ
            }
          if (m_tdr.billingDataSource().isStatePurchased("tesou_upgrade")) {
            if (m_app.m_LicenseNo == 1) m_app.m_LicenseNo =10; // コンプ
          }
          updateUi();
          break;
        }
      } // switch

    }
    switch (status) {
      case SetupSuccess: {
        // Once setup succeeds, authorization starts at once.
        m_isSetupDone = true;
        SK_startAuth();
        break;
      }
      case AuthSuccess: {
        // m_LicenseNo was reset to 0 by startAuth, so the owned SKUs rebuild it from scratch with
        // the same order rule as above.
        m_isAuthDone = true;
        if (m_tdr.billingDataSource().isStatePurchased("tesou_perfect")) {
          m_app.m_LicenseNo = 10; // コンプ
        }

        if (m_tdr.billingDataSource().isStatePurchased("tesou_self")) {
          if (m_app.m_LicenseNo == 0) m_app.m_LicenseNo = 1; // セルフ
        }
        if (m_tdr.billingDataSource().isStatePurchased("tesou_upgrade")) {
          if (m_app.m_LicenseNo == 1) m_app.m_LicenseNo =10; // コンプ
        }
        updateUi();
        break;
      }
      case AuthFail: {
        // retry authentication after a short delay
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
          @Override
          public void run() {
            SK_startAuth();
          }
        }, 1000);
        break;
      }
    }

  }

  @Keep
  void SK_startAuth() {
    // Busy means a setup or auth is already running; the call is dropped rather than queued.
    if (m_isBusy == true) {
      TRACE("SK_startAuth: [WAITING]");
      return;
    }
    // Setup comes first; its SetupSuccess re-enters this method with m_isSetupDone set.
    if (m_isSetupDone == false) {
      startSetup();
      return;
    }
    boolean wasAuth = m_isAuthDone;
    TRACE("SK_startAuth:");
    m_isBusy = true;

    startAuth();
  }

  void startSetup() {
    TRACE("startSetup");
    // The flag is set so that the SetupSuccess reported right away clears it instead of running
    // the purchase-refresh branch.
    m_isBusy = true;
    onInAppBillingFinished(Status.SetupSuccess);
  }

  void startAuth() {
    TRACE("startAuth:");
    try {
      {
        // Reset before the scan, so a failed auth leaves the license at 0 until a later success.
        m_app.m_LicenseNo = 0;
        m_consumeFromStatus = Status.None;

        // number of items whose details could not be fetched
        int rc = 0;
        // Every store item must have SKU details; a single missing one makes the whole pass fail
        // and retry.
        for (int j=0; j<TrivialDriveRepository.STORE_ITEMS.length; j++) {
          TrivialDriveRepository.StoreItem it = TrivialDriveRepository.STORE_ITEMS[j];

          it.details = m_tdr.billingDataSource().getSkuDetails(it.sku);
          if (it.details == null) {
            TRACE("[ERROR] details=%s sku=%s", it.details, it.sku);
            rc++;
            continue;
          }
          // it.enable records whether this SKU is owned; the branches on type "inapp" and "subs"
          // are empty.
          it.enable = m_tdr.billingDataSource().isStatePurchased(it.sku);
          if (it.enable) {
            if (it.type.equals("inapp")) {
            } else
            if (it.type.equals("subs")) {
            }
          } else {
            if (it.type.equals("inapp")) {
            } else if (it.type.equals("subs")) {
            }
          }

        }
        if (rc > 0) {
          TRACE("[ERROR] %s", m_tdr.billingDataSource().getSetupErrorMessage());
          onInAppBillingFinished(Status.AuthFail);
          return;
        }
        onInAppBillingFinished(Status.AuthSuccess);
        return;
      }
    } catch (Exception e) {
      STACK(e);
      complain(e.getMessage());
      onInAppBillingFinished(Status.AuthFail);
    }
  }

  static void LOG(String str)
  {
  }

  static void TRACE(String fmt, Object... args)
  {
  }

  static void STACK(Exception e)
  {
  }

  void alert(String message)
  {
  }

  //--- 処理中か否か
  boolean m_isSetupDone = false;
  /**
   * Set on AuthSuccess and not cleared by a later failed retry.
   */
  boolean m_isAuthDone = false;
  /**
   * Set by startSetup and SK_startAuth and cleared by the next onInAppBillingFinished call.
   */
  boolean m_isBusy = false;

  /**
   * Reset to None by startAuth.
   */
  Status m_consumeFromStatus = Status.None;


}
