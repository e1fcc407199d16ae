/*
 * Builds a fixed-position popup that shows one hand record's palm photos and lets the user edit
 * its user name and choose the dominant hand. The constructor either loads a HandTesData from the
 * given path and stores it as the app's current record, or reuses the current record when the path
 * is null. GetKikite on that record picks the layout: -1 shows a single right-hand photo, while
 * any other value shows two MyPhotoWindow children whose selector buttons write the choice back
 * and post to the handler. Name edits go into the record through onTextChanged, and nothing
 * reaches storage until Save calls ReSaveData.
 */
package unbalance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.IOException;

import jp.co.unbalance.tesou.R;

import org.json.JSONObject;

//
// TesData Data window view
//
public class HandDataWindow extends AbsoluteLayout implements TextWatcher{
	/**
	 * Shared scratch slot used by both MyPhotoWindow constructors while decoding a photo; each one
	 * resets it to null once the bitmap has been taken.
	 */
	TesData m_tesData = null;
	/**
	 * The record this window shows and edits; with a non-null path it is the same instance as
	 * m_app.m_current_handtes_data.
	 */
	HandTesData m_hand_data = null;
	
	APPDATA m_app = null;


	
	EditText m_edit;                  // User Name edit data
	
	MyPhotoWindow m_left_view;        // Left mini save photo window
	MyPhotoWindow m_right_view;       // Right mini save photo window
	
