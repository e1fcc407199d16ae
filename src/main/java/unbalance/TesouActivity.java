/*
 * Base activity that measures the screen, fits a 320x480 design area into it and hides the system
 * bars. onCreate calls getScreenSize to fill APPDATA's width, height and scale, then computes
 * centering offsets and the root UIView frame from them. The lifecycle methods move the shared
 * counter InAppActivity.m_activeCnt, and ads start when the counter leaves 0 and stop when it
 * returns to 0. The system bar flags are set in onCreate and set again whenever window focus
 * changes.
 */
package unbalance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

/**
 * 手相アクティビティ
 */
public class TesouActivity extends FragmentActivity {
	static final boolean WIDE = true;
	/**
	 * Offsets that center the scaled 320x480 area; set in onCreate.
	 */
	float m_cx=0;
	float m_cy=0;
	
	APPDATA m_app = null;
	public UIView view=null;
	/**
	 * When true, getScreenSize counts no status bar below API 30 and the full-screen flags are
	 * added.
	 */
	public boolean m_use_full_screen = false;

	// 画面スケールに合わせた値を返す
	public int GetScaleVal( int val ){
		return Lib.GetScaleVal(val);
	}
	

	@Override
	protected void onStart(){
		super.onStart();
		// Post-increment: ads start only if no activity had counted itself before this one.
		if( InAppActivity.m_activeCnt++ == 0 ){
			tesou.get().AmazonAdStart(this);
		}
	}
	@Override
	protected void onStop(){
		super.onStop();
		// Pre-decrement: ads stop when this brings the counter back to 0.
		if( --InAppActivity.m_activeCnt == 0 ){
			tesou.get().AmazonAdStop();
		}
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Resume and pause also move the counter, so a visible, resumed activity adds 2 and both
		// onPause and onStop are needed to reach 0.
		InAppActivity.m_activeCnt++;
	}
	@Override
	protected void onPause(){
		super.onPause();
		InAppActivity.m_activeCnt--;
	}
	
	/**
	 * 画面サイズ取得
	 */
	@SuppressLint("NewApi")
	public void getScreenSize(Activity con)
	{
		Display display = con.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Estimated bar height of 25 dp, for example 75 px at density 3.
		int statusBarHeight = (int) Math.ceil(25 * con.getResources().getDisplayMetrics().density);
		if(m_use_full_screen)
			statusBarHeight = 0;
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
		{
			// From API 30 the real top inset replaces the estimate, even in full-screen mode.
			if ( Build.VERSION.SDK_INT >= 30) {
				WindowMetrics metrics2 = this.getWindowManager().getCurrentWindowMetrics();
				WindowInsets windowInsets = metrics2.getWindowInsets();
				Insets barInsets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
				statusBarHeight = barInsets.top;
				APPDATA.m_Display_Width= metrics2.getBounds().width();
				APPDATA.m_Display_Height = metrics2.getBounds().height() - statusBarHeight;
			}
			else{
				// Real size includes the system decorations, so the estimated bar height is
				// subtracted.
				Point realSize = new Point();
				display.getRealSize(realSize);
				APPDATA.m_Display_Width = realSize.x;
				APPDATA.m_Display_Height = realSize.y - statusBarHeight;
			}
		}
		else
		{
			APPDATA.m_Display_Width = display.getWidth();
			APPDATA.m_Display_Height = display.getHeight() - statusBarHeight;
		}

		Lib.Trace("W = "+APPDATA.m_Display_Width+" H = "+APPDATA.m_Display_Height);
		// The scale is the smaller of width/320 and usable height/480, so a 320x480 layout always
		// fits. Example: 1080 wide and 1845 high below the bar gives min(3.375, 3.84) = 3.375.
		APPDATA.m_scaledDensity = APPDATA.m_Display_Width/320.0f; 
		float scaledDensityHeight = APPDATA.m_Display_Height/480.0f;
		if(APPDATA.m_scaledDensity > scaledDensityHeight)
			APPDATA.m_scaledDensity = scaledDensityHeight;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_app = (APPDATA) getApplication();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT ){
			View decorView = getWindow().getDecorView();
			int uiOption;
			if( m_use_full_screen ){
				uiOption = 
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_FULLSCREEN;
				uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE;
			}else{
				uiOption = 
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_IMMERSIVE;
			}
			decorView.setSystemUiVisibility(uiOption);
		}				
		else if( m_use_full_screen )
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );
		
		getIntent().getIntExtra("layout", 0);

		// Must run before the offsets and UIView frame below, since both read the APPDATA size and
		// scale it sets.
		getScreenSize(this);

		// Example: 1080 wide with a scaled 320 of 1080 gives m_cx 0; the division is on ints, so
		// half pixels are dropped.
		m_cx = (APPDATA.m_Display_Width-GetScaleVal(320))/2;
		m_cy = (APPDATA.m_Display_Height-GetScaleVal(480))/2;
		view = new UIView(this);
		view.frame(0, 0, GetScaleVal(320), GetScaleVal(480));

		
		Lib.TRACE(Locale.JAPAN+"");
		Lib.TRACE(getResources().getConfiguration().locale+"");
		Lib.TRACE(Locale.getDefault()+"");
	}
	
	@SuppressLint("NewApi") @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Immersive hide flags can be cleared by the system when the bars are shown, so they are
		// applied again on each focus change.
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT ){
			View decorView = getWindow().getDecorView();
			int uiOption;
			if( m_use_full_screen ){
				uiOption = 
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_FULLSCREEN;
				uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE;
			}else{
				uiOption = 
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_IMMERSIVE;
			}
			decorView.setSystemUiVisibility(uiOption);
		}	
		else if( m_use_full_screen )
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );
	}
	
	/**
	 * float値からのRECT作成
	 * @return Rect
	 */
	public Rect CGRectMake(float px,float py,float sx,float sy)
	{
		// Turns origin and size into corners, truncating each; for example (10.7, 5, 100, 50)
		// gives left 10, top 5, right 110, bottom 55.
		return new Rect((int)px, (int)py, (int)(px+sx), (int)(py+sy));
	}
}
