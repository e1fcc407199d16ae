/*
 * Shows a palm-line screen whose layout depends on the "mode" extra. Mode 0 previews the captured
 * photo from APPDATA.m_PNGDATA_1 with retake and OK buttons; modes 1 and 2 add a top bar and draw
 * line bitmaps decoded from saved hand files. In compatibility diagnosis (menu isAisyouShindan,
 * mode not 2) two people's line images are drawn side by side; otherwise one hand is drawn, with a
 * dominant-hand badge. onCreate keeps the loaded JSON and HandTesData in fields, so backResult or
 * Next (reached from the bar button, the back key or the fade-out after the kantei button) can
 * copy them into m_app.m_SlotData and open Result. Every navigation starts the next activity and
 * then finishes this one.
 */
package unbalance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Locale;

import jp.co.unbalance.tesou.R;

import org.json.JSONObject;

public class DispTesou extends TesouActivity {

	/**
	 * 0 shows the photo preview. 1 and 2 show saved line data under the top bar; 2 also adds the
	 * photo-change button, reloads the file in m_app.m_current_handtes_data and returns to
	 * SelectTesou.
	 */
	public int m_mode	= 0;

	/**
	 * Copied from the "result" extra when the intent has extras, otherwise stays false.
	 */
	boolean 			result = false;

	ImageView			hand_view = null;
	AbsoluteLayout		main_layout = null;

	/**
	 * Paths from the "handpath", "handpath0" and "handpath1" extras; onCreate loads mytesou.hand
	 * from the app's files directory in place of any null path.
	 */
	String				m_other_tesou_path;
	String				m_other_tesou_path_1;
	String				m_other_tesou_path_2;
	/**
	 * 1 selects the left-hand JSON and 2 the right; -1 (extra absent) or any other value draws no
	 * line image for that person.
	 */
	public int			m_hand		= -1;
	public int			m_hand_1	= -1;
	public int			m_hand_2	= -1;
	HandTesData			hand_data_0;
	HandTesData			hand_data_1;
	/**
	 * First and second person's line JSON, kept after onCreate so Next and backResult can store
	 * them in the slot data; null when no hand was chosen.
	 */
	private JSONObject	m_Tesou_JSON = null;
	private JSONObject	m_Tesou_JSON_2 = null;
	APPDATA				m_app = null;
	int					m_slot_no = 0;
	/**
	 * Stays -1 unless the dominant-hand block in onCreate ran; then it holds the same 0 or 1 index
	 * used for kiki_image, and Next forwards it as "kikite".
	 */
	int					m_kikite = -1;