	/**
	 * Created while the window is being constructed, so it handles messages on that thread's
	 * looper. It re-reads GetKikite and selects the button with id 1 on one side only: 1 selects
	 * the left window, any other value selects the right. Both photo windows exist only when
	 * GetKikite was not -1 at construction, which is also the only layout that has the buttons
	 * that post here.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(Message msg){
		
			if(m_hand_data.GetKikite() == 1){
				//kikite change
				ImageView img1 = (ImageView)m_left_view.findViewById(1);
				ImageView img2 = (ImageView)m_right_view.findViewById(1);
				img1.setSelected(true);
				img2.setSelected(false);
			}
			else{
				ImageView img1 = (ImageView)m_left_view.findViewById(1);
				ImageView img2 = (ImageView)m_right_view.findViewById(1);
				img1.setSelected(false);
				img2.setSelected(true);
			}
		}
	};
	
	//////////////////////////////////////////////////////////////////////////////////
	// Constructor
	// Param : Context           Activity context
	//         String            Select data path name
	//         APPDATA           Application data
	// Return: Nothing
	//////////////////////////////////////////////////////////////////////////////////
	public HandDataWindow(Context c, String path, APPDATA app){
		super(c);
		Lib.LogI2("EditDataWindow filename = " + path);

		m_app = app;

		//Data is loaded
		if(path!= null){
			// The loaded record is also published to APPDATA so that other code holding m_app sees
			// the same instance this window edits.
			m_hand_data = HandTesData.LoadData(path);
			m_app.m_current_handtes_data = 	m_hand_data; 
		}
		else{
			// With no path the current record must already be set, because GetKikite and
			// GetUserName are called on it below.
			m_hand_data = m_app.m_current_handtes_data;
		}
		
		// Layout setting
		setLayoutParams(new AbsoluteLayout.LayoutParams(APPDATA.m_Display_Width, APPDATA.m_Display_Height, 0, 0));
		// Added to every child's y position, so the whole window moves as a block. The close
		// button uses GetScaleVal(-17) + basey and so sits above the background's top edge.
		final int basey = Lib.GetScaleVal((10));

		// Background 
		ImageView bg = new ImageView(c);
		bg.setImageResource(R.drawable.window2_bg);
		bg.setScaleType(ImageView.ScaleType.FIT_XY);
		bg.setLayoutParams(new AbsoluteLayout.LayoutParams(
			Lib.GetScaleVal(294), Lib.GetScaleVal(390),
			0, basey));
		addView(bg);
		
		
		// -1 means no dominant hand has been chosen. Only the right-hand photo is drawn, and no
		// selector buttons or photo windows are created.
		if(m_hand_data.GetKikite() == -1){
			// No dominant hand set: only the right hand photo is shown
			ImageView img = new ImageView(c);
			img.setImageResource(R.drawable.window2_sub_change);
			img.setLayoutParams(new AbsoluteLayout.LayoutParams(
					Lib.GetScaleVal(294), Lib.GetScaleVal(37),
					0, Lib.GetScaleVal(16) + basey));
			addView(img);
			
			//photo background
			ImageView img2 = new ImageView(c);
			img2.setImageResource(R.drawable.window2_photo_bg);
			img2.setLayoutParams(new AbsoluteLayout.LayoutParams(
					Lib.GetScaleVal(143), Lib.GetScaleVal(188),
					Lib.GetScaleVal(76), Lib.GetScaleVal(57) + basey));
			addView(img2);
			
			//right hand data
	
			TesData tes = null;
			// Any load failure is only printed, and tes stays null, so the photo is left out
			// instead of replaced by a placeholder.
			try {
				JSONObject json = m_hand_data.getRightTesouJSON();
				tes = TesData.LoadTesouTesDataFromJSON(json,true);	 //right hand
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(tes != null){
				ImageView img3 = new ImageView(c);
				img3.setImageBitmap(tes.getImage(null));
				img3.setLayoutParams(new AbsoluteLayout.LayoutParams(
							Lib.GetScaleVal(135), Lib.GetScaleVal(180),
							Lib.GetScaleVal(79), Lib.GetScaleVal(60) + basey));
				addView(img3);
			}
		}
		else{
			// Dominant hand set: left and right photo windows are shown
			ImageView img = new ImageView(c);
			img.setImageResource(R.drawable.window2_sub_edit);
			img.setLayoutParams(new AbsoluteLayout.LayoutParams(
					Lib.GetScaleVal(294), Lib.GetScaleVal(37),
					0, Lib.GetScaleVal(16) + basey));
			addView(img);
			
			// Add left small photo window
			m_left_view = new MyPhotoWindow(c, 1);
			m_left_view.setLayoutParams(new AbsoluteLayout.LayoutParams(
					Lib.GetScaleVal(114), Lib.GetScaleVal(179),
					Lib.GetScaleVal(24), Lib.GetScaleVal(61) + basey));
			addView(m_left_view);
			
			// Add right small photo window
			m_right_view = new MyPhotoWindow(c, 0);
			m_right_view.setLayoutParams(new AbsoluteLayout.LayoutParams(
					Lib.GetScaleVal(114), Lib.GetScaleVal(179),
					Lib.GetScaleVal(157), Lib.GetScaleVal(61) + basey));
			addView(m_right_view);
		}
		
		
		// UserName edit window
		
		m_edit = new EditText(c);
		m_edit.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Lib.GetScaleVal(200), Lib.GetScaleVal(44),
				Lib.GetScaleVal(29), Lib.GetScaleVal(255) + basey));
		
		m_edit.setInputType(InputType.TYPE_CLASS_TEXT);
		m_edit.setSingleLine();
		m_edit.setEllipsize(TextUtils.TruncateAt.END);
		m_edit.setHorizontallyScrolling(true);
		m_edit.setBackgroundColor(Color.WHITE);
		// Grey marks the loaded name as a default; onTextChanged switches the text to black once
		// the user types.
		m_edit.setTextColor(Color.GRAY);

		Lib.LogI("m_hand_data = " + m_hand_data);
		String name = m_hand_data.GetUserName();
		m_edit.setText(name);
		// The listener is added after setText, so loading the initial name does not fire
		// onTextChanged, call SetUserName again or turn the text black.
		m_edit.addTextChangedListener(this);
		m_edit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clear the default name when the user starts editing
				String name = m_edit.getText().toString();
				// The record stored as mytesou.hand in the app's files directory shows the
				// registname string as its default name, and every other record shows guestname. A
				// touch clears the field only while it still holds that default. Clearing fires
				// onTextChanged with empty text, which leaves the stored name unchanged.
				if(m_hand_data.m_FileName. compareTo(c.getFilesDir() + "/mytesou.hand") == 0){
					if(name.compareTo(c.getResources().getString(R.string.registname)) == 0){
						m_edit.setText("");
					}
				}
				else{
					if(name.compareTo(c.getResources().getString(R.string.guestname)) == 0){
						m_edit.setText("");
					}
				}

				// Returning false lets the EditText still handle the touch itself, for focus and
				// cursor placement.
				return false;
			}
		});
		addView(m_edit);
		
		//Change button
		ImageButton imgbtn2 = new ImageButton(c);
		imgbtn2.setBackgroundResource(R.xml.btn_window2_change);
		imgbtn2.setFocusable(true);
		// No click listener is set on this button in this class; ids 100 and 200 are what tell the
		// change and close buttons apart.
		imgbtn2.setId(100);
		imgbtn2.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Lib.GetScaleVal(169), Lib.GetScaleVal(47),
				Lib.GetScaleVal(63), Lib.GetScaleVal(308) + basey));
		addView(imgbtn2);
		
		//Close button
		ImageButton imgbtn = new ImageButton(c);
		imgbtn.setBackgroundResource(R.xml.btn_window_close);
		imgbtn.setFocusable(true);
		imgbtn.setId(200);
		imgbtn.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Lib.GetScaleVal(50), Lib.GetScaleVal(50),
				Lib.GetScaleVal(252), Lib.GetScaleVal(-17) + basey));
		addView(imgbtn);
		
		//San label
		ImageView img3 = new ImageView(c);
		img3.setImageResource(R.drawable.window2_text_san);
		img3.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Lib.GetScaleVal(35), Lib.GetScaleVal(17),
				0 + Lib.GetScaleVal(234), basey + Lib.GetScaleVal(270)));
		addView(img3);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev){
		return super.onInterceptTouchEvent(ev); 
	}

	//////////////////////////////////////////////////////////////////////////////////
	// HandDataWindow onTouchEvent
	// Param   : MotionEvent     TouchEvent data
	// Return  : boolean         true : Event consumed
	//////////////////////////////////////////////////////////////////////////////////
	public boolean onTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN the parent is told not to intercept the rest of the gesture. Returning
		// true for every action consumes any touch that lands on the window, so it does not reach
		// views behind it.
		switch (ev.getAction()){
		case MotionEvent.ACTION_DOWN:
		    getParent().requestDisallowInterceptTouchEvent(true);
			break;
		}
		return true;
	}

	//////////////////////////////////////////////////////////////////////////////////
	// MyPhotoWindow is small photo window
	// Call from : members of HandDataWindow
	//////////////////////////////////////////////////////////////////////////////////
	class MyPhotoWindow extends AbsoluteLayout{
		ImageView m_handView = null;         // Palm photo
		Bitmap m_hand_bmp = null;            // Palm photo bitmap
		
		/**
		 * 1 for the left window, 0 for the right; compared directly with GetKikite to set the
		 * button's first state.
		 */
		int m_isLeft;
	
