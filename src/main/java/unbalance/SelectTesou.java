/*
 * Shows a list of saved hand-reading data files and acts on the tapped one in one of three modes
 * read from the launching intent. Plain selection passes the file to Landing. Edit mode loads the
 * data into the shared application object and opens a full-screen edit dialog. Delete mode removes
 * checked files after a confirmation. Create builds the whole view tree by hand from absolute
 * positions scaled through Lib.GetScaleVal, fills and sorts the list, and attaches the adapter; it
 * runs from both onCreate and onRestart. Shared state lives in APPDATA, such as the current hand
 * data, register mode and result flag, which the camera and display screens started from here go
 * on to use. Two helpers POST JSON over HttpURLConnection and return the parsed reply, or null
 * when the request or parsing throws.
 */
package unbalance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.unbalance.tesou.R;

import org.json.JSONObject;

/**
 * The activity registers itself as the list's item click listener in Create, so onItemClick
 * receives taps on every row.
 */
public class SelectTesou extends TesouActivity implements AdapterView.OnItemClickListener {

	/**
	 * Taken from getApplication() in Create; other methods cast getApplication() to APPDATA
	 * directly, which yields the same application object.
	 */
	APPDATA m_app = null;

	/**
	 * If both extras are set, edit mode wins, because every branch below tests m_edit_mode before
	 * m_delete_mode.
	 */
	boolean m_edit_mode = false;//編集モード
	boolean m_delete_mode = false;//削除モード
	ListView m_listView = null;
	TesouListItem m_select_item = null;
	/**
	 * Replaced with a fresh list on every Create; UpdateListItem builds its own list and does not
	 * update this field.
	 */
	List<TesouListItem> items = new ArrayList<TesouListItem>();
	/**
	 * Rebuilt each time EditTesouDialog runs; the dialog's save button calls Save on whichever
	 * instance is current.
	 */
	HandDataWindow first_window = null;
	/**
	 * Read from the "slotno" extra and passed on unchanged to Landing when a row is chosen.
	 */
	int m_select_slot_no = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Lib.LogI2("onCreate");
        super.onCreate(savedInstanceState);
        // true is passed for a first creation; onRestart passes false.
        Create(true);
	}
	/**
	 * Matches by case-sensitive suffix: with ".hand", "mytesou.hand" is accepted but
	 * "MYTESOU.HAND" is not.
	 */
	public static FilenameFilter getFileExtensionFilter(final String _extension) {
		   return new FilenameFilter() {
		      public boolean accept(File file, String name) {
		         if(name.endsWith(_extension)) {
		            return(true);
		         } else {
		            return(false);
		         }
		      }
		   };
		}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView listView = (ListView) parent; 
		TesouListItem item = (TesouListItem) listView.getItemAtPosition(position); 
		m_select_item = item;
		Lib.LogI2("onItemClick " + position + " " + item.m_FileName);
		
		// In edit mode, a row that already carries loaded hand data is used as is; otherwise the
		// file at m_FileName is read, and the result becomes the app-wide current data that the
		// dialog edits.
		if (this.m_edit_mode == true)
		{
			// 手相データの読み込み
			if (item.m_hand_data != null)
			{
				m_app.m_current_handtes_data = item.m_hand_data;
			} else
			{
				m_app.m_current_handtes_data = HandTesData.LoadData(item.m_FileName);
			}
			// Dialog 0 is built by onCreateDialog; because its dismiss listener calls
			// removeDialog(0), each showDialog(0) builds a new window over the data just set.
			showDialog(0);
			return;
			
		} else if (this.m_delete_mode == true)
		{
			// Delete mode does not navigate on a tap; DeleteDialog later reads each row's m_bCheck
			// flag.
			return;
		}

		Intent intent = new Intent(this, Landing.class);
		intent.putExtra("path", item.m_FileName);
		intent.putExtra("slotno", m_select_slot_no);
		startActivity(intent);
        finish();
	}
	
	/* ボタンが押された時の処理 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back follows the same routing as the header back button in Create. The menu key returns
		// false, marking it unhandled, and any other key returns true, so it is consumed without
		// reaching the superclass.
		Lib.LogI2("onKeyDown SelectTesou");
		/* BackKeyが押された場合の処理 */
		boolean bRet = true;
        if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		if (this.m_edit_mode == true)
    		{
    			// "finish" is set only by the normal-mode edit button, which opens this edit
    			// screen on top of the selection list, so back just closes it; otherwise a menu
    			// screen is started before finishing.
    			if (getIntent().getBooleanExtra("finish", false) == true)
    			{
    				finish();
    				bRet = super.onKeyDown(keyCode, event);
    			}
    			else
    			{
    				Locale locale = Locale.getDefault();
    			    // Locale.equals needs both language and country to match, so only ja_JP goes
    			    // to SelectMenu, and, for example, ja without a country goes to SelectMenuOne.
    			    if (Locale.JAPAN.equals(locale)) {
    			    	Intent intent = new Intent(this, SelectMenu.class);
    					startActivity(intent);
    			    }
    			    else
    			    {
    			    	Intent intent = new Intent(this, SelectMenuOne.class);
    					startActivity(intent);
    			    }

    			   
    		        finish();
    		        bRet = super.onKeyDown(keyCode, event);
    			}

    		}
    		else if (this.m_delete_mode == true) {
    			finish();
    			bRet = super.onKeyDown(keyCode, event);

    		} else
    		{
        		Intent intent = new Intent(this, Landing.class);
                startActivity(intent);
                finish();
                bRet = super.onKeyDown(keyCode, event);
    		}
    		
    	}
        else if(keyCode == KeyEvent.KEYCODE_MENU)
    	{
        	 bRet = false;
    	}

		return bRet;
	}
	
	//再開
	public void onRestart(){
		Lib.LogI2("onRestart");
		super.onRestart();
		// Rebuilds the whole content view and reloads the list, so files added or removed while
		// this activity was stopped appear on return.
		Create(false);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
		Lib.LogI2("onRestoreInstanceState");
	}
	
	@Override
	public void onStart(){
		Lib.Trace("event: select_tesou onStart");
		super.onStart();
	}
	//新しいアクティビティーがフォアグランドになってきたら呼ばれるライフサイクルイベント
	@Override
	public void onStop(){
		Lib.Trace("event: select_tesou onStop");
		super.onStop();
	}
	//このアクティビティーがフォアグランドから離れたら呼ばれる
	@Override
	public void onPause(){
		Lib.Trace("event: select_tesou onPause");
		super.onPause();
	}
	//このアクティビティーがフォアグランドになってきたら呼ばれるライフサイクルイベント
	@Override
	public void onResume(){
		// Besides tracing, the list adapter is told its data changed so rows redraw after another
		// screen; m_listView exists here because onCreate runs Create before any resume.
		Lib.Trace("event: select_tesou onResume");
		super.onResume();
		((TesouListArrayAdapter)m_listView.getAdapter()).notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		Lib.LogI2("onDestory() SelectTesou");
		super.onDestroy();
		ImageCache.clear();
		ViewGroup viewgroup = (ViewGroup)this.getWindow().getDecorView();
		viewgroup.removeAllViews();
	}
	//アクティビティーの終了寸前にデータなどを保管するためのライフサイクルイベント
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Lib.LogI2("onSaveInstanceState");
	}
	
	public void Create(boolean first) {
        // Mode flags and slot are reread from the intent on each call, and the shared register
        // mode is reset to 0, clearing the 1, 2 or 3 that NextChangeDispTesou stores.
        m_app = (APPDATA) getApplication();
        m_edit_mode = getIntent().getBooleanExtra("edit", false);
        m_delete_mode = getIntent().getBooleanExtra("delete", false);
        m_select_slot_no = getIntent().getIntExtra("slotno", 0); 
        ((APPDATA) getApplication()).m_registmode = 0;
        
        AbsoluteLayout headLayout = null;
        
        if (headLayout == null)
        	headLayout = new AbsoluteLayout(this);//上部1
	    
        AbsoluteLayout headLayout2 = null;//上部2
        if (headLayout2 == null)
        	headLayout2 = new AbsoluteLayout(this);
        AbsoluteLayout listLayout = null;//リスト
	    if (listLayout == null)
	    	listLayout = new AbsoluteLayout(this);

	    //フレーム
	    AbsoluteLayout mainLayout = null;
		if (mainLayout == null)
			mainLayout = new AbsoluteLayout(this);

		// Added to mainLayout first, so it is drawn beneath the header and list added later.
		bg2_view bg2 = new bg2_view(this);

		/*背景
		 * 
		 */
		mainLayout.addView(bg2);
		
		
		ImageView bar = new ImageView(this);
		bar.setImageResource(R.drawable.bar);
	    
		//LayoutParamsを指定する
	    //ImageViewのwidthとheightと
	    //左上からの座標を指定することができる
	    bar.setLayoutParams(new AbsoluteLayout.LayoutParams(
	    	        Lib.GetScaleVal(320), Lib.GetScaleVal(44), Lib.GetScaleVal(0), Lib.GetScaleVal(0)));
		// The title bar occupies 320 by 44 scaled units at the top left; the subtitle strip and
		// list are placed below it.
		headLayout.addView(bar);
		
		ImageView bar2 = new ImageView(this);
		bar2.setImageResource(R.drawable.bar);
	    
		//LayoutParamsを指定する
	    //ImageViewのwidthとheightと
	    //左上からの座標を指定することができる
	    bar2.setLayoutParams(new AbsoluteLayout.LayoutParams(
	    			Lib.GetScaleVal(320), Lib.GetScaleVal(44), Lib.GetScaleVal(0), Lib.GetScaleVal(0)));
		headLayout2.addView(bar2);
		
		
		// The 320 by 32 subtitle strip sits at y = 44, directly under the bar; only its image
		// depends on the mode.
		if (m_edit_mode == true)
		{
			ImageView listsub = new ImageView(this);
			listsub.setImageResource(R.drawable.list_sub_edit);

			listsub.setLayoutParams(new AbsoluteLayout.LayoutParams(
					Lib.GetScaleVal(320), Lib.GetScaleVal(32), Lib.GetScaleVal(0), Lib.GetScaleVal(44)));
			headLayout.addView(listsub);			
		}
		else if (m_delete_mode == true)
		{
			ImageView listsub = new ImageView(this);
			listsub.setImageResource(R.drawable.list_sub_delete);
			listsub.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(32), Lib.GetScaleVal(0), Lib.GetScaleVal(44)));
			headLayout.addView(listsub);			
		}
		else
		{
			ImageView listsub = new ImageView(this);
			listsub.setImageResource(R.drawable.list_sub);
			listsub.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(32), Lib.GetScaleVal(0), Lib.GetScaleVal(44)));
			headLayout.addView(listsub);
		}
		
		
        //header
        //ボタン 戻るボタン
		{
			// Back button at (7, 7), 104 by 32 scaled units.
			ImageButton ib = new ImageButton(this);

			ib.setBackgroundResource(R.xml.bar_btn_moji_hitotu);

			ib.setFocusable(true);
			
			ib.setLayoutParams(new AbsoluteLayout.LayoutParams(
					Lib.GetScaleVal(104),
					Lib.GetScaleVal(32),
					Lib.GetScaleVal(7), Lib.GetScaleVal(7)));

			headLayout.addView(ib);			

			ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same routing as the back key in onKeyDown; any change to one should be made
					// to the other.
					if (m_edit_mode == true)
                    {
						if (getIntent().getBooleanExtra("finish", false) == true)
                        {
                            finish();
                        }
                        else
                        {
                            Locale locale = Locale.getDefault();
                            if (Locale.JAPAN.equals(locale)) {
                                Intent intent = new Intent(SelectTesou.this, SelectMenu.class);
                                startActivity(intent);
                            }
                            else
                            {
                                Intent intent = new Intent(SelectTesou.this, SelectMenuOne.class);
                                startActivity(intent);
                            }
                            finish();
                        }
		    		}
		    		else if (m_delete_mode == true) {
		    			finish();
		    		} else
                    {
		        		Intent intent = new Intent(SelectTesou.this, Landing.class);
                        startActivity(intent);
                        finish();
		    		}
				}
			});
			
			
		}


		// The right-hand button differs by mode: edit opens a delete-mode list on top, delete asks
		// for confirmation, and normal opens an edit-mode list.
		if (m_edit_mode == true) 
		{
			ImageButton ib_edit = new ImageButton(this);
			ib_edit.setBackgroundResource(R.xml.bar_btn_deletemode);
			ib_edit.setFocusable(true);
			// x is the display width minus 89 scaled units, so the 82-unit button ends 7 units
			// from the right edge; with a scale of 1 and a 320-pixel width it starts at 231.
			ib_edit.setLayoutParams(new AbsoluteLayout.LayoutParams(
					Lib.GetScaleVal(82),
					Lib.GetScaleVal(32),
					APPDATA.m_Display_Width-Lib.GetScaleVal(89), Lib.GetScaleVal(7)));

			headLayout.addView(ib_edit);			
			ib_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
	    			// This screen is not finished, so when the delete screen finishes, the user
	    			// returns here and onRestart reloads the list.
	    			Intent intent = new Intent(v.getContext(), SelectTesou.class);
		    		intent.putExtra("delete", true);
	    			startActivity(intent);
				}
			});		
			
		}
		else if (m_delete_mode == true)
		{
			ImageButton ib_edit = new ImageButton(this);
			ib_edit.setBackgroundResource(R.xml.bar_btn_deletego);
			ib_edit.setFocusable(true);
			// In delete mode the position is a fixed 230 scaled units rather than being measured
			// from the display width.
			ib_edit.setLayoutParams(new AbsoluteLayout.LayoutParams(
					Lib.GetScaleVal(82),
					Lib.GetScaleVal(32),
					Lib.GetScaleVal(230), Lib.GetScaleVal(7)));

			headLayout.addView(ib_edit);			
			ib_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
	    			Dialog dialog = DeleteDialog();
	    			dialog.show();	    			
				}
			});					
		}
		else
		{
			ImageButton ib_edit = new ImageButton(this);
			ib_edit.setBackgroundResource(R.xml.bar_btn_moji_editmode);
			ib_edit.setFocusable(true);
			ib_edit.setLayoutParams(new AbsoluteLayout.LayoutParams(
					Lib.GetScaleVal(82),
					Lib.GetScaleVal(32),
					APPDATA.m_Display_Width-Lib.GetScaleVal(89), Lib.GetScaleVal(7)));

			headLayout.addView(ib_edit);			

			ib_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
	    			// "finish" marks the new edit screen as opened from this list, so its back
	    			// actions simply close it and return here.
	    			Intent intent = new Intent(v.getContext(), SelectTesou.class);
		    		intent.putExtra("edit", true);
		    		intent.putExtra("finish", true);
	    			startActivity(intent);
				}
			});		
		}
		mainLayout.addView(headLayout);			

		// The list area starts at y = 76, which is the 44-unit bar plus the 32-unit subtitle, and
		// fills the remaining display height.
		mainLayout.addView(listLayout, new AbsoluteLayout.LayoutParams(
				Lib.GetScaleVal(320), APPDATA.m_Display_Height-Lib.GetScaleVal(76),
				Lib.GetScaleVal(0), Lib.GetScaleVal(76)));			

	    setContentView(mainLayout);
        
		////////////////////////////////////////////////////////////////////////////////////////
		//ListView リスト
		items = new ArrayList<TesouListItem>();
			// Edit and delete modes list the app's own data file first; the normal mode adds it
			// only under the conditions below.
			if (m_edit_mode == true)
			{
				items.add(new TesouListItem(getFilesDir() + "/mytesou.hand", -1));
			}
			else if (m_delete_mode == true)
			{
				items.add(new TesouListItem(getFilesDir() + "/mytesou.hand", -1));				
			}
			else
			{
				// Included when the current menu's isAisyouShindan() is true.
				if (m_app.m_current_menu_data.isAisyouShindan() == true)
					items.add(new TesouListItem(getFilesDir() + "/mytesou.hand", -1));
				
	            Locale locale = Locale.getDefault();
	            // Outside ja_JP it is also added when m_landing_mode is set, so both checks can
	            // add it.
	            if (!Locale.JAPAN.equals(locale))
	            {
	            	if (m_app.m_landing_mode == true)
	            		items.add(new TesouListItem(getFilesDir() + "/mytesou.hand", -1));
	            }
			}
		
        //セットアップ 
		if (APPDATA.dcm_edition == false) {
			// Further entries are appended to the same list by Lib.AddOtherTesouAppData unless
			// dcm_edition is set; sorting happens afterwards, so row order comes from
			// TesouItemComparator, not from insertion.
			Lib.AddOtherTesouAppData(this, getPackageName(), items);
			
			if (m_edit_mode == false) {
				if (m_delete_mode == false) {
				}
			}
		}

		// リストをソート
		java.util.Collections.sort(items, new TesouItemComparator());

		// Space for an ad is subtracted from the list height: with a scale of 1, a 480-pixel
		// display and ads on, the list is 480 - 76 - 50 = 354 tall.
		int ad_height = 0;
		
		if (APPDATA.m_use_ad == true)
			ad_height = Lib.GetScaleVal(50);

		m_listView = new ListView(this);
		m_listView.setLayoutParams(new ViewGroup.LayoutParams(
				Lib.GetScaleVal(320), APPDATA.m_Display_Height-Lib.GetScaleVal(76)-ad_height));

		listLayout.addView(m_listView);

		// リストの区切り線を消す。
		m_listView.setDivider(null);
						
		//リストの項目クリック
		m_listView.setOnItemClickListener(this);

		//リスト表示用のアダプター(２番目はアダプターを作るために使うリスト)
		m_listView.setAdapter(new TesouListArrayAdapter(this, items, m_edit_mode, m_delete_mode));

		// The "back" extra reopens the edit dialog at once over whatever hand data the app
		// currently holds, skipping the path handling below.
		if (getIntent().getBooleanExtra("back", false) == true) { 

			showDialog(0);

            return;
		}
		
		// A "path" extra only matters in edit mode, where that file is loaded and the edit dialog
		// is opened straight away.
		String path = getIntent().getStringExtra("path");
		if (path != null && m_edit_mode == true)
		{

			m_app.m_current_handtes_data = HandTesData.LoadData(path);
			showDialog(0);
		}
	}

	/**
	 * Only dialog id 0 is built here; other ids fall through to the superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			return EditTesouDialog();
		}
		return super.onCreateDialog(id);
	}
    
    /**
     * Encodes the string's bytes in the platform default charset as Base64 without line breaks, so
     * "abc" becomes "YWJj"; returns null only if UTF-8 is unsupported.
     */
    public String getBASE64String(String str) {
        
        byte[] base64 = Base64.encode(str.getBytes(), Base64.NO_WRAP);
        String string64_str = null;
        try {
            string64_str = new String(base64, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string64_str;
    }
    
    /**
     * Encrypts with the key from tesoueng.getKey() and the 16-byte IV below through CAes.encrypt;
     * if any step throws, the trace is printed and null is returned.
     */
    public String getAESEnCrypt(String str) {
    	String sAES = null;
    	try {
			String utf8 = new String(str.getBytes(),"UTF-8");
			String key = tesoueng.getKey();
			byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			sAES = CAes.encrypt(key,utf8,iv);
	    } catch (Exception e) {
			e.printStackTrace();
		}
    	
		return sAES;
    	
    }
	
	/**
	 * Builds a full-screen, untitled dialog whose content is a new HandDataWindow, and sets
	 * m_firstdialog on the application before returning it.
	 */
	public Dialog EditTesouDialog() {
		final Dialog dialog = new Dialog(this);
		first_window = new HandDataWindow(this, null, (APPDATA) getApplication());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
			);
		dialog.setContentView(first_window);
		((APPDATA) getApplication()).m_firstdialog = true;

		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		@Override
			public void onDismiss(DialogInterface dialog) {
				// Removing dialog 0 makes the next showDialog(0) call onCreateDialog again instead
				// of reusing a window bound to older data.
				removeDialog(0);
			}
		});
		
		// Views with ids 100 and 200 are used without a null check, so HandDataWindow must supply
		// them; ids 300 and 400 are checked for null before use.
		ImageButton ib = (ImageButton)dialog.findViewById(100);
	    ib.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	    	  	// Saves before dismissing, then refreshes the list so the edited row redraws.
	    	  	first_window.Save();
	    	    dialog.dismiss();
	    		((TesouListArrayAdapter)m_listView.getAdapter()).notifyDataSetChanged();

	      }
	    });
		
		ImageButton ib2 = (ImageButton)dialog.findViewById(200);
	    ib2.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	    	    dialog.dismiss();
	      }
	    });


		  //左続き id => 300
		  ImageView l = (ImageView)dialog.findViewById(300);
		  // The left arrow passes 0 and the right arrow passes 1 to NextChangeDispTesou.
		  if (l != null) {
			  //左続きクリックしたときの動作
			  l.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View view) {
			    	    NextChangeDispTesou(0);
			        }
			    });
		  }
		  
		  //右続き id => 400
		  ImageView r = (ImageView)dialog.findViewById(400);
		  //右続きクリックしたときの動作
		  if (r != null) {
			  r.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View view) {
			    	    NextChangeDispTesou(1);
			        }
			    });
		  }
		
		return dialog;
	}
	
    /**
     * hand is 0 for left and 1 for right. A hand with no stored JSON goes to TesouCamera with
     * register mode 1 or 2 and m_result set to false; otherwise DispTesou opens with register mode
     * 3. This activity finishes either way.
     */
    public void NextChangeDispTesou(int hand)
    {
        // 手相データが未登録の手はカメラで撮影する
        if (hand == 0)
        {
          // A missing JSON for the chosen hand means it has not been registered yet, so the camera
          // is started instead of the display screen.
          if (this.m_app.m_current_handtes_data.getLeftTesouJSON() == null)
          {
        	  	((APPDATA) getApplication()).m_registmode = 1;
        	  	((APPDATA) getApplication()).m_result = false;
	   			Intent intent = new Intent(this, TesouCamera.class);
				startActivity(intent);
				finish();
				return;
          }
        }
        else {
            if (this.m_app.m_current_handtes_data.getRightTesouJSON() == null)
            {
          	  	((APPDATA) getApplication()).m_registmode = 2;
          	  	((APPDATA) getApplication()).m_result = false;
  	   			Intent intent = new Intent(this, TesouCamera.class);
 				startActivity(intent);
 				finish();
 				return;
            }
        }
        // DispTesou receives regist_mode 3 and mode 2, and the shared register mode is also set to
        // 3.
        Intent intent = new Intent(this, DispTesou.class);
        intent.putExtra("regist_mode", 3);
        intent.putExtra("mode", 2);
        
        // Shifts the hand to 1 for left and 2 for right.
        intent.putExtra("hand", hand + 1);
        
        ((APPDATA) getApplication()).m_registmode = 3;
       startActivity(intent);
       
       finish();

        return;
    }
    
    /**
     * Rebuilds the list the same way Create does, without the locale and landing check, then
     * replaces the adapter instead of changing the old list.
     */
    private void UpdateListItem() {
		List<TesouListItem> new_items = new ArrayList<TesouListItem>();
	
			if (m_edit_mode == true)
			{
				new_items.add(new TesouListItem(getFilesDir() + "/mytesou.hand", -1));
			}
			else if (m_delete_mode == true)
			{
				new_items.add(new TesouListItem(getFilesDir() + "/mytesou.hand", -1));				
			}
			else
			{
				if (m_app.m_current_menu_data.isAisyouShindan() == true)
					new_items.add(new TesouListItem(getFilesDir() + "/mytesou.hand", -1));
			
			}
			
			if (APPDATA.dcm_edition == false) {
	            if (APPDATA.m_bsmart_pass == true) {
	    			Lib.AddOtherTesouAppData(this, getPackageName(),new_items);
	            }
	            else {

	    			Lib.AddOtherTesouAppData(this, getPackageName(), new_items);
	            }
			}
		
			java.util.Collections.sort(new_items, new TesouItemComparator());
			// A new adapter keeps the current mode flags, so the rows still show in edit or delete
			// style.
			m_listView.setAdapter(new TesouListArrayAdapter(this, new_items, m_edit_mode, m_delete_mode));
    }	    
    
    /**
     * Builds a yes/no confirmation dialog; only Yes deletes anything, and No just logs.
     */
    public Dialog DeleteDialog() {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage(R.string.DeleteMsg);

    		//YESボタンの設定
    		builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			Lib.LogI("delete = setPositiveButton");
    			
	    		// チェックされた項目のファイルを削除
	    		for(int i = 0; i < m_listView.getCount(); i++)
	    		{
	    			// Walks every adapter position and deletes the file behind each checked row; a
	    			// file that no longer exists is skipped.
	    			TesouListItem item = (TesouListItem) m_listView.getItemAtPosition(i);
	    			if (item != null)
	    			{
	    				if (item.m_bCheck)
	    				{
	    					Lib.LogI("delete = " + item.m_FileName);
	    			        File f = new File(item.m_FileName);
	    			        if (f.exists() == true)
	    			        {
	    			        	f.delete();
	    			        }
	    				}
    				
	    			}
	    		}	    		
    			
    			// The list is reloaded from disk so that deleted files drop out of it.
    			UpdateListItem();
	    		((TesouListArrayAdapter)m_listView.getAdapter()).notifyDataSetChanged();

    		}
    		});

    		//NOボタンの設定
    		builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				//何もしない
    				Lib.LogI("delete = setNegativeButton");
    			}
    		});
    		
		return builder.create();
    }
    
	/**
	 * POSTs the given string as the JSON body, logs the response headers, reads the body line by
	 * line and parses it; the connection is disconnected in every case.
	 */
	public JSONObject ShareTesouDataPost(String _url,String _json) {
		Lib.LogI2("ShareTesouDataPost = " + _json);
        String url = _url;
        HttpURLConnection connection = null;
        BufferedWriter writer = null;
        BufferedReader reader = null;

        String OUTPUT = _json;

        String BODY = "";
        String TRACE = "";
        JSONObject json=null;

        try{
            // リクエスト送信
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // Redirects are not followed, so a redirect response body goes to the parser as it is.
            connection.setInstanceFollowRedirects(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.connect();

            // パラメータ送信
            writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
            writer.write(OUTPUT);
            writer.flush();

            // トレース処理
            Map<String, List<String>> headers = connection.getHeaderFields();
            // Reading the header fields waits for the response, so the body must already be
            // written and flushed above.
            for(String key : headers.keySet()){
                TRACE = TRACE + key + "：" + headers.get(key) + "\r\n";
            }
            Lib.LogI(TRACE);

            // レスポンス受信
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String lstr = null;
            // Each line is rejoined with "\n"; line endings from the server are not kept as they
            // were.
            while((lstr = reader.readLine()) != null){ BODY += lstr + "\n"; }
			Lib.LogI("BODY = " + BODY);//BODYを取り出す
			// A response with no lines returns null before parsing.
			if (BODY == null || BODY.length() <= 0) return null;
			json = new JSONObject(BODY);

			return json;

        }catch(Exception e){
        	return null;
        }finally{
            // Runs on both the success and the failure path; errors from disconnect are ignored.
            if(connection != null) try{ connection.disconnect(); }catch(Exception e){}
        }
    }

	/**
	 * Encrypts a small object with a uid field through getAESEnCrypt, wraps the result under
	 * "data", POSTs it as in ShareTesouDataPost, and returns the parsed reply.
	 */
	public JSONObject getShindanHistory(String _url) {
		
		String url = _url;
		

		String OUTPUT = "" ;
		String TRACE = "";

		Lib.LogI2("getShindanHistory = " + OUTPUT);
        HttpURLConnection connection = null;
        BufferedWriter writer = null;
        BufferedReader reader = null;


        String BODY = "";
        JSONObject json=null;

		// Errors while building the request are printed, and the request is still sent with
		// whatever was built.
		JSONObject local = new JSONObject();

		try {
			local.put("uid", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject jsonObject = null;
		try {		
			jsonObject = new JSONObject();
			// The encrypted text is sent as a string value inside a new JSON object.
			jsonObject.put("data", getAESEnCrypt(local.toString()));
	    } catch (Exception e) {
			e.printStackTrace();
		}
		 OUTPUT = jsonObject.toString();
        try{
            // リクエスト送信
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setInstanceFollowRedirects(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.connect();

            // パラメータ送信
            writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
            writer.write(OUTPUT);
            writer.flush();

            // トレース処理
            Map<String, List<String>> headers = connection.getHeaderFields();
            for(String key : headers.keySet()){
                TRACE = TRACE + key + "：" + headers.get(key) + "\r\n";
            }
            Lib.LogI(TRACE);

            // レスポンス受信
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String lstr = null;
            while((lstr = reader.readLine()) != null){ BODY += lstr + "\n"; }
            Lib.LogI("BODY = " + BODY);//BODYを取り出す

			// Unlike ShareTesouDataPost there is no empty-body check; an empty reply makes the
			// JSONObject constructor throw, and the catch returns null.
			json = new JSONObject(BODY);

			return json;

        }catch(Exception e){
        	// Any failure in sending, reading or parsing returns null, so callers must handle
        	// null.
        	return null;
        }finally{
            if(connection != null) try{ connection.disconnect(); }catch(Exception e){}
        }
    }
}
