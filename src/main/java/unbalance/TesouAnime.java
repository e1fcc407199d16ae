/*
 * Shows a captured hand image while it is analysed in the background, then animates the result and
 * moves on to the next screen. onCreate builds the views and starts a thread on this class's
 * run(). That thread drives the intro animation, starts TesouThread (a server request on older
 * SDKs, otherwise or on failure tesoueng.DoTesouProcEx), waits for it, logs analytics and posts
 * handler_saved. handler_saved fades in the outlined image and starts line_r, whose last step adds
 * a button that fires handler_last; handler_last stores the result by registration mode and routes
 * on. onDestroy sets m_thread_stop, which run() checks between stages.
 */
package unbalance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import jp.co.unbalance.tesou.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * run() is the body of m_anime_thread and runs off the UI thread, so every view change it causes
 * goes through one of the Handlers below.
 */
public class TesouAnime extends TesouActivity implements Runnable {
	AlertDialog.Builder alertDialogBuilder;
	Ringtone ringtone = null;	
	APPDATA m_app = null;
	Context m_my;
	/**
	 * Read from the "slotno" extra (default 0) and passed on to the camera, tutorial and edit
	 * screens.
	 */
	int m_slot_no = 0;
	/**
	 * Set to 1 once handler_last has removed main_view and begins routing.
	 */
	int ret = 0;
	ProgressBar m_progressBar = null;
	boolean m_UseFlash = false; 
	TesouObject m_TesouObject = new TesouObject();
	/**
	 * Taken from the "mode" extra; any nonzero value makes run() sleep one second and return
	 * without analysing.
	 */
	int m_mode = 0;
	Handler update_handler = new Handler();
	public void update_outline( TesouObject to ){
        }
	int isLeft = -1;
	/**
	 * Next pixel column to paint in the 16-pixel progress bitmap; update_progress adds its step
	 * only after painting, so steps of 1 fill columns 0, 1, 2 in turn.
	 */
	float progress = 0;
	TesouThread m_tesou_thread = null;
	/**
	 * Set by onDestroy; run() tests it between stages so that a closed activity posts no further
	 * result messages.
	 */
	boolean m_thread_stop = false;
	Thread m_anime_thread = null;
	Canvas canvas = null;
	ImageView progress_view = null;
	Canvas bar_canvas = null;
	AbsoluteLayout main_layout;
	/**
	 * JPEG encoding of m_DispImage at quality 100, made in onCreate and handed to TesData when the
	 * result is stored.
	 */
	byte[] m_jpeg_data = null;
	ImageView m_Check_AnimeView;
	int m_FCheckNo;
	AnimationDrawable animation;
	String m_path;
	Bitmap m_DispImage = null;
	Paint c_paint = new Paint();
	Handler m_tips_handler = new Handler();
	TipsWindow m_tips_view = null;
	/**
	 * Shuffled tip drawable IDs built in onCreate; tips_r always shows the head of this list.
	 */
	Vector m_tips_res;
	/**
	 * Result string taken from TesouThread; handler_last treats one containing "?" as an
	 * unrecognised hand and one containing "!0" as an unclear photo.
	 */
	String m_result;
	TesouAnime_View main_view;
	AlphaAnimation alpha_anim;
	AlphaAnimation alpha_anim_2;
	ImageView m_Kaiseki_ImgView;
	/**
	 * Maximum from the last reset call of update_progress; end_progress paints columns 0 through
	 * this value in one step.
	 */
	int progress_max;
	String m_Version;
	byte bmp_buffer[];

	// Shows the next tip and rotates the tip list every 30 seconds
	Runnable tips_r = new Runnable(){
		@Override
		public void run(){
			Lib.Trace("tips r");
			Integer res = (Integer)m_tips_res.firstElement();
			if( res != null ){
				m_tips_view.SetVisible( true );
				m_tips_view.SetImage( TesouAnime.this, res );
				// Moving the shown tip from the head to the tail makes the next run show the
				// following one, so the tips cycle through the shuffled order.
				m_tips_res.remove( res );
				m_tips_res.add( res );
				// run() nulls m_tips_handler after the analysis and onDestroy does the same, which
				// ends this 30 s chain.
				if( m_tips_handler != null )
					m_tips_handler.postDelayed( TesouAnime.this.tips_r, 30000 );
			}
		}
	};

	/**
	 * Index of the line being drawn; -1 means line_r has not yet built its overlay views.
	 */
	int drawlineno = -1;
	/**
	 * Progress of the current line from 0 toward 1, advanced by about 1/30 per 33 ms frame, so
	 * each line takes roughly one second.
	 */
	float time = 0;
	ImageView m_setumei = null;
	ImageView m_sucess = null;

