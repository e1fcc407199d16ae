/*
 * Runs the title screen. It builds an absolute-positioned menu of image buttons; which buttons
 * appear and where depends on the stored license level and on whether the locale is exactly ja_JP.
 * Each button leads to the tutorial, a menu, help, history, a web page or an upgrade dialog. On
 * resume it asks a server for an update or news message and shows a dialog tagged "news" only when
 * none is already showing. Users without the full license also get a background sale check that
 * can add a badge. When share data has been saved, WebAPITesouTask callbacks chain the uploads and
 * fetches that lead to the share screens. License level, share counts and the loaded rewarded ad
 * are kept on the APPDATA application object.
 */
package unbalance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import jp.co.unbalance.tesou.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so the activity itself can be handed to a Thread for the sale check.
 * Implements WebAPITesouTask.Callback so sendMyTesouData can report its upload result to
 * onFinished below.
 */
public class tesou extends InAppActivity implements Runnable, WebAPITesouTask.Callback {
    /**
     * License number copied from APPDATA.m_LicenseNo in onCreate and brought back in step in
     * onResume; nothing in this class branches on it.
     */
    int m_Save_License;


    // 遷移先呼び出し用Request定数
    static final int MENU = 0;
    /**
     * Request codes for screens started for a result; the buttons here all use plain
     * startActivity.
     */
    static final int HELP = 1;

    private final int wrapContent = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
    ImageButton[] btn = new ImageButton[3];
    /**
     * Title artwork view; it is recreated and added first on each updateUi rebuild.
     */
    title_view m_ttview = null;

    /**
     * Most recently created instance, returned by get(). It is assigned only after the
     * duplicate-launch check, so a duplicate that finishes at once never replaces it.
     */
    static tesou m_this;
    public static tesou get() {
        return m_this;
    }

    /**
     * Created while the activity object is constructed on the main thread. Runnables posted to it
     * from the sale thread or any worker therefore run on the UI thread.
     */
    Handler handler = new Handler();
    JSONObject m_res_JSON = null;
    /**
     * Application-wide state, cast from getApplication() in onCreate; license level, share counts,
     * share records and the rewarded ad live there.
     */
    APPDATA m_app = null;
    /**
     * Root view, replaced on every updateUi call. It stays null until the first rebuild, which the
     * sale badge code checks before adding to it.
     */
    AbsoluteLayout layout = null;
    /**
     * News request in flight. While it is non-null onResume will not start another; the request's
     * own callback clears it.
     */
    WebAPITesouTask m_web_task = null;

    public static final int RC_REQUEST = 10001;

    /**
     * License levels are compared numerically. Below SELF means no license; SELF_LICENSE_NO is the
     * self license; anything below FULL_LICENSE_NO still gets the wall button and the sale check.
     */
    public static final int NO_LICENSE_NO = 0; // フルバージョンじゃない
    public static final int SELF_LICENSE_NO = 1; // フルバージョンじゃない
    public static final int FULL_LICENSE_NO = 10; // フルバージョン

    public static final String item_tesou_perfect = "tesou_perfect";
    public static final String item_tesou_self = "tesou_self";
    public static final String item_tesou_upgrade = "tesou_upgrade";