    /**
     * Stores hand and result in the application object before any check, so they are recorded even
     * when no dialog appears. The dialog shows only when result is false and show_dialog is true;
     * Yes opens TesouCamera with regist_mode and result and finishes this screen, No just closes
     * the dialog.
     */
    public void PhotoDialog( final int hand, final boolean result, boolean show_dialog ) {
        APPDATA m_app;

        m_app = (APPDATA)this.getApplication();

        m_app.m_registmode = hand;
        m_app.m_result     = result;

        if( result == true || show_dialog == false ) {
            return;
        }

        AlertDialog.Builder alert_dialog = new AlertDialog.Builder( this );
        alert_dialog.setMessage( getResources().getText( R.string.rewrite_tesou_msg ) );
        alert_dialog.setIcon(R.mipmap.icon);
        //ゆく
        alert_dialog.setPositiveButton(R.string.Yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= 8) {
                            Intent newintent = new Intent(DispTesou.this, TesouCamera.class);
                            newintent.putExtra("regist_mode", hand);
                            newintent.putExtra("result", result);
                            DispTesou.this.startActivity(newintent);
                            DispTesou.this.finish();
                        } else {
                            Intent newintent = new Intent(DispTesou.this, TesouCamera.class);
                            newintent.putExtra("regist_mode", hand);
                            newintent.putExtra("result", result);
                            DispTesou.this.startActivity(newintent);
                            DispTesou.this.finish();
                        }
                    }
                });

        //やめる
        alert_dialog.setNeutralButton( R.string.No,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );

        //表示
        alert_dialog.create().show();

    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_app = (APPDATA) this.getApplication();

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			result = extras.getBoolean("result");
		}

		Intent this_intent = getIntent();

		m_mode = this_intent.getIntExtra("mode", 0);
		m_other_tesou_path = getIntent().getStringExtra("handpath");
		m_other_tesou_path_1 = getIntent().getStringExtra("handpath0");
		m_other_tesou_path_2 = getIntent().getStringExtra("handpath1");
		m_hand = getIntent().getIntExtra("hand", -1);
		m_hand_1 = getIntent().getIntExtra("hand0", -1);
		m_hand_2 = getIntent().getIntExtra("hand1", -1);
		m_slot_no = getIntent().getIntExtra("slotno", 0);
		Lib.LogI2("DispTesou onCreate m_mode = " + m_mode);

		main_layout	= new AbsoluteLayout(this);
		AbsoluteLayout	bar_layout	= new AbsoluteLayout(this);
		AbsoluteLayout	hand_layout	= new AbsoluteLayout(this);

		{
			// Added first, so it is drawn beneath every later child of main_layout.
			bg2_view dispvw = new bg2_view(this);
			main_layout.addView( dispvw );
		}

		//------------------------------------------------------------
		//	バー
		//------------------------------------------------------------
		{
			ImageView logo = new ImageView(this);
			logo.setImageResource(R.drawable.bar);
			logo.setLayoutParams(
					new AbsoluteLayout.LayoutParams(
							Lib.GetScaleVal(320),							// FW
							Lib.GetScaleVal(44),							// FH
							Lib.GetScaleVal(0),								// X
							Lib.GetScaleVal(0) ) );		// Y

			bar_layout.addView(logo);
		}

		{
			final ImageButton toptopbtn = new ImageButton(this);
			toptopbtn.setBackgroundResource( R.xml.bar_btn_moji_hitotu );
			toptopbtn.setFocusable(true);

			// レイアウト
			toptopbtn.setLayoutParams(
					new AbsoluteLayout.LayoutParams(
							Lib.GetScaleVal(104),
							Lib.GetScaleVal(32),
							Lib.GetScaleVal(7),
							Lib.GetScaleVal(7) ) );		// Y

			bar_layout.addView( toptopbtn );

			toptopbtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// A "last" extra other than -1 takes priority over the mode and hands control
					// to backResult.
					if( getIntent().getIntExtra("last", -1) != -1 ){
						backResult();
						return;
					}
					// Mode 2 returns to SelectTesou in edit mode, passing the file name that
					// onCreate stored in m_current_handtes_data.
					if( m_mode == 2 ){
						Intent intent = new Intent(v.getContext(), SelectTesou.class);

						intent.putExtra("edit", true);

						intent.putExtra("slotno", m_slot_no);

						intent.putExtra("path", m_app.m_current_handtes_data.m_FileName);

						startActivity(intent);
						finish();
					}
					else{
						Intent next = new Intent(v.getContext(), Landing.class);
						next.putExtra("slotno", m_slot_no);
						startActivity(next);
						finish();
					}
				}
			});
		}

		if( m_mode == 2 )
		{
			// Right-aligned: x = width - 89 scaled units leaves a 7-unit margin after the 82-wide
			// button.
			final ImageButton photobtn = new ImageButton(this);
			photobtn.setBackgroundResource( R.xml.bar_btn_moji_photocng );
			photobtn.setFocusable(true);

			// レイアウト
			photobtn.setLayoutParams(
					new AbsoluteLayout.LayoutParams(
							Lib.GetScaleVal(82),
							Lib.GetScaleVal(32),
							APPDATA.m_Display_Width - Lib.GetScaleVal(89),
							Lib.GetScaleVal(7) ) );		// Y

			bar_layout.addView( photobtn );

			photobtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
	        	// Reads the "hand" extra directly, the same source as m_hand; the dialog is
	        	// offered only for a known hand.
	        	int hand = getIntent().getIntExtra("hand", -1);
				if( hand != -1 )
				{
					PhotoDialog( hand, false, true );
				}
			}
			});
		}

		// The bar and its buttons are built in every mode but attached only here, so mode 0 has no
		// bar controls.
		if(m_mode == 1 || m_mode == 2)
		{
			main_layout.addView(bar_layout);
		}

		//------------------------------------------------------------
		//	手相
		//------------------------------------------------------------
		{
			// Mode 0 area starts at y = 44 and is 88 scaled units shorter than the display, or 138
			// when ads are shown.
			int dph = APPDATA.m_Display_Height - Lib.GetScaleVal(88);
			if(APPDATA.m_use_ad)
			{
				dph -= Lib.GetScaleVal(50);
			}

			if(m_mode == 0)
			{
				main_layout.addView(
						hand_layout,
						new AbsoluteLayout.LayoutParams(
								Lib.GetScaleVal(320),
								dph,
								Lib.GetScaleVal(0),
								Lib.GetScaleVal(44)));

				ImageView imageView = new ImageView(this);
				// m_PNGDATA_1 must hold a decodable image here, since bmp is used without a null
				// check.
				Bitmap bmp = BitmapFactory.decodeByteArray(APPDATA.m_PNGDATA_1, 0, APPDATA.m_PNGDATA_1.length);
				// ImageViewにセット
				imageView.setImageBitmap(bmp);
				// AbsoluteLayoutにImageViewを表示
				// 表示位置設定
				float rw = APPDATA.m_Display_Width / (float)bmp.getWidth();
				float rh = dph / (float)bmp.getHeight();
				// rw and rh are the ratios that fill the width and dph. The smaller one keeps the
				// whole photo visible, centred both ways. Example: bitmap 640x960, width 320, dph
				// 392 gives rh≈0.408, so 261x392 at x=29, y=0.
				if ( rw < rh ) {
					int bw = (int) (((float) bmp.getWidth()) * rw);
					int bh = (int) (((float) bmp.getHeight()) * rw);
					int x = (APPDATA.m_Display_Width - bw) / 2;
					int y = (dph - bh) / 2;
					hand_layout.addView(imageView, new AbsoluteLayout.LayoutParams(bw, bh, x, y));
				} else {
					int bw = (int) (((float) bmp.getWidth()) * rh);
					int bh = (int) (((float) bmp.getHeight()) * rh);
					int x = (APPDATA.m_Display_Width - bw) / 2;
					int y = (dph - bh) / 2;
					hand_layout.addView(imageView, new AbsoluteLayout.LayoutParams(bw, bh, x, y));
				}

			}
			else
			{
				// Modes 1 and 2 subtract only the 44-unit bar, plus 50 more with ads, giving a
				// taller area than mode 0.
				dph = APPDATA.m_Display_Height-Lib.GetScaleVal(44);
				if(APPDATA.m_use_ad)
				{
					dph -= Lib.GetScaleVal(50);
				}

				main_layout.addView(
						hand_layout,
						new AbsoluteLayout.LayoutParams(
								Lib.GetScaleVal(320),
								dph,
								Lib.GetScaleVal(0),
								Lib.GetScaleVal(44)));

				// 以下手相で複数出るプログラム
				boolean aisyo = false;
				if( m_app.m_current_menu_data != null ) {
					aisyo = m_app.m_current_menu_data.isAisyouShindan();
				}

				if(	aisyo &&
					m_mode != 2 )
				{
					ImageView line_view;
					// Each missing path falls back to the user's own mytesou.hand, so both halves
					// may come from the same file.
					if( m_other_tesou_path_1 == null ) {
						hand_data_0 = HandTesData.LoadData(getFilesDir() + "/mytesou.hand");
					}else{
						hand_data_0 = HandTesData.LoadData(m_other_tesou_path_1);
					}
					if( m_other_tesou_path_2 == null ) {
						hand_data_1 = HandTesData.LoadData( getFilesDir() + "/mytesou.hand" );
					}else{
						hand_data_1 = HandTesData.LoadData(m_other_tesou_path_2);
					}

					TesData tesou = null;
					try {
						// Only 1 or 2 load data; any other m_hand_1 leaves tesou null, and then
						// neither person is drawn.
						if( m_hand_1 == 1 ) {
							m_Tesou_JSON = hand_data_0.getLeftTesouJSON();
							tesou = TesData.LoadTesouTesDataFromJSON(m_Tesou_JSON, false);
						}
						else if(m_hand_1 == 2)
						{
							m_Tesou_JSON = hand_data_0.getRightTesouJSON();
							tesou = TesData.LoadTesouTesDataFromJSON(m_Tesou_JSON, true);
						}
					}catch(Exception e){
						tesou = null;
					}

					Bitmap bm = tesou == null ? null : tesou.getTesouLineBitmap( null );

					if( bm != null ){
						// ImageViewにセット
						line_view = new ImageView(this);
						line_view.setImageBitmap(bm);

						// 表示位置設定
						float rw = APPDATA.m_Display_Width/2.f / (float) bm.getWidth();
						float rh = dph/2.f / (float) bm.getHeight();
						if (!(rw < rh)) {
							rw = rh;
						}
						int w = (int) (((float) bm.getWidth()) * rw);
						int h = (int) (((float) bm.getHeight()) * rw);
						int x = (APPDATA.m_Display_Width / 2 - w) / 2;
						int y = (dph - h) / 2;
						hand_layout.addView(line_view, new AbsoluteLayout.LayoutParams(w, h, x, y));
						// Data of version 200 or above gets an extra overlay whose image is chosen
						// by m_simian.
						if( tesou.m_version >= 200 ) {
							ImageView line_ex_view;
							if( tesou.m_simian != 0 )
							{
								line_ex_view = new ImageView(this);
								line_ex_view.setImageResource(R.drawable.lines_ex_41);
							}
							else
							{
								line_ex_view = new ImageView(this);
								line_ex_view.setImageResource(R.drawable.lines_ex_000);
							}
							// 大きさ変更
							float r1 = ((float) Lib.GetScaleVal(120)) / w;
							float r2 = ((float) Lib.GetScaleVal(108)) / h;
							if (!(r1 < r2)) {
								r1 = r2;
							}
							int ex_w = (int) (Lib.GetScaleVal(120) * r1);
							int ex_h = (int) (Lib.GetScaleVal(108) * r1);
							int ex_x = (int) (Lib.GetScaleVal(194) * r1);
							int ex_y = (int) (Lib.GetScaleVal(22) * r1) + y;
							line_ex_view.setLayoutParams(new AbsoluteLayout.LayoutParams(ex_w, ex_h, ex_x, ex_y));
							hand_layout.addView(line_ex_view);
						}
						// The first person's data is released here, and tesou is cleared for the
						// second person.
						tesou.release();
						tesou = null;

						// 2人目は1人目の右隣に表示
						try {
							if (m_hand_2 == 1) {
								m_Tesou_JSON_2 = hand_data_1.getLeftTesouJSON();
								tesou = TesData.LoadTesouTesDataFromJSON(m_Tesou_JSON_2, false);
							} else if (m_hand_2 == 2) {
								m_Tesou_JSON_2 = hand_data_1.getRightTesouJSON();
								tesou = TesData.LoadTesouTesDataFromJSON(m_Tesou_JSON_2, true);
							}
						} catch (Exception e) {
							tesou = null;
						}
						bm = tesou == null ? null : tesou.getTesouLineBitmap( null );
						if( bm != null) {
							// ImageViewにセット
							line_view = new ImageView(this);
							line_view.setImageBitmap(bm);
							// AbsoluteLayoutにImageViewを表示
							// 表示位置設定
							hand_layout.addView(line_view, new AbsoluteLayout.LayoutParams(w, h, x + w, y));
							if( tesou.m_version >= 200 ) {
								ImageView line_ex_view;
								if( tesou.m_simian != 0 )
								{
									line_ex_view = new ImageView(this);
									line_ex_view.setImageResource(R.drawable.lines_ex_41);
								}
								else
								{
									line_ex_view = new ImageView(this);
									line_ex_view.setImageResource(R.drawable.lines_ex_000);
								}
								// 大きさ変更
								float r1 = ((float) Lib.GetScaleVal(120)) / w;
								float r2 = ((float) Lib.GetScaleVal(108)) / h;
								// Keeps the smaller ratio, the same rule as the first overlay,
								// then shifts it right by w.
								if (r1 < r2) {
									r2 = r1;
								}
								int ex_w = (int) (Lib.GetScaleVal(120) * r2);
								int ex_h = (int) (Lib.GetScaleVal(108) * r2);
								int ex_x = (int) (Lib.GetScaleVal(194) * r2) + w;
								int ex_y = (int) (Lib.GetScaleVal(22) * r2) + y;
								line_ex_view.setLayoutParams(new AbsoluteLayout.LayoutParams(ex_w, ex_h, ex_x, ex_y));
								hand_layout.addView(line_ex_view);
							}
							tesou.release();
						}
					}
				}else{
					//------------------------------------------------------------
					//	手データ
					//------------------------------------------------------------
					if( m_mode == 2 )
					{
						// Mode 2 reloads the file named by m_current_handtes_data, so that field
						// must be set before this screen opens in mode 2.
						hand_data_0 = HandTesData.LoadData(m_app.m_current_handtes_data.m_FileName);
					}
					else
					{
						if (m_other_tesou_path == null) {
							hand_data_0 = HandTesData.LoadData(getFilesDir() + "/mytesou.hand");
						} else {
							hand_data_0 = HandTesData.LoadData(m_other_tesou_path);
						}
					}

					// Published so the mode 2 back paths can read m_FileName; replaced on every
					// pass through this branch.
					m_app.m_current_handtes_data = hand_data_0;

					TesData tesou = null;

					// Load failures are swallowed, leaving tesou null so that no line image is
					// drawn.
					try {
						if(m_hand == 1)
						{
							m_Tesou_JSON = hand_data_0.getLeftTesouJSON();
							tesou = TesData.LoadTesouTesDataFromJSON(m_Tesou_JSON, false);
						}
						else if(m_hand == 2)
						{
							m_Tesou_JSON = hand_data_0.getRightTesouJSON();
							tesou = TesData.LoadTesouTesDataFromJSON(m_Tesou_JSON, true);
						}
					}catch(Exception e){
					}

					ImageView line_view;

					Bitmap bm = tesou == null ? null : tesou.getTesouLineBitmap( null );

					if( bm != null ){
						// ImageViewにセット
						line_view = new ImageView(this);
						line_view.setImageBitmap( bm );

						// 表示位置設定
						float rw = ((float)APPDATA.m_Display_Width)/ (float) bm.getWidth();
						float rh = ((float)dph) / (float) bm.getHeight();
						if( !(rw < rh) )
						{
							rw = rh;
						}

						int w = (int)(((float) bm.getWidth())*rw);
						int h = (int)(((float) bm.getHeight())*rw);

						int x = (APPDATA.m_Display_Width - w)/2;
						int y = (dph - h)/2;
						hand_layout.addView(line_view, new AbsoluteLayout.LayoutParams(w, h, x, y));
						if( tesou.m_version >= 200 ) {
							ImageView line_ex_view;
							if( tesou.m_simian != 0 )
							{
								line_ex_view = new ImageView(this);
								line_ex_view.setImageResource(R.drawable.lines_ex_41);
							}
							else
							{
								line_ex_view = new ImageView(this);
								line_ex_view.setImageResource(R.drawable.lines_ex_000);
							}

							// Unlike the compatibility layout, this overlay has a fixed scaled
							// size and position, not one derived from the line image.
							line_ex_view.setLayoutParams(
									new AbsoluteLayout.LayoutParams(
											Lib.GetScaleVal(120),
											Lib.GetScaleVal(108),
											Lib.GetScaleVal(194),
											Lib.GetScaleVal(50 ) ) );

							hand_layout.addView( line_ex_view );
						}

						tesou.release();
					}	//	if( bm != null ){

					//------------------------------------------------------------
					//	利き手判定
					//------------------------------------------------------------
					if(hand_data_0.IsLeftRightTesouSave())
					{
						ImageView kikitebn = null;
						int[] kiki_image =
						{
							R.drawable.on_handphoto_inborn,
							R.drawable.on_handphoto_acquired
						};

						int kikite_img = -1;
						// For the left hand (m_hand 1) a non-zero GetKikite picks index 1; for any
						// other m_hand the test is inverted. Example: GetKikite 0 gives index 0
						// with m_hand 1 and index 1 with m_hand 2.
						if (m_hand == 1)
						{
							if( hand_data_0.GetKikite() !=0 )
								kikite_img = 1;
							else
								kikite_img = 0;
						}
						else
						{
							if( hand_data_0.GetKikite() == 0 )
								kikite_img = 1;
							else
								kikite_img = 0;
						}

						if( kikite_img != -1 ) {
							// 先天/後天の利き手表示
							m_kikite = kikite_img;
							// m_kikite is stored in every locale, but the badge is drawn only when
							// the default locale equals Locale.JAPAN (ja_JP).
							if (Locale.JAPAN.equals(Locale.getDefault()))
							{
								kikitebn = new ImageView(this);
								kikitebn.setImageResource(kiki_image[kikite_img]);
								kikitebn.setLayoutParams(
										new AbsoluteLayout.LayoutParams(
												Lib.GetScaleVal(94),
												Lib.GetScaleVal(32),
												Lib.GetScaleVal(6),
												Lib.GetScaleVal(50)));
								hand_layout.addView(kikitebn);
							}
						}
					}
				}
			}
		}

		// 画面下端からのボタン位置（広告分を含む）
		int btn_bottom = 0;
		// btn_bottom is in unscaled units and is converted at placement. Example: ads on in mode 0
		// gives 105, so the buttons' top sits at height - GetScaleVal(105).
		if(APPDATA.m_use_ad)
		{
			btn_bottom = 50;
		}

		{
			if (m_mode == 0)
			{
				btn_bottom += 55;

				//	再撮影ボタン
				{
					// Left button at x=8; the OK button mirrors it with x = width - 177, leaving
					// an 8-unit right margin after its 169 width.
					ImageButton retakebn = new ImageButton(this);
					retakebn.setBackgroundResource( R.xml.btn_retake );
					retakebn.setFocusable(true);

					retakebn.setLayoutParams(	new AbsoluteLayout.LayoutParams(
							Lib.GetScaleVal(133),
							Lib.GetScaleVal(47),
							Lib.GetScaleVal(8),
							APPDATA.m_Display_Height - Lib.GetScaleVal(btn_bottom)));

					main_layout.addView(retakebn);

					retakebn.setOnClickListener(new View.OnClickListener(){
						@SuppressWarnings("deprecation")
						public void onClick( View v ) {
							Intent next = new Intent( v.getContext(), TesouCamera.class );
							Activity parentActivity = (Activity) v.getContext();
							next.putExtra("slotno", m_slot_no);
							// 前画面から　ひきつぎ
							next.putExtra("last", getIntent().getIntExtra("last", -1));
							parentActivity.startActivity(next);
							DispTesou.this.finish();
						}
					});
				}

				//	OKボタン
				{
					ImageButton choicebn = new ImageButton(this);
					choicebn.setBackgroundResource( R.xml.btn_photook );
					choicebn.setFocusable(true);

					choicebn.setLayoutParams(new AbsoluteLayout.LayoutParams(
							Lib.GetScaleVal(169),
							Lib.GetScaleVal(47),
							APPDATA.m_Display_Width - Lib.GetScaleVal(177),
							APPDATA.m_Display_Height - Lib.GetScaleVal(btn_bottom)));

					main_layout.addView(choicebn);
					choicebn.setOnClickListener(new View.OnClickListener() {
						@SuppressWarnings("deprecation")
						public void onClick(View v) {
							//	次画面
							Intent next = new Intent(DispTesou.this, TesouAnime.class);

							next.putExtra("slotno", m_slot_no);

							//	前画面から　引継
							next.putExtra("last", getIntent().getIntExtra("last", -1));

							startActivity(next);

							//	この画面は終了
							finish();

						}
					});
				}
			}
			else
			{
				//	エフェクト始まるボタン
				if( m_mode != 2 )
				{
				// Only mode 1 gets a bottom button. It is centred: with width 320 and a scale of
				// 1, x = (320 - 169) / 2 = 75.
				ImageButton choicebn = new ImageButton(this);
				choicebn.setBackgroundResource( R.xml.btn_kantei );
				choicebn.setFocusable(true);
				btn_bottom += 55;
				choicebn.setLayoutParams(new AbsoluteLayout.LayoutParams(
						Lib.GetScaleVal(169),
						Lib.GetScaleVal(47),
						(APPDATA.m_Display_Width -
						Lib.GetScaleVal(169))/2,
						APPDATA.m_Display_Height - Lib.GetScaleVal(btn_bottom) ));
				main_layout.addView(choicebn);
				choicebn.setOnClickListener(new View.OnClickListener(){
					public void onClick( View v ) {
						StartFadeOut();
					}
				});
				}
			}
		}

		setContentView(main_layout);

	}

	/**
	 * Switches to the other hand: when the right hand (2) is shown it stores the left JSON, and
	 * the reverse for 1; any other m_hand keeps the JSON from onCreate. Writes that JSON and the
	 * user name to slot 0, needing hand_data_0 from onCreate. Flips the incoming "kikite" extra (1
	 * becomes 0, anything else 1), sets "last" to 0 and forwards "handpath" to Result.
	 */
	public void backResult(){
		Intent newIntent = new Intent( this, Result.class );
		if(m_hand == 2) {
			m_Tesou_JSON = hand_data_0.getLeftTesouJSON();
		}else if(m_hand == 1){
			m_Tesou_JSON = hand_data_0.getRightTesouJSON();
		}
		if (this.getIntent().getIntExtra("kikite", -1) == 1)
		{
			if(APPDATA.get_kikite(this) == 0) {
				m_app.m_SlotData[0].SetJSON(m_Tesou_JSON, hand_data_0.GetUserName());
			}else{
				m_app.m_SlotData[0].SetJSON(m_Tesou_JSON, hand_data_0.GetUserName());
			}
			newIntent.putExtra("kikite", 0);
			newIntent.putExtra("last", 0);
		}
		else
		{
			if(APPDATA.get_kikite(this) == 0) {
				m_app.m_SlotData[0].SetJSON(m_Tesou_JSON, hand_data_0.GetUserName());
			}else{
				m_app.m_SlotData[0].SetJSON(m_Tesou_JSON, hand_data_0.GetUserName());
			}
			newIntent.putExtra("kikite", 1);
			newIntent.putExtra("last", 0);
		}

		newIntent.putExtra("handpath", getIntent().getStringExtra("handpath"));
		startActivity(newIntent);
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {

		if( ((APPDATA)getApplication()).m_tutorial ){
			return false;
		}

		if(KeyCode == KeyEvent.KEYCODE_BACK) {
			if( getIntent().getIntExtra("last", -1) != -1 ){
				backResult();
				return true;
			}
			if(m_mode == 2)
			{
				Intent intent = new Intent(this, SelectTesou.class);
				intent.putExtra("edit", true);
				intent.putExtra("slotno", m_slot_no);
				intent.putExtra("path", m_app.m_current_handtes_data.m_FileName);
				startActivity(intent);
				finish();
			}
			else
			{
				Intent next = new Intent(this, Landing.class);
				next.putExtra("slotno", m_slot_no);
				startActivity(next);
				finish();
			}
        }else if(KeyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        }

        return true;
    }

	@Override
	protected void onDestroy()
	{
		// Clears hand_view's background and bitmap when it was set, then detaches every view from
		// the window's decor view.
		super.onDestroy();

		if( hand_view != null )
		{
			hand_view.setBackgroundDrawable( null );
			hand_view.setImageBitmap(null);
		}

		// バインドの解除
		// アクティビティが終了される時，バインドは解除する
		((ViewGroup)getWindow().getDecorView()).removeAllViews();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	public void StartFadeOut()
	{
		// Alpha rises from 0 to 1 over 2000 ms on a black view added last to main_layout, so it is
		// drawn above the other children while it fades in.
		AlphaAnimation fadeout = new AlphaAnimation(0.0f, 1.0f);
		fadeout.setDuration(2000);

		fadeout.setAnimationListener(new AlphaAnimation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			animation.reset();
			// Next is posted rather than called directly, so it runs after this animation callback
			// has returned, on the looper of the thread that created the Handler.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Next();
				}
			});
		}
		});

		View	v = new View(this);
		v.setBackgroundColor(Color.BLACK);
		v.setAnimation(fadeout);
		main_layout.addView(v);
		v.startAnimation(fadeout);
	}

	public void Next()
	{
		// A null m_current_menu_data counts as single mode, as in onCreate. Single mode
		// forwards kikite, handpath and "last" = 1 when a "last" extra came in; compatibility mode
		// fills both slots and passes no extras.
		if( m_app.m_current_menu_data == null || !m_app.m_current_menu_data.isAisyouShindan() )
		{
			Intent newIntent = new Intent( this, Result.class );
			m_app.m_SlotData[0].SetJSON(m_Tesou_JSON, hand_data_0.GetUserName());

			// Holds -1 when the dominant-hand block in onCreate did not run.
			newIntent.putExtra("kikite", m_kikite);
			if( getIntent().getIntExtra("last", -1) != -1 ){
				// 引継ぎ
				newIntent.putExtra("last", 1);
			}

			newIntent.putExtra("handpath", getIntent().getStringExtra("handpath"));
			startActivity(newIntent);

			finish();
		}
		else
		{
			Intent newIntent = new Intent( this, Result.class );
			m_app.m_SlotData[0].SetJSON(m_Tesou_JSON, hand_data_0.GetUserName());
			// Slot 1 needs hand_data_1, which onCreate loads only in the compatibility branch
			// outside mode 2.
			m_app.m_SlotData[1].SetJSON(m_Tesou_JSON_2, hand_data_1.GetUserName());
			startActivity(newIntent);

			finish();
		}
	}
}