	// Draws the palm lines one after another, then shows the result and the next button
	Runnable line_r = new Runnable(){
		@Override
		public void run(){
			Lib.Trace("line r time = " + time);
			// On the first call the overlay views are only created; they are added to the layout
			// after the last line, and this frame just invalidates and reschedules.
			if( drawlineno == -1 ){
				m_setumei = new ImageView( TesouAnime.this );
				if( m_TesouObject.m_status_simian != 0 )
					m_setumei.setImageResource( R.drawable.lines_ex_41 );
				else
					m_setumei.setImageResource( R.drawable.lines_ex_000 );
				drawlineno = 1;
				// The explanation image goes at scaled x 194 when image_is_flipped is set and at x
				// 6 otherwise, both at scaled y 50.
				if( m_TesouObject.image_is_flipped != 0 )
					m_setumei.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(120), Lib.GetScaleVal(108), Lib.GetScaleVal(194), Lib.GetScaleVal(50) ) );
				else
					m_setumei.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(120), Lib.GetScaleVal(108), Lib.GetScaleVal(6), Lib.GetScaleVal(50) ) );
				m_sucess = new ImageView( TesouAnime.this );
				m_sucess.setImageResource( R.drawable.sub_analyze_success );
				// The success banner is centred: if GetScaleVal(320) were 640 on a 720-pixel-wide
				// display, x would be (720 − 640) / 2 = 40.
				m_sucess.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(320), Lib.GetScaleVal(42),
						( APPDATA.m_Display_Width - Lib.GetScaleVal(320) ) / 2, ( APPDATA.m_Display_Height - Lib.GetScaleVal(42) ) / 2 ) );
				time = 0;
			}else{
				// a simian line jumps straight to the last stage
				boolean simian = m_TesouObject.m_status_simian != 0;
				int last_line = simian ? 4 : 3;
				// A line whose time has passed 1.0 stays drawn; the next one starts after a 1 s
				// pause, and after last_line the views are added and nothing is rescheduled, which
				// stops the chain.
				if( time > 1.0f ){
					if( drawlineno == last_line ){
						ShowToastText( getResources().getString( R.string.Analysing_has_been_completed2 ) );
						ImageButton next = new ImageButton( TesouAnime.this );
						next.setBackgroundResource( R.xml.btn_analyze_next );
						next.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(215), Lib.GetScaleVal(60),
								( APPDATA.m_Display_Width - Lib.GetScaleVal(215) ) / 2, APPDATA.m_Display_Height - Lib.GetScaleVal(68) ) );
						next.setOnClickListener( new View.OnClickListener(){
							@Override
							public void onClick( View v ){
								handler_last.sendMessage( new Message() );
							}
						});
						main_layout.addView( m_setumei );
						main_layout.addView( m_sucess );
						main_layout.addView( next );
						return;
					}
					time = 0;
					// Without a simian line the drawing order is 1, 2, 3; with one it is 1 then 4,
					// both ending on last_line.
					if( simian )
						drawlineno = 4;
					else
						drawlineno++;
					if( m_tips_handler != null )
						m_tips_handler.postDelayed( line_r, 1000 );
					return;
				}
				// Draws onto canvas, which is backed by m_imgKaiseki, so the invalidate below
				// makes the new segment visible in m_Kaiseki_ImgView.
				m_TesouObject.DrawLine( canvas, 1, time, drawlineno );
				time += 0.03333333f;
			}
			m_Kaiseki_ImgView.invalidate();
			if( m_tips_handler != null )
				m_tips_handler.postDelayed( line_r, 33 );
		}
	};
	  
	/**
	 * Runs on the UI thread for each message run() sends every 33 ms, stepping the intro animation
	 * in main_view.
	 */
	private Handler handler = new Handler(){
              @Override
              public void handleMessage(Message msg) 
              {
                   main_view.update();
              }
	};

	 /**
	  * Sent once by run() when main_view reports that its intro has ended; the check animation
	  * then plays until handler_saved or handler_mode removes it.
	  */
	 private Handler anime_start = new Handler(){
		 @Override
		 public void handleMessage( Message msg ){
			 m_Check_AnimeView.setVisibility(View.VISIBLE);
			 animation.start();  
		 }
	 };

	 Bitmap m_imgKaiseki = null;	 
	 private Handler handler_saved = new Handler() {
	 		@Override
			public void handleMessage(Message msg) {
				Lib.Trace("handleMessage handler3");
				// Marks the end of a successful analysis: sound, check animation stopped and
				// removed, tips hidden.
				PlaySuccessSound();
				animation.stop();
				m_tips_view.SetVisible( false );
				main_layout.removeView( m_Check_AnimeView );
				alpha_anim = new AlphaAnimation( 0.0f,1.0f );
				alpha_anim.setDuration(4000);
				alpha_anim_2 = new AlphaAnimation( 1.0f,0.0f );
				alpha_anim_2.setDuration(4000);
				alpha_anim.setAnimationListener( new Animation.AnimationListener(){
					@Override
					public void onAnimationStart( Animation animation ){
						Lib.Trace("onAnimationStart");
					}
					@Override
					public void  onAnimationRepeat( Animation animation ){
						Lib.Trace("onAnimationRepeat");
					}
					@Override
					public void onAnimationEnd( Animation animation ){
						Lib.Trace("onAnimationEnd");
						animation.reset();
						// A new Handler is needed because run() set m_tips_handler to null after
						// the analysis, and line_r schedules all its frames on it.
						m_tips_handler = new Handler();		    
						m_tips_handler.postDelayed( line_r, 300 );
					}
				});
				// The outline is drawn into m_imgKaiseki before the bitmap is shown, so it is
				// already present in the first faded-in frame.
				m_TesouObject.DrawOutLine( canvas,1 );
				// 手の画像を入れる
				float w_rate =(float)APPDATA.m_Display_Width / (float)(m_imgKaiseki.getWidth());
				float h_rate =(float)APPDATA.m_Display_Height / (float)(m_imgKaiseki.getHeight());
				m_Kaiseki_ImgView.setImageBitmap(m_imgKaiseki);
				m_Kaiseki_ImgView.setAnimation( alpha_anim );  
				// The smaller ratio is used so the whole image fits the display without changing
				// its aspect ratio; a 480×640 image on a 720×1280 display gives w_rate 1.5 and
				// h_rate 2.0, so it is placed at 720×960 at (0, 160).
				if( w_rate < h_rate ){
					w_rate = (float)APPDATA.m_Display_Width / (float)(m_imgKaiseki.getWidth());
					int w = (int)((float)m_imgKaiseki.getWidth() * w_rate);
					int h = (int)((float)m_imgKaiseki.getHeight() * w_rate);
					int x = (APPDATA.m_Display_Width - w ) / 2;
					int y = (APPDATA.m_Display_Height - h ) / 2;
					main_layout.addView( m_Kaiseki_ImgView , new AbsoluteLayout.LayoutParams(w, h, x, y));  
				}else{
					h_rate = (float)APPDATA.m_Display_Height / (float)(m_imgKaiseki.getHeight());
					int w = (int)((float)m_imgKaiseki.getWidth() * h_rate);
					int h = (int)((float)m_imgKaiseki.getHeight() * h_rate);
					int x = (APPDATA.m_Display_Width - w ) / 2;
					int y = (APPDATA.m_Display_Height - h ) / 2;
					main_layout.addView( m_Kaiseki_ImgView , new AbsoluteLayout.LayoutParams(w, h, x, y));  
				}
				// Both 4 s fades run together: the marked image comes in while main_view fades
				// out.
				m_Kaiseki_ImgView.startAnimation( alpha_anim );  
			    main_view.startAnimation( alpha_anim_2 );
			}
	 	 };
	 	 
		/**
		 * Fired by the next button that line_r adds, or directly by run() when hand_match_error is
		 * above 1500.
		 */
		private Handler handler_last = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Lib.Trace("handleMessage handler4");
				// With no result nothing happens and the screen stays as it is.
				if( m_result == null )
					return;
				main_layout.removeView( main_view );
				ret = 1;
				Lib.Trace("Current HandTesData "+ m_app.m_current_handtes_data );
				Lib.Trace("m_registmode "+ m_app.m_registmode );

				// Yes reopens TesouCamera for the same slot and closes this screen; No or
				// cancelling the dialog only closes it.
				if( m_result.indexOf("?") != -1 ){
					alertDialogBuilder = new AlertDialog.Builder(TesouAnime.this);
					alertDialogBuilder.setMessage(getResources().getString(R.string.We_could_not_recognize_it_as_hand));
					alertDialogBuilder.setPositiveButton(
						    R.string.Yes, new DialogInterface.OnClickListener() { 
						        @Override
						        public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(m_my, TesouCamera.class);
									intent.putExtra("slotno", m_slot_no);
									startActivity(intent);
									finish();		        	   
						        }
						    });
					alertDialogBuilder.setNegativeButton(
						    R.string.No, new DialogInterface.OnClickListener(){ 
						        @Override
						        public void onClick(DialogInterface dialog, int which) {
						            // ボタンをクリックしたときの動作
				        			finish();
						        }
						    });	
					alertDialogBuilder.setOnCancelListener(
						new DialogInterface.OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();	
					return;
				}
				// Offers the same three choices as the unrecognised-hand dialog, with a different
				// message.
				if( m_result.indexOf("!0") != -1 ){
					alertDialogBuilder = new AlertDialog.Builder(TesouAnime.this);
					alertDialogBuilder.setMessage(getResources().getString(R.string.The_photo_was_not_Clear_for_Analayzing));
					alertDialogBuilder.setPositiveButton(
						    R.string.Yes, new DialogInterface.OnClickListener() { 
						        @Override
						        public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(m_my, TesouCamera.class);
									intent.putExtra("slotno", m_slot_no);
									startActivity(intent);
									finish();		        	   
						        }
						    });
					alertDialogBuilder.setNegativeButton(
						    R.string.No, new DialogInterface.OnClickListener(){ 
						        @Override
						        public void onClick(DialogInterface dialog, int which) {
						            // ボタンをクリックしたときの動作
				        			finish();
						        }
						    });	
					alertDialogBuilder.setOnCancelListener(
						new DialogInterface.OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();	
					return;
				}
				// Registration mode 0 (a quick shot from Help) saves nothing and closes.
				if( ((APPDATA)getApplication()).m_registmode == 0 ){ 
					finish();
					return;
				}
				// データ保存 
				int registmode = ((APPDATA)getApplication()).m_registmode ;
				
				JSONObject jsonresult = null;
				
				if( registmode == 1 ) {
					try {
						// If building the JSON throws IOException or JSONException, jsonresult
						// stays null and that null is stored; any other exception skips the store
						// and is only traced.
						try {
							jsonresult = TesData.getTesouTes2DataJSON( m_result, m_DispImage.getWidth(), m_DispImage.getHeight(), m_jpeg_data, m_TesouObject );
						} catch (IOException | JSONException e) {
						}
						((APPDATA)getApplication()).m_current_handtes_data.SetLeftTesouJSON( jsonresult );
					} catch (Exception e) {
						Lib.Trace("null!!! ");
					}
				}
				else {
					try {
						try {
							jsonresult = TesData.getTesouTes2DataJSON( m_result, m_DispImage.getWidth(), m_DispImage.getHeight(), m_jpeg_data, m_TesouObject );
						} catch (IOException | JSONException e) {
						}
						((APPDATA)getApplication()).m_current_handtes_data.SetRightTesouJSON( jsonresult );
					} catch (Exception e) {
						Lib.Trace("null!!! ");
					}									
				}
				tesoueng.ObjectFree();
				// In the tutorial, once both sides are saved the data is re-saved and Tutorial
				// opens with "last"; otherwise the data is written and Tutorial opens with "next".
				if( ((APPDATA)getApplication()).m_tutorial == true ){
					if( ((APPDATA)getApplication()).m_current_handtes_data.IsLeftRightTesouSave() == true ){
						try {
							((APPDATA)getApplication()).m_current_handtes_data.ReSaveData();
						} catch (IOException e) {
							Lib.LogI( e.toString() );
						}
						Intent intent = new Intent(m_my, Tutorial.class);
			        	if( m_app.m_my_tesou == true )
			        		intent.putExtra("mymode", true);	
			        	else
			        		intent.putExtra("mymode", false);
						intent.putExtra("slotno", m_slot_no);
						intent.putExtra("last", true);
						startActivity(intent);
						finish();
						return;
					}
					// A null m_FileName means the data has no file yet: the user's own data goes
					// to "mytesou.hand" in the files directory, other data to a name from
					// Lib.GetHandSaveFileName() under files/savetesou.
					if( ((APPDATA)getApplication()).m_current_handtes_data.m_FileName == null ){
			        	if( ((APPDATA)getApplication()).m_my_tesou == true )  {
			        		try {
			        			((APPDATA)getApplication()).m_current_handtes_data.SaveData(getFilesDir().getPath(), "mytesou.hand");
							} catch (IOException e) {
								Lib.LogI( e.toString() );
							}
			        	}
			        	else {
			            	try {
			            		String fname = Lib.GetHandSaveFileName();
			            		String dirname = getFilesDir().getPath();
			            		dirname += "/savetesou";

								((APPDATA)getApplication()).m_current_handtes_data.SaveData( dirname, fname );
							} catch (IOException e) {
								Lib.LogI( e.toString() );
							}
			        	}							
					}
					else{
						try {
							((APPDATA)getApplication()).m_current_handtes_data.ReSaveData();
						} catch (IOException e) {
							Lib.LogI( e.toString() );
						}
		        	}
			        
					Intent intent = new Intent(m_my, Tutorial.class);
		        	if( m_app.m_my_tesou == true )
		        		intent.putExtra("mymode", true);	
		        	else
		        		intent.putExtra("mymode", false);
					intent.putExtra("slotno", m_slot_no);
					intent.putExtra("next", true);
					startActivity(intent);
					finish();
					return;
				}
				// APPDATA.m_result, a flag separate from the m_result string, chooses between
				// showing Result and reopening SelectTesou in edit mode.
				if( ((APPDATA)getApplication()).m_result == true ){
					Lib.TRACE("今回のバージョンでここを通る！");
					try {
						m_app.m_current_handtes_data.ReSaveData();
					} catch (IOException e) {
						Lib.TRACE(e.toString());
					}
					Intent intent = new Intent(TesouAnime.this, Result.class);
					if( ((APPDATA)getApplication()).m_registmode == 1 ){
						// Slot 0 gets the JSON of the side just analysed, so Result reads from
						// that slot.
						APPDATA.m_SlotData[0].SetJSON( m_app.m_current_handtes_data.getLeftTesouJSON(), m_app.m_current_handtes_data.GetUserName() );
					}else
					if( ((APPDATA)getApplication()).m_registmode == 2 ){
						APPDATA.m_SlotData[0].SetJSON( m_app.m_current_handtes_data.getRightTesouJSON(), m_app.m_current_handtes_data.GetUserName() );
					}
					// kikite is 0 when GetKikite() is 0 and registmode is 1, or when GetKikite()
					// is nonzero and registmode is 2; in the other cases it is 1.
					if( m_app.m_current_handtes_data.GetKikite() == 0 ) {
						if( ((APPDATA)getApplication()).m_registmode == 1 )
							intent.putExtra("kikite", 0);
						else
							intent.putExtra("kikite", 1);
					}
					else {
						if( ((APPDATA)getApplication()).m_registmode == 1 )
							intent.putExtra("kikite", 1);
						else
							intent.putExtra("kikite", 0);
					}
					// Passes on this activity's own "last" extra, or -1 when it was not given.
					intent.putExtra("last", TesouAnime.this.getIntent().getIntExtra("last", -1));
					startActivity(intent);
				} else {
					try {
						m_app.m_current_handtes_data.ReSaveData();
					} catch (IOException e) {
						Lib.TRACE(e.toString());
					}
					Intent intent = new Intent(TesouAnime.this, SelectTesou.class);
					intent.putExtra("edit", true);
					intent.putExtra("slotno", m_slot_no);
					// Edit mode reopens the saved file, so m_FileName must have been set by an
					// earlier save for the path to be useful.
					intent.putExtra("path", m_app.m_current_handtes_data.m_FileName);
					startActivity(intent);
				}
				// Both the Result and the SelectTesou branches end here by closing this screen.
				finish();
			}
		};
	
		 /**
		  * Fades a full-screen black view in over 2 s, then opens Result and closes this screen.
		  */
		 private Handler handler_mode = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Lib.Trace("handleMessage handler_mode");
					animation.stop();  
					main_layout.removeView( m_Check_AnimeView );
					AlphaAnimation animation;
			        	animation = new AlphaAnimation(0.0f, 1.0f);
			        	animation.setDuration(2000);
			        	animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd( Animation animation){
								animation.reset();
								Handler handler = new Handler();
								// Starting the activity is posted rather than done inside
								// onAnimationEnd, so it runs after the animation callback has
								// returned.
								handler.post( new Runnable() {
							        @Override
							        public void run() 
							        {	
							    		{
											Intent intent = new Intent(TesouAnime.this,Result.class);
											startActivity(intent);
											finish();
							    		}
							        }
								});
							}
							@Override
			    			public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationStart(Animation animation) {
							}
					});
						View v =  new View(TesouAnime.this);
						v.setBackgroundColor( 0xff000000 );
						v.setAnimation( animation );  
						main_layout.addView( v );
					v.startAnimation(animation);
				}	        	 
		};
				
	   /**
	    * Internal files directory, given to DoTesouProcEx as its working path.
	    */
	   String getPathForSD(){
			  return getFilesDir().getPath();
	   }
		Handler toast_handler = new Handler();
    public void ShowToastText( final String val, final Object... os )
	{
		toast_handler.post( new Runnable(){
	        @Override
	        public void run(){ 
	    	}
		});
	}	
	/**
	 * A negative v resets the bar with a new maximum; any other v paints the column at
	 * (int)progress cyan and then advances by v. After a reset to 15, three calls with v 1 paint
	 * columns 0, 1 and 2 and leave progress at 3.
	 */
	public void update_progress( final float v, final int max )
	{
       // Posting to update_handler moves the drawing onto the UI thread, where bar_canvas and
       // progress_view are touched.
       update_handler.post( new Runnable()
        {
       	@Override
			public void run()
			{
       		if( v < 0 ){
				m_progressBar.setMax( max );
				progress_max = max;
				progress = 0;
       		}else{
       			Lib.Trace("java update_progress " + progress + " " + progress_max);
				c_paint.setColor( 0xff00ffff );
				c_paint.setStyle( Paint.Style.FILL );
				bar_canvas.drawRect( new Rect((int)progress,0,(int)progress+1,1), c_paint );
				progress_view.invalidate();
				progress += v;
       		}
			}   
        });
	}
	/**
	 * Same reset as update_progress, but a non-negative v fills columns 0 through progress_max at
	 * once; with progress_max 15 the rect (0,0,16,1) covers the whole bar.
	 */
	public void end_progress( final float v, final int max )
	{
       update_handler.post( new Runnable()
        {
       	@Override
			public void run()
			{
       		if( v < 0 ){
				m_progressBar.setMax( max );
				progress_max = max;
				progress = 0;
       		}else{
       			Lib.Trace("java update_progress " + progress + " " + progress_max);
				c_paint.setColor( 0xff00ffff );
				c_paint.setStyle( Paint.Style.FILL );
				bar_canvas.drawRect( new Rect(0,0,progress_max+1,1), c_paint );
				progress_view.invalidate();
				progress += v;
       		}
			}   
        });
	}
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        m_my = this.getApplicationContext();
        m_app = (APPDATA)getApplication();
        this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        
        Vector temp_res = new Vector();
        m_tips_res = new Vector();
        
        // The Japanese locale gets 11 tips and others 9; the two sets share tips_1002 and
        // tips_3001 to tips_3007.
        if( Locale.JAPAN.equals(Locale.getDefault()))
        {
        	int tips[] = 
        	{ 
        			R.drawable.tips_1002,
        			R.drawable.tips_1003,        			
        			R.drawable.tips_2003,
        			R.drawable.tips_2004,
        			R.drawable.tips_3001,
        			R.drawable.tips_3002,
        			R.drawable.tips_3003,
        			R.drawable.tips_3004,
        			R.drawable.tips_3005,
        			R.drawable.tips_3006,
        			R.drawable.tips_3007
        			};
        	for( int i=0;i<tips.length;i++ )
        		temp_res.add( new Integer(tips[i]) );
        }
        else
        {
        	int tips[] = 
        	{ 
        		R.drawable.tips_1001,     			
        		R.drawable.tips_1002,
        		R.drawable.tips_3001,
        		R.drawable.tips_3002,
        		R.drawable.tips_3003,
        		R.drawable.tips_3004,
        		R.drawable.tips_3005,
        		R.drawable.tips_3006,
        		R.drawable.tips_3007
        	};
        	for( int i=0;i<tips.length;i++ )
          		temp_res.add( new Integer(tips[i]) );
        }
        // Shuffles by repeatedly picking a random remaining tip and moving it to m_tips_res.
        Random r = new Random( System.currentTimeMillis() );
        while( temp_res.size() > 0 ){
           	int index = r.nextInt( temp_res.size() );
        	Integer obj = (Integer)temp_res.elementAt( index );
        	m_tips_res.add( obj );
        	// obj is an Integer, so this is remove(Object) and drops the first equal element; the
        	// IDs are distinct, so each tip is moved once.
        	temp_res.remove( obj );          	
        }       
        m_tips_view = new TipsWindow( this );               
        m_mode = getIntent().getIntExtra( "mode", 0 );
        m_slot_no = getIntent().getIntExtra( "slotno", 0 );
        
        main_layout = new AbsoluteLayout( this );
        main_layout.addView( new bg_view( this ) );
        // The image to analyse comes from the PNG bytes in APPDATA; main_view shows it during the
        // intro.
        m_DispImage = BitmapFactory.decodeByteArray(APPDATA.m_PNGDATA_1,0,APPDATA.m_PNGDATA_1.length);
        main_view = new TesouAnime_View( this, m_DispImage );
        main_view.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(320), APPDATA.m_Display_Height, Lib.GetScaleVal(0), Lib.GetScaleVal( 0 ) ) );
        main_layout.addView( main_view );
        m_Check_AnimeView = new ImageView( this );
        m_Check_AnimeView.setBackgroundResource( R.anim.check_anim );
    	animation = (AnimationDrawable) m_Check_AnimeView.getBackground();   
    	alertDialogBuilder = new AlertDialog.Builder(this);
    	m_Kaiseki_ImgView = new ImageView( this );
        m_Kaiseki_ImgView.setBackgroundColor( 0xff000000);
        // Canvas needs a mutable bitmap, hence the ARGB_8888 copy; outline and lines are drawn
        // into it, while m_DispImage stays unmarked for the JPEG and for saving.
        m_imgKaiseki = m_DispImage.copy( Bitmap.Config.ARGB_8888, true );
        canvas = new Canvas( m_imgKaiseki ); 
        
        {
        	ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
        	m_DispImage.compress( Bitmap.CompressFormat.JPEG, 100, baos );
        	m_jpeg_data = baos.toByteArray();
        	try 
        	{
            	baos.close();
        	} 
        	catch (IOException e) 
        	{
        		Lib.TRACE(e.toString());
        	}
        }
        // The thread starts before the progress views exist, but everything it does to them is
        // posted to the UI thread, and those posts cannot run until onCreate returns, by which
        // time bar_canvas and progress_view are set.
        m_anime_thread = new Thread( this );
	    m_anime_thread.start();
	    m_progressBar = new ProgressBar( this, null, android.R.attr.progressBarStyleHorizontal  );
		final AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(8), Lib.GetScaleVal(0), Lib.GetScaleVal(0));
		m_progressBar.setLayoutParams( lp );
		m_progressBar.setMax( 100 );
		m_progressBar.setProgress( 0 );

		
        // A 16×1 bitmap stretched FIT_XY to the scaled 320×18 view, so each pixel column is one
        // progress step; it starts filled grey.
        Bitmap b = Bitmap.createBitmap( 16, 1, Bitmap.Config.ARGB_8888 );
        bar_canvas = new Canvas( b ); 
        progress_view = new ImageView( this );		   
        progress_view.setImageBitmap( b );
        progress_view.setScaleType( ImageView.ScaleType.FIT_XY );
        progress_view.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(320), Lib.GetScaleVal(18), Lib.GetScaleVal(0), Lib.GetScaleVal(4) ) );
        Paint paint = new Paint();
        paint.setColor( 0xff888888 );
        paint.setStyle( Paint.Style.FILL );
		bar_canvas.drawRect( new Rect(0,0,16,1), paint );

    	main_layout.addView( progress_view);
        
        // Added hidden; anime_start makes it visible when the intro ends.
        main_layout.addView( m_Check_AnimeView, new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(71), Lib.GetScaleVal(100), Lib.GetScaleVal(245), Lib.GetScaleVal(4) ) );
        m_Check_AnimeView.setVisibility(View.GONE);
        
        main_layout.addView( m_tips_view );

        setContentView( main_layout );
    }

	public void run()
	{
		Lib.Trace( "run()" );
		
		if( m_thread_stop == true )
			return;
		
		// A nonzero mode skips the analysis entirely, and no result message is ever posted from
		// here.
		if( m_mode != 0 )
		{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    		return;
		}

                              
		m_tesou_thread = new TesouThread( this );
	    m_tesou_thread.start();
	   
	    // Polled from this thread; each pass asks the UI thread to step main_view, about 30 times
	    // a second.
	    while( main_view.isEndAnime() == false )
	    {
			handler.sendMessage(new Message());
	    	try {
				Thread.sleep( 33 );
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }

	    anime_start.sendMessage(new Message());
	  
	    // The handler belongs to the UI thread, so tips_r runs there even though it is posted from
	    // this thread. The first tip appears after 5 s, unless onDestroy has already cleared the
	    // handler.
	    Handler tips_handler = m_tips_handler;
	    if( tips_handler != null )
	    	tips_handler.postDelayed( tips_r, 5000 );
	    
		// Checked before blocking in join so that a destroyed activity does not wait for the
		// analysis.
		if( m_thread_stop == true )
			return;
	
		try{
			m_tesou_thread.join();
		}
		catch( InterruptedException e ){
			Lib.TRACE( e.toString() );
		}
		// Stops the tips once the analysis has finished. The null also keeps tips_r from
		// rescheduling itself.
		if( m_tips_handler != null )
		{
			m_tips_handler.removeCallbacks( tips_r );
			m_tips_handler = null;
		}
		
	    if( m_thread_stop == true )
	    {
	    	return;
	    }
		
		// m_tesou_thread is cleared only after the join, so onDestroy's non-null check sees it as
		// running until then.
		m_result = m_tesou_thread.m_result;
		m_tesou_thread = null;
			            
        // アナライズイベントを出す
        String[] method_name = {"4_Err_Auto", "4_Err_Left", "4_Err_Right"};
        // The error is bucketed in steps of 500: 1234 / 500 = 2, times 500 gives 1000, so item_id
        // is "1000-1500".
        int v = m_TesouObject.hand_match_error;
        String item_id;
        {
        	int range = 500;
        	v /= range;
        	v *= range;
        	item_id = v + "-" + (v + range);
        }

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance( this );
		Bundle bundle = new Bundle();
		// m_registmode indexes the three names, so it must be 0, 1 or 2 here.
		bundle.putString( FirebaseAnalytics.Param.CONTENT_TYPE, method_name[ ( (APPDATA) getApplication()).m_registmode ] );
		bundle.putString( FirebaseAnalytics.Param.ITEM_ID, item_id );
		firebaseAnalytics.logEvent( FirebaseAnalytics.Event.SELECT_CONTENT, bundle );
		
		// In debug builds the error is forced to exactly 1500, which is not above the threshold,
		// so the success path is taken.
		if( Lib.m_debug ){
        	m_TesouObject.hand_match_error = 1500;
		}
        // Above 1500 the result is replaced by "?", and handler_last is sent at once, skipping the
        // result animation and showing the unrecognised-hand dialog.
        if (m_TesouObject.hand_match_error > 1500) {
        	m_anime_thread = null;
        	m_result = "?";
			tesoueng.ObjectFree();
			handler_last.sendMessage(new Message()); 
			return;
        }
	    else
	    {
            {
            	String[] method_name_2 = {"1_Type_Auto", "1_Type_Left", "1_Type_Right"};
    			FirebaseAnalytics firebaseAnalytics_2 = FirebaseAnalytics.getInstance( this );
    			Bundle bundle_2 = new Bundle();
    			bundle_2.putString( FirebaseAnalytics.Param.CONTENT_TYPE, method_name_2[ ( (APPDATA) getApplication()).m_registmode ] );
    			bundle_2.putString( FirebaseAnalytics.Param.ITEM_ID, m_result );
    			firebaseAnalytics_2.logEvent( FirebaseAnalytics.Event.SELECT_CONTENT, bundle_2 );
            }
	    }
	    
    	// Called before handler_saved is posted, so it runs ahead of any DrawLine call from
    	// line_r.
    	m_TesouObject.alloc_line_buf();
    	
    	if(  m_thread_stop == true )
    		return;
    	
    	m_anime_thread = null;    	
    	
    	if(  m_thread_stop == true )
    		return;
    	
    		// Reached only when no stop was requested; from here the UI thread drives the rest
    		// through handler_saved and line_r.
    		handler_saved.sendMessage(new Message());
	}
	
	
	void PlaySuccessSound(){
        shootSound();
	}
	
    /**
     * Uses the default notification sound; it is kept in ringtone so that onDestroy can stop it.
     */
    private void shootSound() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ringtone = RingtoneManager.getRingtone(this, uri);
        if ( ringtone != null) {
       	   ringtone.play();
        }
    }
    
	/**
	 * Fades in a black view over 2 s and then opens Result with "mode" 0, posting the start so it
	 * runs after the animation callback.
	 */
	public void StartFadeOut()
	{
		AlphaAnimation animation;
    	animation = new AlphaAnimation( 0.0f, 1.0f );
    	animation.setDuration( 2000 );
    	animation.setAnimationListener( new Animation.AnimationListener()	{
			@Override
			public void onAnimationEnd( Animation animation )
			{
				animation.reset();
				Handler handler = new Handler();
				handler.post( new Runnable() {
			        @Override
			        public void run() 
			        {	
			    		{
							Intent intent = new Intent(m_my,Result.class);
							intent.putExtra("mode", 0);
							startActivity(intent);
							finish();
			    		}
			        }
				});
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		View v =  new View(this);
		v.setBackgroundColor( 0xff000000 );
		v.setAnimation( animation );  
		main_layout.addView( v );
	v.startAnimation(animation);
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Setting the flag first lets run() stop at its next check instead of posting result
		// messages to a destroyed activity.
		m_thread_stop = true;
		// analysis thread still alive: pass nulls to the native engine
		if( m_tesou_thread != null )
			tesoueng.TestJNI( null, null );
		// The bitmaps are recycled after the flag is set; line_r and handler_saved draw into
		// m_imgKaiseki, so their callbacks are removed below as well.
		if( m_imgKaiseki != null )
		{
			m_imgKaiseki.recycle();
			m_imgKaiseki = null;
		}
		if( m_tips_handler != null )
		{
			m_tips_handler.removeCallbacks( tips_r );
			m_tips_handler.removeCallbacks( line_r );
			m_tips_handler = null;
		}
		if( m_DispImage != null )
		{
			m_DispImage.recycle();
			m_DispImage = null;
		}
		if( ringtone != null )
			ringtone.stop();
		((ViewGroup)getWindow().getDecorView()).removeAllViews();
	}

	/**
	 * Returns true only for the back key, consuming it; any other key returns false without
	 * calling the superclass.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// the back key is swallowed while analysing
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
    
    /**
     * Worker that produces the analysis result in m_result and fills m_TesouObject; run() of the
     * activity joins it before reading either.
     */
    class TesouThread extends Thread 
    {
    	void TRACE( String x, Object... a ){ Lib.TRACE( String.format( x, a ) ); }
    	void STACK( Exception e ){ e.printStackTrace(); }

    	// レスポンスコード
    	private int m_resCode;
    	// サーバーエラーコード(ex. 0x301E)
    	private int m_ErrCode;
    	// コンテンツサイズ
    	private int m_size;
    	
    	static final int MAX_SIZE = 1024 * 1024;
    	
    	// 送信種別
    	static final int SEND_TYPE_GET = 0;
    	static final int SEND_TYPE_POST = 1;
    	static final int SEND_TYPE_PUT = 2;
    	
    	// 戻り値
    	static final int RESULT_OK = 0;
    	static final int RESULT_ERROR = -1;
    	static final int RESULT_CANCEL = -2;

    	
    	private String m_url;
    	private int m_type;
    	private int m_total;
    	
    	Context m_context;
    	String m_result;
    	
   	 	/**
   	 	 * ctx is the activity itself, passed to DoTesouProcEx on the fallback path.
   	 	 */
   	 	TesouThread( Context ctx ) {
    		m_context = ctx;
    		m_result = null;
        }
        @Override
        public void run() 
    	{
   	 		// On SDK 23 and lower the server is tried first; a null reply, unparsable JSON or a
   	 		// nonzero "err" falls through to the DoTesouProcEx path below.
   	 		if( Build.VERSION.SDK_INT <= 23 )
   	 		{
   				runOnUiThread( new Runnable(){
			        @Override
			        public void run() 
					{
						update_progress( -1, 15 );
					}
   				} );
   	 	
   	 			m_url = "https://sp.app-server.example/tesou_eng/api/v1/users/analys";
   	 			m_type = SEND_TYPE_POST;

   				// Progress uses 15 as the maximum, but the server path paints 2 + 1 + 13 = 16
   				// steps, filling columns 0 to 15, the whole 16-pixel bar.
   				int int_max = 15;
   				
   				for( int i = 0; i < 2; i++ ){
   					runOnUiThread( new Runnable(){ 
        		        @Override
        		        public void run() 
        				{
   							update_progress( 1, int_max );
        				}
   					} );
   				}
   				
   				String result_json = null;
   								
   				// registmode 0 becomes -1, 1 stays 1, and any other value becomes 0.
   				int handtest = ((APPDATA)getApplication()).m_registmode ;
   				if( handtest == 0 )
   					handtest = -1;
   				else if( handtest == 1 )
   					handtest = 1;
   				else
   					handtest = 0;
   				
   				String post_url = tesouApp.getTesouAnalysString(TesouAnime.this, handtest, APPDATA.m_JPGDATA_1);
   				result_json = doInBackground2( post_url );
   				
   				try {
   					JSONObject obj = new JSONObject( result_json );
       				int code = obj.getInt("err");
       				if( code == 0 )
       				{
       		 			runOnUiThread( new Runnable(){ 
       			        	@Override
       			        	public void run() 
       						{
       		 					update_progress( 1, int_max );
       			        	}
       		 			} );
   						// On success the result type and the parsed data come from the reply and
   						// the method returns, so the local engine is not run.
   						m_result = obj.getString("type");
   						m_TesouObject.SetJSONData( obj );
   						m_TesouObject.Print( Lib.m_debug );
   						for( int i = 0; i < 13; i++ ){
   							runOnUiThread( new Runnable(){ 
   					        	@Override
   					        	public void run() 
   								{
   									update_progress( 1, int_max );
   					        	}
   		 		 			} );
   						}
   						return;
   					}
   				} catch (Exception e) {}
   	 		}
   	 		
        	// The side flag given to the engine is 1 for registmode 1 and 0 for registmode 2;
        	// registmode 0 passes m_snapmode, where 0 is traced as right and 1 as left.
        	if( ((APPDATA) getApplication()).m_registmode != 0 )
			{
        		if( ((APPDATA) getApplication()).m_registmode == 1 )
        		{
    				Lib.Trace("left mode");
    				m_result = tesoueng.DoTesouProcEx( m_context, m_TesouObject, getPathForSD(), 1, 4000, 1 );
        		}
        		else
        		{
        			Lib.Trace("right mode");
        			m_result = tesoueng.DoTesouProcEx( m_context, m_TesouObject, getPathForSD(), 0, 4000, 1 );
        		}   		
    		}
    		else
    		{
    			if( Lib.m_debug ){
    				String[] m = {"right mode","left mode"};
    				Lib.Trace( m[ ( (APPDATA) getApplication()).m_snapmode ] );
    			}
    			m_result = tesoueng.DoTesouProcEx( m_context, m_TesouObject, getPathForSD(), ( (APPDATA) getApplication()).m_snapmode, 4000, 1 ); 
    		}	
        	// Debug builds replace whatever the engine returned with "111".
        	if( Lib.m_debug )
        		m_result = "111";
        	Lib.Trace( "m_result = " + m_result );
        	m_TesouObject.Print(Lib.m_debug);
      }
    /**
     * Reads the stream as UTF-8 and joins the lines with no separators, so line breaks in the
     * reply are dropped; an error on close is only traced.
     */
    public String convertToString( InputStream is ) throws IOException
    {
    	StringBuffer result = new StringBuffer();
    	TRACE("通過");
    	BufferedReader br = new BufferedReader( new InputStreamReader(is, "UTF-8" ));
 
    	String line;
    	while( (line = br.readLine()) != null )
    	{
    		result.append(line);
    	}
    	
    	try{
    		is.close();
    	}catch( Exception e ){
    		TRACE("通過2");
    		TRACE( ">%s<", e.getMessage() );
        	e.printStackTrace();
    	}
    	
    	return result.toString();
    }
    
    /**
     * Sends param as the request body to m_url with the method in m_type, and returns the reply
     * text, the error body for a FileNotFoundException, or null for any other failure.
     */
    protected String doInBackground2(String param)
    {
    	TRACE( "doInBackground2 = " + param );
    	
        StringBuilder stringBuilder = new StringBuilder();
        m_total = 0;
        
        URL url = null;
        try
        {
        	url = new URL( m_url );
        }
        catch( Exception e )
        {
        	STACK( e );
        	return null;
        }
        
        HttpURLConnection urlConnection = null;
		InputStream in = null;
		
		try
		{
            urlConnection = (HttpURLConnection) url.openConnection();
            
            switch(m_type) {
            case SEND_TYPE_GET:
                urlConnection.setRequestMethod("GET");
                break;
            case SEND_TYPE_POST:
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8" );
                urlConnection.setDoOutput(true);
                break;
            case SEND_TYPE_PUT:
                urlConnection.setRequestMethod("PUT");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8" );
                urlConnection.setDoOutput(true);
                break;
            default:
                break;
            }
            urlConnection.setUseCaches(false);
            
            
            // タイムアウト設定
            urlConnection.setConnectTimeout(60000);
            // Both connect and read are limited to 60 s, so the worker, and the join in run(),
            // wait at most about that long per stage.
            urlConnection.setReadTimeout(60000);
            urlConnection.connect();


            // リクエストボディなど設定
            boolean useBody = (m_type == SEND_TYPE_POST || m_type == SEND_TYPE_PUT );
            // The body is written only for POST and PUT, the types that set setDoOutput.
            if( useBody ) {
            	OutputStream outputStream = null;
            	PrintStream printStream = null;
            	outputStream = urlConnection.getOutputStream();
            	printStream = new PrintStream(urlConnection.getOutputStream());
                printStream.print( param );
                printStream.close();
                outputStream.close();
            }

            m_resCode = urlConnection.getResponseCode();
            
            m_ErrCode = 0;
            
            m_size = urlConnection.getContentLength();
            
            TRACE("レスポンスコード: %d", m_resCode);
            TRACE("コンテンツサイズ: %d", m_size);
            
            in = urlConnection.getInputStream();
           	// getInputStream above throws FileNotFoundException for error statuses such as 404,
           	// which is how control reaches the handler that reads the error stream.
           	String render = convertToString(in);
           	TRACE("取得テキスト>> %s", render);
                
            return render;
        	
        }
        catch( FileNotFoundException er )
        {
        	// On this path the server's error body is returned as the reply, so the caller still
        	// parses it and checks its "err" field.
        	String render = null;
        	try {
            	in = urlConnection.getErrorStream();
            	render = convertToString( in );
			} catch (IOException err) {
			}
        	TRACE( "FileNotFoundException 取得テキスト>> %s", render );
        	return render;
        }
        catch( Exception e )
        {
			TRACE("Exception>>");
			TRACE( "%s", e.toString() );
			TRACE( "%s", e.getLocalizedMessage() );
			
			StackTraceElement[] sta = e.getStackTrace();
			// At most the first three stack frames are traced, to keep the log short.
			int length = Math.min( sta.length, 3 );
			for( int i = 0; i < length; i++ )	
				TRACE( "%d >> %s", i, sta[i] );
			
			STACK( e );
			return null;
        }
        finally 
        {
            // Runs on every path, including the early returns, so the connection is always
            // disconnected.
            if( urlConnection != null )
            {
            	try
            	{	
            		urlConnection.disconnect();
            	}
            	catch( Exception e )
            	{
            		STACK( e );
            	}
            }
        }
    }
   }
}