		/**
		 * Stacks a frame, a side label, the palm photo and a selector button with id 1, which the
		 * outer handler finds with findViewById(1). The left photo gets id 300 and the right id
		 * 400.
		 */
		public MyPhotoWindow(Context c, int isLeft) {
			super(c);
			m_isLeft = isLeft;

			// photo frame
			ImageView img = new ImageView(c);
			img.setImageResource(R.drawable.window2_myphoto_bg);
			img.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Lib.GetScaleVal(114), Lib.GetScaleVal(179),
				Lib.GetScaleVal(0), Lib.GetScaleVal(0)));
			addView(img);

			// right photo displayed
			if(isLeft == 0){
				img = new ImageView(c);
				img.setImageResource(R.drawable.window2_myphoto_sub_right);
				img.setLayoutParams(new AbsoluteLayout.LayoutParams(
						Lib.GetScaleVal(57), Lib.GetScaleVal(32),
						Lib.GetScaleVal(0), Lib.GetScaleVal(0)));
				addView(img);
				
				//right hand data
				if(m_hand_data.m_right_tesou != null){
					try{
						// The second argument is true for the right hand and false for the left. A
						// parse failure is logged and ends in the empty-photo placeholder.
						m_tesData = TesData.LoadTesouTesDataFromJSON(m_hand_data.m_right_tesou,true);
					}catch(Exception e){
						Lib.LogI(e.toString());
						m_tesData = null;
					}
					
					// During construction m_handView and m_hand_bmp are still null, so these
					// release steps do nothing on this path.
					if ( m_handView != null ){
						m_handView.setBackgroundDrawable(null);
						m_handView.setImageBitmap(null);
					}
					m_handView = new ImageView(c);
					
					if(m_hand_bmp != null){
						m_hand_bmp.recycle();
					}
					m_hand_bmp = null;
					
					if(m_tesData != null){
						// The bitmap is kept in m_hand_bmp so that onDetachedFromWindow can
						// recycle it. The TesData is released as soon as the image has been taken
						// from it.
						m_hand_bmp = m_tesData.getImage(null);
						m_handView.setImageBitmap(m_hand_bmp);
						m_tesData.release();
						m_tesData = null;
					}
					else{
						m_handView.setImageResource(R.drawable.empty_photo_r);
					}
					m_handView.setId(400);
					m_handView.setLayoutParams(new AbsoluteLayout.LayoutParams(
							Lib.GetScaleVal(105), Lib.GetScaleVal(140),
							Lib.GetScaleVal(4), Lib.GetScaleVal(32)));
					addView(m_handView);
				}
				else{
					if ( m_handView != null ){
						m_handView.setBackgroundDrawable(null);
						m_handView.setImageBitmap(null);
					}
					m_handView = new ImageView(c);
					m_handView.setImageResource(R.drawable.empty_photo_r);
					m_handView.setId(400);
					m_handView.setLayoutParams(new AbsoluteLayout.LayoutParams(
							Lib.GetScaleVal(105), Lib.GetScaleVal(140),
							Lib.GetScaleVal(4), Lib.GetScaleVal(32)));
					addView(m_handView);
				}
			}
			else{
				//left photo displayed
				img = new ImageView(c);
				img.setImageResource(R.drawable.window2_myphoto_sub_left);
				img.setLayoutParams(new AbsoluteLayout.LayoutParams(
						Lib.GetScaleVal(57), Lib.GetScaleVal(32),
						Lib.GetScaleVal(0), Lib.GetScaleVal(0)));
				addView(img);
				
				if(m_hand_data.m_left_tesou != null){
					try{
						m_tesData = TesData.LoadTesouTesDataFromJSON(m_hand_data.m_left_tesou,false);
					}catch(Exception e){
						Lib.LogI(e.toString());
						m_tesData = null;
					}
					
					if ( m_handView != null ){
						m_handView.setBackgroundDrawable(null);
						m_handView.setImageBitmap(null);
					}
					m_handView = new ImageView(c);
					
					if(m_hand_bmp != null){
						m_hand_bmp.recycle();
					}
					m_hand_bmp = null;
					
					if(m_tesData != null){
						
						m_hand_bmp = m_tesData.getImage(null);
						m_handView.setImageBitmap(m_hand_bmp);
						m_tesData.release();
						m_tesData = null;
					}
					else{
						m_handView.setImageResource(R.drawable.empty_photo_l);
					}
					
		
					
					m_handView.setId(300);
					m_handView.setLayoutParams(new AbsoluteLayout.LayoutParams(
							Lib.GetScaleVal(105), Lib.GetScaleVal(140),
							Lib.GetScaleVal(4), Lib.GetScaleVal(32)));
					addView(m_handView);
				}
				else{
					if ( m_handView != null ){
						m_handView.setBackgroundDrawable(null);
						m_handView.setImageBitmap(null);
					}
					m_handView = new ImageView(c);
					m_handView.setImageResource(R.drawable.empty_photo_l);
					m_handView.setId(300);
					m_handView.setLayoutParams(new AbsoluteLayout.LayoutParams(
							Lib.GetScaleVal(105), Lib.GetScaleVal(140),
							Lib.GetScaleVal(4), Lib.GetScaleVal(32)));
					addView(m_handView);
				}
			}
			
			ImageView imgbtn = new ImageView(c);
			imgbtn.setBackgroundResource(R.xml.btn_window2_myphoto_dominant);
			imgbtn.setId(1);
			imgbtn.setLayoutParams(new AbsoluteLayout.LayoutParams(
					Lib.GetScaleVal(57), Lib.GetScaleVal(32),
					Lib.GetScaleVal(57), Lib.GetScaleVal(0)));
			// Example: with GetKikite 1, the left window (isLeft 1) starts selected and the right
			// one (isLeft 0) does not.
			if( isLeft == m_hand_data.GetKikite()){
				imgbtn.setSelected(true);
			}
			else{
				imgbtn.setSelected(false);
			}
			
			addView(imgbtn);
			
			// Sets the dominant hand to this window's own side, 1 or 0, and then posts an empty
			// message. The handler updates both buttons later on the looper, after onClick
			// returns, so the other window's button is deselected as well.
			imgbtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					//利き手の左右選択
					if(isLeft == 1){
						m_hand_data.SetUserKikite(1);
					}
					else{
						m_hand_data.SetUserKikite(0);
					}
					handler.sendMessage(new Message());
				}
			});
		}
		
		/**
		 * The view drops its reference to the bitmap before it is recycled, so it never draws a
		 * recycled bitmap.
		 */
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			if ( m_handView != null ){
				m_handView.setBackgroundDrawable( null );
				m_handView.setImageBitmap(null);
				m_handView = null;
			}
			
			if(m_hand_bmp != null){
				m_hand_bmp.recycle();
			}
		}

		//////////////////////////////////////////////////////////////////////////
		// resume procedure
		// Param     : Context
		// Return    : nothing
		//////////////////////////////////////////////////////////////////////////
		public void resume(Context context){
			
		}
	}

	/**
	 * Needs both photo windows, which exist only when GetKikite was not -1 when the window was
	 * built.
	 */
	public void resume(Context context){
		m_left_view.resume(context);
		m_right_view.resume(context);
	}

	@Override
	public void afterTextChanged(Editable s) {
		Lib.LogI2("afterTextChanged");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		Lib.LogI2("beforeTextChanged");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Lib.LogI2("onTextChanged");
		// Reads the EditText instead of s; both hold the same current text.
		String name = m_edit.getText().toString();			
		// Empty text is ignored, so clearing the field keeps the last stored name. The first
		// non-empty edit writes the name and turns the text black.
		if(name.length() > 0){
			m_hand_data.SetUserName(name);
			m_edit.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * Writes the record through ReSaveData. An IOException is only logged, so the caller is not
	 * told that the save failed.
	 */
	public void Save(){
		if(m_hand_data != null){
			try {
				m_hand_data.ReSaveData();
			} catch (IOException e) {
				Lib.LogI(e.toString());
			}
		}
	}

}