    /**
     * Called when the activity is first created.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {


        // 二重起動防止
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing instance was brought forward, so
            // this second instance closes at once.
            Lib.TRACE("２重起動防止");
            // super.onCreate must still run before finish(); Android throws if onCreate returns
            // without calling it.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        m_this = this;
        // Notification channels exist only from Android O, and notifications posted on those
        // versions need one. Creating a channel with an existing id does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String id = getString(R.string.default_notification_channel_id);
            String id_name = getString(R.string.default_notification_channel_name);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(id, id_name, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Prepares the ranking database helper with this activity as context before the rest of
        // setup.
        RankingDBHelper.init_db(tesou.this);
        m_app = (APPDATA) getApplication();
        m_app.m_firstdialog = false;
        m_Save_License = m_app.m_LicenseNo;
        m_use_full_screen = false;
        super.onCreate(savedInstanceState);

        // The empty listener ignores the initialization status; the ad loads in updateUi do not
        // wait for it.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // While this screen is in front, the hardware volume keys adjust the music stream instead
        // of the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Share-service client that updateUi, ShareDataDelete and the goShare methods reach
        // through m_app.m_tesou_app.
        m_app.m_tesou_app = new tesouApp(this);

        // startSetup is inherited. updateUi builds the screen and does nothing until the inherited
        // m_isAuthDone flag is true.
        startSetup();
    }

    /**
     * Writes the whole array to path, replacing any existing file. On failure it closes the stream
     * if it was opened and rethrows the original exception to the caller.
     */
    private void data2file(byte[] data, String path) throws Exception {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
            out.close();
        } catch (Exception e) {
            if (out != null) {
                out.close();
            }
            throw e;
        }
    }


    public void AmazonAdStop() {
        Lib.TRACE("AmazonAdStop");

    }

    public void AmazonAdStart(Context a) {
    }

    public void getAdId() {
    }

    private void doDrmCheck(Activity act) {
    }


    /**
     * Resets per-visit flags on APPDATA, then starts the news request. It skips the request while
     * a news dialog is showing or a request is pending, so returning to this screen does not stack
     * dialogs or duplicate requests.
     */
    public void onResume() {
        Lib.Trace("event: tesou onResume");
        super.onResume();
        APPDATA.PutiInit(this);
        APPDATA app = (APPDATA) getApplication();
        {
            app.m_other_flag = 0;
            app.m_other_tesou = false;
        }

        // Only brings the saved copy back in step with the application value.
        if (m_Save_License != m_app.m_LicenseNo) {
            m_Save_License = m_app.m_LicenseNo;
        }
        if (getSupportFragmentManager().findFragmentByTag("news") == null) {
            // If package info cannot be read or the task cannot start, the news check is skipped
            // with no message.
            try {
                if (null == m_web_task) {
                    // versionCode goes into the query and is later compared with the server's
                    // app_code in the callback.
                    PackageInfo package_info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);

                    Lib.TRACE("now app_code " + package_info.versionCode);
                    // Locale.equals also compares country and variant, so only ja_JP gets "ja".
                    // Plain ja, or ja with another region, falls back to "en". Every other locale
                    // branch in this class uses the same exact match.
                    String lang = "en";
                    if (Locale.JAPAN.equals(Locale.getDefault())) {
                        lang = "ja";
                    }
                    // The query carries the OS version, installed versionCode, language and
                    // package name. The callback captures package_info for the version comparison.
                    m_web_task = new WebAPITesouTask(0, "https://sp.example/thetesou/news_msg/?os=android&os_version=" + Build.VERSION.RELEASE + "&app_code=" + package_info.versionCode + "&lang=" + lang + "&bundle_id=" + package_info.packageName, new WebAPITesouTask.Callback() {
                        @Override
                        public void onFinished(WebAPITesouTask task, String response, int resultCode) {
                            // A -2 result only frees the task slot and shows nothing, not even the
                            // server error alert.
                            if (resultCode == -2) {
                                m_web_task = null;
                                return;
                            }

                            // Cleared before any dialog appears, so the next onResume may fetch
                            // again.
                            m_web_task = null;

                            if (resultCode == 200) {
                                try {
                                    // A response that is not JSON or lacks a key ends in the empty
                                    // catch below, with no dialog.
                                    JSONObject obj = new JSONObject(response);
                                    // When the server's app_code is higher than the installed one,
                                    // for example installed 40 and server 42, the message is an
                                    // update notice. Otherwise only the local news window may
                                    // appear.
                                    if (package_info.versionCode < obj.getInt("app_code")) {
                                        Lib.TRACE("now app_code " + obj.getInt("app_code"));
                                        // always=true shows the message every time. Otherwise
                                        // get_web_msg_check decides by msg_id, and when it
                                        // declines, the ordinary news window is tried instead.
                                        // WebMsgWindow receives the whole response as json_data.
                                        if (obj.getBoolean("always")) {
                                            Bundle arg = new Bundle();
                                            arg.putString("json_data", response);
                                            WebMsgWindow webmsgwindow = new WebMsgWindow();
                                            webmsgwindow.setArguments(arg);
                                            webmsgwindow.show(getSupportFragmentManager(), "news");
                                        } else {
                                            if (APPDATA.get_web_msg_check(tesou.this, obj.getInt("msg_id"))) {
                                                Bundle arg = new Bundle();
                                                arg.putString("json_data", response);
                                                WebMsgWindow webmsgwindow = new WebMsgWindow();
                                                webmsgwindow.setArguments(arg);
                                                webmsgwindow.show(getSupportFragmentManager(), "news");
                                            } else {
                                                if (APPDATA.get_msg_check(tesou.this)) {
                                                    NewsMsgWindow newsmsgwindow = new NewsMsgWindow();
                                                    newsmsgwindow.show(getSupportFragmentManager(), "news");
                                                }
                                            }
                                        }
                                    } else {
                                        if (APPDATA.get_msg_check(tesou.this)) {
                                            NewsMsgWindow newsmsgwindow = new NewsMsgWindow();
                                            newsmsgwindow.show(getSupportFragmentManager(), "news");
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                // Any status other than 200 and -2 gets a generic server error
                                // alert.
                                AlertDialog.Builder dialog = new AlertDialog.Builder(tesou.this);
                                dialog.setMessage(R.string.ServerError);
                                dialog.setNeutralButton("OK", null);
                                dialog.create().show();
                            }
                        }
                    });
                    // execute takes a placeholder argument; the URL was given to the constructor.
                    m_web_task.execute("");

                }

            } catch (Exception e) {
                // 何もしない
            }

        }
    }

    public void onFinished(Activity act) {
        Lib.TRACE("onFinished()");
    }

    public void onPause() {
        Lib.Trace("event: tesou onPause");
        super.onPause();
        // Cancels the pending news request when the screen leaves the foreground; m_web_task
        // itself is cleared by the callback, not here.
        if (m_web_task != null) {
            m_web_task.cancel(true);
        }
    }

    // Activityが破棄される
    @Override
    public void onDestroy() {
        // Detaches every view from the decor after the superclass teardown, then cancels and drops
        // any pending news request.
        super.onDestroy();
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        if (m_web_task != null) {
            m_web_task.cancel(true);
            m_web_task = null;
        }
    }

    /**
     * Back finishes the activity and reports the key as handled. Other keys return false without
     * calling super, so this method handles nothing else.
     */
    public boolean onKeyDown(int nKeyCode, KeyEvent event) {
        boolean bProcessed = false;
        switch (nKeyCode) {
            case KeyEvent.KEYCODE_BACK:
                bProcessed = true;
                finish();
                break;
        }
        return bProcessed;
    }

    public void ShowMemory() {
        Runtime runtime = Runtime.getRuntime();
        System.gc();
        long max = runtime.maxMemory();
        long free = (max - runtime.freeMemory());
        if (Lib.m_debug) {
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Builds managed dialogs requested through showDialog. Id 1 is the full-version window;
        // every other id, including 8989 requested from the Japanese title screen, goes to the
        // superclass.
        switch (id) {
            case 1:
                dialog = new Dialog(this);
                FullVerWindow window = new FullVerWindow(this);
                // The title must be removed before setContentView. The transparent background and
                // fullscreen flag leave FullVerWindow to draw its own frame.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(window);
                // Id 200 is the close button inside FullVerWindow; id 100, the store button, is
                // optional and null-checked.
                ImageButton x_btn = (ImageButton) dialog.findViewById(200);
                x_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                ImageButton go_btn = (ImageButton) dialog.findViewById(100);
                if (go_btn != null) {
                    go_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Opens the store listing through the market: scheme, which an
                            // installed store app handles.
                            Uri uri = Uri.parse("market://details?id=com.example.tesou");
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                        }
                    });
                }

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Lib.TRACE("閉じる");
                    }
                });

                return dialog;

            default:
                return super.onCreateDialog(id);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        Lib.Trace("event: tesou onStart");
        super.onStart();
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        Lib.Trace("event: tesou onStop");
        super.onStop();
    }

    /**
     * Layout params of the given size at a fixed 10,10 position.
     */
    private AbsoluteLayout.LayoutParams createParam(int cx, int cy) {
        return new AbsoluteLayout.LayoutParams(cx, cy, 10, 10);
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, or an empty string if the platform
     * lacks MD5.
     */
    public static String md5(String s) {

        return hash(s, "MD5");
    }

    /**
     * The string is encoded with the platform default charset before hashing, so non-ASCII input
     * hashes that charset's bytes.
     */
    private static String hash(String pass, String hashType) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(hashType);
            md.update(pass.getBytes());
        } catch (NoSuchAlgorithmException e) {
            return new String();
        }
        byte[] bytes = md.digest();
        return byte2HexString(bytes);
    }

    /**
     * Byte Array to Hex String
     */
    public static String byte2HexString(byte[] bytes) {
        // Each byte becomes two lowercase hex digits, high nibble first.
        StringBuffer buf = new StringBuffer();
        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            // >> binds tighter than &, so this is (b >> 4) & 0xf, and the mask drops the
            // sign-extended bits. Example: byte 0xAB is -85; -85 >> 4 is -6, and -6 & 0xf is 10,
            // giving "a"; -85 & 0xf is 11, giving "b".
            buf.append(Integer.toHexString(bytes[i] >> 4 & 0xf));
            buf.append(Integer.toHexString(bytes[i] & 0xf));
        }
        return buf.toString();
    }

    /**
     * 報酬を送信する
     *
     * @param AdvId
     */

    private void SendReward(final String AdvId) {

        // Posted to the main-thread handler, so the preference access and logging run on the UI
        // thread whichever thread calls this.
        handler.post(new Runnable() {
            public void run() {
                String identifier = null;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(tesou.this);
                // The identifier is created once and then reused from default preferences, so
                // every later call reports the same value.
                identifier = prefs.getString("GreeAdsReward_identifier", null);

                if (identifier == null) {

                    // Without an advertising id a random UUID is hashed. Either way the stored
                    // value is a 32-character MD5 hex string.
                    if (AdvId == null) {
                        identifier = md5(UUID.randomUUID().toString());
                    } else {
                        identifier = md5(AdvId);
                    }

                    Lib.Trace("create identifier = " + identifier);

                    // commit writes synchronously, so the identifier is stored before the log
                    // lines run.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("GreeAdsReward_identifier", identifier);
                    editor.commit();
                } else {
                    Lib.Trace("get identifier = " + identifier);

                }
                Lib.Trace("sendAction identifier = " + identifier);

                Lib.Trace("sendAction end");
            }
        });
    }

    private void showError(String message) {
        showError(message, null);
    }

    /**
     * OK starts the optional intent if one was given, then always finishes this activity, so the
     * error ends the title screen.
     */
    private void showError(String message, final Intent intentToStartOnOk) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Error");
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setMessage("MobirooException: " + message);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface aDialog, int aWhich) {
                if (intentToStartOnOk != null)
                    startActivity(intentToStartOnOk);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Builds the whole title screen from scratch: a new layout, buttons chosen by license and
     * locale, a share button after an async request, the banner, the sale check and the rewarded
     * ad load. Each call replaces the previous content view entirely.
     */
    @Override
    public void updateUi() {

        // Nothing is built until the inherited authentication step has finished.
        if (m_isAuthDone == false)
            return;

        Lib.TRACE("tesou updateUi = " + m_app.m_LicenseNo);

        // super.updateUi runs only after the auth check and before the screen is rebuilt.
        super.updateUi();
        Lib.TRACE("now LicenseNO = " + m_app.m_LicenseNo);

        // Six parallel tables are indexed by button slot, and the slot also becomes the view id
        // the click listener switches on: 0 start, 1 help, 2 more apps or wall, 3 past results, 4
        // privacy policy, 5 license or upgrade. x is an offset from m_cx and y a negative offset
        // from the display's bottom edge, both in design units scaled by Lib.GetScaleVal.
        int[][] x_y = {{21, -281}, {208, -158}, {143, -82}, {101, -158}, {22, -42},
                {0, -82}};
        // Width and height per slot, also in design units.
        int[][] scale = {{146, 146}, {89, 67}, {177, 31}, {104, 67}, {125, 20}, {174, 36}};
        // Normal and pressed images per slot. -1 leaves a slot without a button; slot 5 starts
        // that way and appears only when a branch below fills it.
        int[][] res = {
                {R.drawable.title_btn_start, R.drawable.title_btn_start_on},
                {R.drawable.title_btn_tohelp, R.drawable.title_btn_tohelp_on},
                {R.drawable.title_btn_moreapp_premium, R.drawable.title_btn_moreapp_premium_on},
                {R.drawable.title_btn_pastresults, R.drawable.title_btn_pastresults_on},
                {R.drawable.btn_privacy, R.drawable.btn_privacy},
                {-1, -1},
        };
        // フル版でない場合
        if (m_app.m_LicenseNo < FULL_LICENSE_NO) {
            // Without the full license, slot 2 becomes the wall button, moved right to x 174 and
            // resized to 146 by 36.
            res[2][0] = R.drawable.title_btn_wall;
            res[2][1] = R.drawable.title_btn_wall_on;
            x_y[2][0] = 174;
            scale[2][0] = 146;
            scale[2][1] = 36;
        }

        // In Japan, no license hides past results and offers the license purchase button. The self
        // license offers the self-license button. The self and full licenses both lift the start
        // button 20 units; for example, license 1 moves it from y -281 to -301.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            if (m_app.m_LicenseNo < SELF_LICENSE_NO) {
                res[3][0] = -1;
                res[3][1] = -1;
                res[5][0] = R.drawable.title_btn_license;
                res[5][1] = R.drawable.title_btn_license_on;
            } else if (m_app.m_LicenseNo == SELF_LICENSE_NO) {
                res[5][0] = R.drawable.title_btn_license_myself;
                res[5][1] = R.drawable.title_btn_license_myself_on;
                x_y[0][1] -= 20;
            } else {
                x_y[0][1] -= 20;
            }
        } else {
            // Elsewhere only license 0 changes the layout: past results is hidden and the
            // full-version button fills slot 5. Any other level leaves slot 5 empty.
            if (m_app.m_LicenseNo == NO_LICENSE_NO) {
                res[3][0] = -1;
                res[3][1] = -1;
                res[5][0] = R.drawable.title_btn_full;
                res[5][1] = R.drawable.title_btn_full_on;
            }
        }


        // Rebuilds menu data on APPDATA before the start button can open a menu.
        m_app.CreateMenuData();

        int layout_id = getIntent().getIntExtra("layout", 0);

        ConvertData.Convert(this);
        int nTop = (APPDATA.m_Display_Height - Lib.GetScaleVal(480)) / 2;
        Lib.Trace("PITCH " + 960 + " " + 3840);
        Runtime runtime = Runtime.getRuntime();
        long max = runtime.maxMemory();
        long free = max - (runtime.freeMemory());

        // ///////////////////////////////
        // 画面構築
        // ///////////////////////////////
        layout = new AbsoluteLayout(this);
        // The title view is added first, so every button is drawn above it.
        m_ttview = new title_view(this);
        layout.addView(m_ttview);

        // One listener serves all slots and dispatches on the view id set from the slot index, so
        // the table order and these cases must stay in step.
        View.OnClickListener click_listener = new View.OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case 0: {
                        // While the tutorial is still needed, start opens Tutorial. For m_my_tesou
                        // users the tutorial_begin analytics event is also logged, only once,
                        // guarded by a preference flag.
                        if (APPDATA.is_need_tutorial(tesou.this)) {
                            if (m_app.m_my_tesou) {
                                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(tesou.this);
                                boolean check = pref.getBoolean("tutorial_begin", false);
                                if (!check) {
                                    pref.edit().putBoolean("tutorial_begin", true).commit();
                                    FirebaseAnalytics mFirebaseAnalytics;
                                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(tesou.this);
                                    mFirebaseAnalytics.logEvent("tutorial_begin", null);
                                }
                            }
                            Intent intent = new Intent(v.getContext(), Tutorial.class);
                            ((Activity) v.getContext()).startActivity(intent);
                        } else {
                            // Otherwise a short-lived thread posts straight back to the UI
                            // handler, so the menu opens on the main thread on a later
                            // message-loop pass. Japan gets SelectMenu; other locales get
                            // SelectMenuOne.
                            Thread thread = new Thread(
                                    new Runnable() {
                                        public void run() {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (Locale.JAPAN.equals(Locale.getDefault())) {
                                                        Intent intent = new Intent(tesou.this, SelectMenu.class);
                                                        startActivity(intent);
                                                    } else {
                                                        Intent intent = new Intent(tesou.this, SelectMenuOne.class);
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                        }
                                    }
                            );
                            thread.start();
                        }
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent(v.getContext(), Help.class);
                        startActivity(intent);
                        break;
                    }
                    // Opens the app list in the browser, with the language chosen by the exact
                    // ja_JP match.
                    case 2: {
                        if (Locale.JAPAN.equals(Locale.getDefault())) {
                            Uri uri = Uri.parse("https://apps.example/sp/app/listF/?lang=ja&from=tesouF");
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                        } else {
                            Uri uri = Uri.parse("https://apps.example/sp/app/listF/?lang=en&from=tesouF");
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                        }
                        break;
                    }
                    case 3: {
                        // History opens only from license 1 up. Below that, a toast says it opens
                        // once a reading license is bought.
                        if (m_app.m_LicenseNo < 1) {
                            ShowToastText("鑑定ライセンス\n購入でオープン");
                        } else {
                            Intent intent = new Intent(v.getContext(), History.class);
                            startActivity(intent);
                        }
                        break;
                    }
                    // プライバシーポリシーボタン
                    case 4: {
                        // Opens the privacy policy in the browser at the anchor for the language.
                        if (Locale.JAPAN.equals(Locale.getDefault())) {
                            Uri uri = Uri.parse("https://sp.example/privacy/sp.html#ja");
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                        } else {
                            Uri uri = Uri.parse("https://sp.example/privacy/sp.html#en");
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                        }
                        break;
                    }
                    case 5: {
                        // Japan requests dialog 8989, which onCreateDialog passes to the
                        // superclass; other locales open the full-version dialog, id 1.
                        if (Locale.JAPAN.equals(Locale.getDefault())) {
                            showDialog(8989);
                        } else {
                            showDialog(1);
                        }
                        break;
                    }
                }
            }
        };
        // Slots whose image is -1 are skipped, so the listener never receives their ids.
        for (int i = 0; i < x_y.length; i++) {
            if (res[i][0] != -1) {
                UIButton b = Lib.CreateButton(this,
                        res[i][0], res[i][1], res[i][0]);
                b.setId(i);
                // Example: slot 1, at x 208 and y -158 with size 89 by 67, lands at m_cx plus
                // scaled 208, and scaled 158 above the display bottom.
                b.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(scale[i][0]),
                        Lib.GetScaleVal(scale[i][1]), (int) (m_cx + Lib.GetScaleVal(x_y[i][0])),
                        APPDATA.m_Display_Height + Lib.GetScaleVal(x_y[i][1])));
                layout.addView(b);
                b.setOnClickListener(click_listener);
            }
        }

        // Removes any share button or badge by id before the asynchronous request below can add
        // new ones.
        UIButton btn = layout.findViewById(10000);
        if (btn != null) {
            layout.removeView(btn);
        }
        UIImageView imgview = layout.findViewById(10001);
        if (imgview != null) {
            layout.removeView(imgview);
        }
        // The share button appears only for users with saved share data. It is added after the
        // server replies, so the screen first shows without it.
        if (APPDATA.get_share_data(this) != null) {
            if (m_app.m_tesou_app != null) {
                m_app.m_tesou_app.sendGetNewShindanData(APPDATA.get_share_data_to_uid(this), new WebAPITesouTask.Callback() {
                    @Override
                    public void onFinished(WebAPITesouTask task, String response, int resultCode) {
                        // Any status other than 200, or a parse or decryption failure, leaves the
                        // screen without a share button and shows nothing.
                        if (resultCode == 200) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String encrypt_data = json.getString("data");
                                // The response wraps an encrypted data field; the decrypted text
                                // is itself JSON holding ret and new_count.
                                String data = APPDATA.getAESDecrypt(encrypt_data);
                                Lib.TRACE("DECRYPT = " + data);
                                JSONObject obj = new JSONObject(data);

                                // Only ret 1 adds a button. new_count is kept on APPDATA so
                                // onFinished can choose the landing route later.
                                if (obj.getInt("ret") == 1) {
                                    //新規データあり
                                    m_app.m_new_count = obj.getInt("new_count");

                                    // With new results, the shared button gets a number badge, id
                                    // 10001, overlapping its right edge.
                                    if (m_app.m_new_count > 0) {
                                        UIButton btn = Lib.CreateButton(tesou.this,
                                                R.drawable.title_btn_shared, R.drawable.title_btn_shared_on,
                                                R.drawable.title_btn_shared);
                                        // Sized 117 by 50 at x 173, scaled 220 above the display
                                        // bottom; unlike the table buttons, its x is not offset by
                                        // m_cx.
                                        btn.frame(GetScaleVal(173), APPDATA.m_Display_Height - GetScaleVal(220), GetScaleVal(117), GetScaleVal(50));
                                        btn.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                // Each tap reloads the local hand data. If that data
                                                // changed after the last share save time, it is
                                                // uploaded first and this activity's onFinished
                                                // continues; otherwise the landing opens directly.
                                                // Example: saved time 100 and m_lastModfy 150
                                                // trigger an upload.
                                                HandTesData hand_data = HandTesData.LoadData(getFilesDir() + "/mytesou.hand");
                                                if (APPDATA.get_save_share_data_time(tesou.this) < hand_data.m_lastModfy) {
                                                    m_app.m_tesou_app.sendMyTesouData(tesou.this, hand_data, APPDATA.get_share_data_to_uid(tesou.this), hand_data.m_user_dat.getName(), tesou.this);
                                                } else {
                                                    goShareLanding();
                                                }
                                            }
                                        });
                                        // Id 10000 lets the goShare methods find this button again
                                        // to re-enable it after a failed request.
                                        btn.setId(10000);
                                        layout.addView(btn);

                                        UIImageView imgview = new UIImageView(tesou.this);
                                        imgview.frame(GetScaleVal(274), APPDATA.m_Display_Height - GetScaleVal(220), GetScaleVal(18), GetScaleVal(18));
                                        imgview.setImageBitmap(getNewNumberBitmap(m_app.m_new_count));
                                        imgview.setId(10001);
                                        layout.addView(imgview);
                                    } else {
                                        // With no new results, a share menu button without a badge
                                        // leads, after the optional upload, to goShareLanding2
                                        // instead.
                                        UIButton btn = Lib.CreateButton(tesou.this,
                                                R.drawable.title_btn_sharemenu, R.drawable.title_btn_sharemenu_on,
                                                R.drawable.title_btn_sharemenu);
                                        btn.frame(GetScaleVal(173), APPDATA.m_Display_Height - GetScaleVal(220), GetScaleVal(117), GetScaleVal(50));
                                        btn.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                HandTesData hand_data = HandTesData.LoadData(getFilesDir() + "/mytesou.hand");
                                                if (APPDATA.get_save_share_data_time(tesou.this) < hand_data.m_lastModfy) {
                                                    m_app.m_tesou_app.sendMyTesouData(tesou.this, hand_data, APPDATA.get_share_data_to_uid(tesou.this), hand_data.m_user_dat.getName(), tesou.this);
                                                } else {
                                                    goShareLanding2();
                                                }
                                            }
                                        });
                                        btn.setId(10000);
                                        layout.addView(btn);
                                    }
                                }

                            } catch (Exception e) {

                            }

                        }
                    }
                });
            }
        }

        setContentView(layout);
        // The banner is created for every license level.
        AdCreateBanner(this);
        // Non-full licenses run run() on a new thread for the sale check, keeping the network call
        // off the main thread.
        if (m_app.m_LicenseNo < FULL_LICENSE_NO) {
            new Thread(this).start();
        }
        // The rewarded ad is cached on APPDATA, so one load serves later rebuilds and other
        // screens. A failed load leaves it null, so the next updateUi tries again.
        if (m_app.rewardedVideoAd == null) {
            RewardedAd.load(this, APPDATA.m_VideoAdID,
                    APPDATA.createAdRequest(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedVideoAd) {
                            // Called when an ad has successfully loaded.
                            m_app.rewardedVideoAd = rewardedVideoAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Called when an ad request failed.
                            m_app.rewardedVideoAd = null;
                        }
                    });
        }
        if (m_app.m_LicenseNo != NO_LICENSE_NO) {
            AmazonAdStop();
        }
    }

    public void ShowToastText(String buff) {
        final String _buff = buff;
        handler.post(new Runnable() {
            public void run() {
                // Posted so it can be called from a worker thread.
                Toast toast = Toast.makeText(tesou.this, _buff, Toast.LENGTH_LONG);
                if (toast != null) {
                    toast.show();
                }
            }
        });
    }

    /**
     * Cuts one 36-pixel square from the shared_count sprite sheet and returns it as a new bitmap;
     * the cells run ten per row in count order.
     */
    private Bitmap getNewNumberBitmap(int count) {
        int img_w = 36;
        int w = 10;
        // The count is clamped to 1..20, so zero shows the cell for 1 and anything over 20 shows
        // the cell for 20.
        int num = (count >= 1 ? count : 1);
        num = (num > 20 ? 20 : num);

        Bitmap srcBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.shared_count);
        Bitmap disBitmap = Bitmap.createBitmap(img_w, img_w, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(disBitmap);
        // Example: count 13 gives cell index 12, column 2, row 1, so the source rect runs from
        // 72,36 to 108,72.
        int x = (num - 1) % w;
        int y = (num - 1) / w;
        int src_x = x * img_w;
        int src_y = y * img_w;
        Rect srcRect = new Rect(src_x, src_y, src_x + img_w, src_y + img_w);
        Rect destRect = new Rect(0, 0, img_w, img_w);
        // 画像の描画
        canvas.drawBitmap(srcBitmap, srcRect, destRect, null);
        // The sheet is recycled once drawn; its pixels have already been copied into disBitmap.
        srcBitmap.recycle();
        return disBitmap;
    }

    /**
     * Same as the String version, but Toast resolves a string resource id.
     */
    public void ShowToastText(int id) {
        final int _id = id;
        handler.post(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(tesou.this, _id, Toast.LENGTH_LONG);
                if (toast != null) {
                    toast.show();
                }
            }
        });
    }

    /**
     * Runs on the thread started by updateUi. It fetches the sale flag and, when the flag is "1",
     * posts a badge onto the current layout. Any network or stream error returns with no badge.
     */
    public void run() {
        String sale = null;
        HttpURLConnection con = null;

        // The query carries the app's version name.
        String url = "https://sp.example/thetesou/tesou_license_android/sale.php?version=" + APPDATA.getVersionName(this);
        try {
            URL u = new URL(url);
            con = (HttpURLConnection) u.openConnection();


            con.setRequestMethod("GET");
            // Redirects are not followed; only the direct response is read.
            con.setInstanceFollowRedirects(false);
            con.setDoOutput(false);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.connect();

            // The headers are joined into one string only for the log.
            Map<String, List<String>> headers = con.getHeaderFields();
            String header = null;
            Iterator iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String headerName = (String) iterator.next();
                header += headerName + "：" + headers.get(headerName) + "\r\n";
            }
            Lib.LogI(header);

            // レスポンスボディーを読み取る。
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line;
            // The body is built line by line. readLine drops line endings, so each line gets a
            // newline back.
            String buff = "";
            // 一行ずつ読み込み
            while ((line = reader.readLine()) != null) {
                buff += (line + "\n");
            }
            Lib.LogI(buff);
            // A body that is not JSON, or that lacks sale, leaves sale null, which leads to NO
            // SALE.
            try {
                JSONObject obj = new JSONObject(buff);
                sale = obj.getString("sale");
            } catch (Exception e) {
            }

        } catch (Exception e) {
            // The finally block still disconnects before this early return.
            return;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        // The badge is added on the UI thread through the handler. layout is read there, so the
        // badge goes onto whichever layout updateUi built last.
        if (sale != null && sale.compareTo("1") == 0) {
            Lib.LogI("SALE!!!");
            this.handler.post(new Runnable() {
                public void run() {
                    Lib.LogI("check! " + layout);
                    if (layout != null) {
                        UIImageView imgview = new UIImageView(tesou.this, R.drawable.licence_btn_sale);
                        // Pinned at m_cx, scaled 81 above the display bottom.
                        imgview.frame(m_cx, APPDATA.m_Display_Height - Lib.GetScaleVal(81), Lib.GetScaleVal(31), Lib.GetScaleVal(36));
                        layout.addView(imgview);
                    }
                }
            });

        } else {
            Lib.LogI("NO SALE");
        }
    }


    /**
     * Consumes every touch that reaches the activity, so none falls through to default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Asks the share service to delete this user's shared hand data. On 200 the local share data
     * is deleted before the body is read, so a malformed body still clears it. The message then
     * depends on ret: 1 means deleted, -1 means already gone or never there, and any other value
     * shows nothing.
     */
    public void ShareDataDelete() {
        m_app.m_tesou_app.sendAPITesouDelete(this, APPDATA.get_share_data_to_uid(this), new WebAPITesouTask.Callback() {
            @Override
            public void onFinished(WebAPITesouTask task, String response, int resultCode) {
                if (resultCode == 200) {
                    APPDATA.delete_share_data(tesou.this);
                    try {
                        JSONObject json = new JSONObject(response);

                        String encrypt_data = json.getString("data");

                        String data = APPDATA.getAESDecrypt(encrypt_data);
                        Lib.TRACE("DECRYPT = " + data);

                        JSONObject obj = new JSONObject(data);
                        if (obj.getInt("ret") == 1) {
                            //正常
                            //データ削除済み
                            AlertDialog.Builder dialog = new AlertDialog.Builder(tesou.this);
                            dialog.setMessage("サーバーにある手相データを削除しました。");
                            dialog.setNeutralButton("OK", null);
                            dialog.create().show();
                        } else if (obj.getInt("ret") == -1) {
                            //データ削除済みまたは存在しない
                            AlertDialog.Builder dialog = new AlertDialog.Builder(tesou.this);
                            dialog.setMessage("サーバーにある手相データは削除されているか、または存在しません。");
                            dialog.setNeutralButton("OK", null);
                            dialog.create().show();
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                        AlertDialog.Builder dialog = new AlertDialog.Builder(tesou.this);
                        dialog.setMessage("プロトコルエラーが発生しました。 err = ");
                        dialog.setNeutralButton("OK", null);
                        dialog.create().show();
                    }

                } else if (resultCode == 403) {
                    // 403 shows the server maintenance message; every other status shows a generic
                    // server error.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(tesou.this);
                    dialog.setMessage(R.string.ServerMente);
                    dialog.setNeutralButton("OK", null);
                    dialog.create().show();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(tesou.this);
                    dialog.setMessage(R.string.ServerError);
                    dialog.setNeutralButton("OK", null);
                    dialog.create().show();
                }
            }
        });
    }

    /**
     * Continues after sendMyTesouData. On 200 with decrypted ret 2, the encrypted payload is saved
     * together with the local data's m_lastModfy. Navigation happens whatever the result:
     * new_count above zero goes to goShareLanding, otherwise to goShareLanding2.
     */
    @Override
    public void onFinished(WebAPITesouTask task, String response, int resultCode) {

        Lib.TRACE("onFinished " + resultCode + " " + response);

        if (resultCode == 200) {
            try {
                JSONObject json = new JSONObject(response);
                String encrypt_data = json.getString("data");

                String data = APPDATA.getAESDecrypt(encrypt_data);
                Lib.TRACE("DECRYPT = " + data);
                JSONObject obj = new JSONObject(data);
                if (obj.getInt("ret") == 2) {
                    //正常
                    //データ存在
                    //データを保存して占的画面へ
                    HandTesData hand_data = HandTesData.LoadData(getFilesDir() + "/mytesou.hand");
                    APPDATA.save_share_data(tesou.this, encrypt_data, hand_data.m_lastModfy);
                }

            } catch (JSONException e) {

            }
        }

        if (m_app.m_new_count > 0) {
            goShareLanding();
        } else {
            goShareLanding2();
        }

    }

    /**
     * Fetches the user's own shared data and opens ShareLanding with it. btn is looked up once at
     * call time and may be null; every failure path re-enables it so the share button can be
     * tapped again.
     */
    void goShareLanding2() {
        //MY手相データを下に
        final UIButton btn = layout.findViewById(10000);


        m_app.m_tesou_app.sendAPITesouGetMYTesou(tesou.this, APPDATA.get_share_data_to_uid(tesou.this), new WebAPITesouTask.Callback() {
            @Override
            public void onFinished(WebAPITesouTask task, String response, int resultCode) {
                // -1 re-enables the button without any dialog.
                if (resultCode == -1) {
                    if (btn != null) {
                        btn.setEnabled(true);
                    }
                } else if (resultCode == 200) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String encrypt_data = json.getString("data");
                        String data = APPDATA.getAESDecrypt(encrypt_data);
                        Lib.TRACE("DECRYPT = " + data);
                        JSONObject obj = new JSONObject(data);
                        // ret -1 means the server holds no data: the local share record is deleted
                        // and a no-data alert is shown.
                        if (obj.getInt("ret") == -1) {
                            APPDATA.delete_share_data(tesou.this);
                            AlertDialog.Builder dialog = new AlertDialog.Builder(tesou.this);
                            dialog.setMessage("データがありません。");
                            dialog.setNeutralButton("OK", null);
                            dialog.create().show();
                            if (btn != null) {
                                btn.setEnabled(true);
                            }
                            return;
                        }

                        // The counts and the decoded share record are stored on APPDATA for the
                        // next screen. The record's data field is Base64, decoded to text with the
                        // platform charset.
                        m_app.m_new_count = obj.getInt("new_count");
                        m_app.m_history_count = obj.getInt("history_count");
                        m_app.m_current_share_handtes_data = new HandTesData();
                        m_app.m_current_share_handtes_data.SetShareJSONData(
                                new String(Base64.decode(obj.getString("data"), Base64.DEFAULT)),
                                obj.getString("name"), obj.getString("gameid"),
                                obj.getInt("color"), obj.getBoolean("sample"));
                        // The second share record is cleared and menu 33 selected before the next
                        // screen opens.
                        m_app.m_current_share_handtes_data_2 = null;
                        m_app.m_current_menu_data = m_app.getMenuData(33);

                        Intent intent = new Intent(tesou.this, ShareLanding.class);
                        startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (resultCode == 403) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(tesou.this);
                    dialog.setMessage(R.string.ServerMente);
                    dialog.setNeutralButton("OK", null);
                    dialog.create().show();
                    if (btn != null) {
                        btn.setEnabled(true);
                    }
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(tesou.this);
                    dialog.setMessage(R.string.ServerError);
                    dialog.setNeutralButton("OK", null);
                    dialog.create().show();
                    if (btn != null) {
                        btn.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Same fetch and error handling as goShareLanding2, but on success it loads the history
     * through goShareSelectTesou instead of opening ShareLanding, so two requests run in sequence.
     */
    void goShareLanding() {
        //占的画面へ
        final UIButton btn = layout.findViewById(10000);
        m_app.m_tesou_app.sendAPITesouGetMYTesou(tesou.this, APPDATA.get_share_data_to_uid(tesou.this), new WebAPITesouTask.Callback() {
            @Override
            public void onFinished(WebAPITesouTask task, String response, int resultCode) {
                if (resultCode == -1) {
                    if (btn != null) {
                        btn.setEnabled(true);
                    }
                } else if (resultCode == 200) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String encrypt_data = json.getString("data");
                        String data = APPDATA.getAESDecrypt(encrypt_data);
                        Lib.TRACE("DECRYPT = " + data);
                        JSONObject obj = new JSONObject(data);
                        if (obj.getInt("ret") == -1) {
                            //データなし
                            APPDATA.delete_share_data(tesou.this);
                            AlertDialog.Builder dialog = new AlertDialog.Builder(tesou.this);
                            dialog.setMessage("データがありません。");
                            dialog.setNeutralButton("OK", null);
                            dialog.create().show();
                            if (btn != null) {
                                btn.setEnabled(true);
                            }
                            return;
                        }

                        m_app.m_new_count = obj.getInt("new_count");
                        m_app.m_history_count = obj.getInt("history_count");
                        m_app.m_current_share_handtes_data = new HandTesData();
                        m_app.m_current_share_handtes_data.SetShareJSONData(
                                new String(Base64.decode(obj.getString("data"), Base64.DEFAULT)),
                                obj.getString("name"),
                                obj.getString("gameid"),
                                obj.getInt("color"),
                                obj.getBoolean("sample")
                        );
                        m_app.m_current_share_handtes_data_2 = null;
                        m_app.m_current_menu_data = m_app.getMenuData(33);


                        // Second request in the chain; the button is left as it is until that
                        // request reports.
                        goShareSelectTesou();

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                } else if (resultCode == 403) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(tesou.this);
                    dialog.setMessage(R.string.ServerMente);
                    dialog.setNeutralButton("OK", null);
                    dialog.create().show();
                    if (btn != null) {
                        btn.setEnabled(true);
                    }
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(tesou.this);
                    dialog.setMessage(R.string.ServerError);
                    dialog.setNeutralButton("OK", null);
                    dialog.create().show();
                    if (btn != null) {
                        btn.setEnabled(true);
                    }
                }
            }
        });
    }


    /**
     * Loads the share history and passes the raw response text to ShareSelectTesou as
     * my_history_json; it is not parsed here.
     */
    void goShareSelectTesou() {
        final UIButton btn = layout.findViewById(10000);
        // As in every share request here, the uid comes from the saved share data.
        m_app.m_tesou_app.sendAPITesouGetHistory(tesou.this, APPDATA.get_share_data_to_uid(tesou.this), new WebAPITesouTask.Callback() {
            @Override
            public void onFinished(WebAPITesouTask task, String response, int resultCode) {
                // -1 re-enables the button and stops, with no dialog.
                if (resultCode == -1) {
                    if (btn != null) {
                        btn.setEnabled(true);
                    }
                    return;
                }
                if (resultCode == 200) {
                    Intent intent = new Intent(tesou.this, ShareSelectTesou.class);
                    intent.putExtra("my_history_json", response);
                    startActivity(intent);
                } else if (resultCode == 403) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(tesou.this);
                    dialog.setMessage(R.string.ServerMente);
                    dialog.setNeutralButton("OK", null);
                    dialog.create().show();
                    if (btn != null) {
                        btn.setEnabled(true);
                    }
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(tesou.this);
                    dialog.setMessage(R.string.ServerError);
                    dialog.setNeutralButton("OK", null);
                    dialog.create().show();
                    if (btn != null) {
                        btn.setEnabled(true);
                    }

                }
            }
        });

    }
}
