/*
 * Sets up a full-screen title screen. It hides the title bar and, from KitKat on, the status and
 * navigation bars, then measures the display into APPDATA and derives m_cx and m_cy from it. The
 * measuring runs in onCreate and again in each onResume, and the immersive flags are set again
 * whenever focus changes.
 */
package unbalance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;

import java.util.Locale;

public class TesouTitleActivity extends Activity {
    static final boolean WIDE = true;
    float m_cx = 0;
    float m_cy = 0;

    public int GetScaleVal( int val )
    {
        return Lib.GetScaleVal(val);
    }

    /**
     * Records the display size in APPDATA and sets m_scaledDensity to the smaller of width/320 and
     * height/480; for 1080 by 1920 that is min(3.375, 4.0) = 3.375.
     */
    @SuppressLint("NewApi")
    public void getScreenSize(Activity activity) {
        Display disp = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);

        // Both stay 0, so the additions below leave the measured sizes unchanged.
        int titleBarHeight = 0;
        int statusBarHeight = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Point point = new Point();

            // getRealSize reports the full physical size, including the areas of the system bars.
            disp.getRealSize(point);
            APPDATA.m_Display_Width = point.x;
            APPDATA.m_Display_Height = point.y + titleBarHeight + statusBarHeight;
        }
        else {
            APPDATA.m_Display_Width = disp.getWidth();
            APPDATA.m_Display_Height = disp.getHeight() + titleBarHeight + statusBarHeight;
        }

        Lib.Trace("W = " + APPDATA.m_Display_Width + " H = " + APPDATA.m_Display_Height);

        APPDATA.m_scaledDensity = APPDATA.m_Display_Width / 320.0f;

        float scaledDensityHeight = (APPDATA.m_Display_Height + statusBarHeight) / 480.0f;
        if( APPDATA.m_scaledDensity > scaledDensityHeight )
            APPDATA.m_scaledDensity = scaledDensityHeight;
    }

    @SuppressLint("NewApi")
    @Override
       public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any content view is set, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            getWindow().getDecorView().setSystemUiVisibility(
                  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }

        getIntent().getIntExtra("layout",0);

        getScreenSize(this);

        // Half of the space left after Lib.GetScaleVal(320) and Lib.GetScaleVal(480) are
        // subtracted from the display size.
        m_cx = ( APPDATA.m_Display_Width - Lib.GetScaleVal(320) ) / 2;
        m_cy = ( APPDATA.m_Display_Height - Lib.GetScaleVal(480) ) / 2;

        Lib.TRACE( "" + Locale.JAPAN );
        Lib.TRACE( "" + getResources().getConfiguration().locale );
        Lib.TRACE( "" + Locale.getDefault() );
       }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Set again on each focus change so the hidden-bar state returns after another window,
        // such as the alert dialog, has taken focus.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Measured again on every resume so APPDATA and the offsets follow the current display.
        getScreenSize(this);

        m_cx = ( APPDATA.m_Display_Width - Lib.GetScaleVal(320) ) / 2;
        m_cy = ( APPDATA.m_Display_Height - Lib.GetScaleVal(480) ) / 2;
    }

    void complain(String message) {
        Lib.TRACE("**** InAppPurchase Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // A null listener means the OK button only dismisses the dialog.
        bld.setNeutralButton("OK", null);
        Lib.TRACE("Showing alert dialog: " + message);
        bld.create().show();
    }

    public void updateUi() {
        Lib.TRACE( "updateUi" );
    }
}
