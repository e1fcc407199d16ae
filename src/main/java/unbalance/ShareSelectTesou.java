/*
 * Shows a scrollable list of hand data entries read from an encrypted history JSON in the
 * launching intent, and passes the chosen entry to ShareLanding through the shared application
 * object. Create builds the absolute-positioned screen, decrypts and parses the history, sorts the
 * entries and attaches the adapter. onItemClick first reports entries flagged new to the server
 * and moves on only when the decrypted reply has ret equal to 1. A dialog built by onCreateDialog
 * hosts a HandDataWindow whose buttons save, cancel, or open the camera or the display screen for
 * one hand.
 */
package unbalance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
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
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.unbalance.tesou.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareSelectTesou extends TesouActivity implements AdapterView.OnItemClickListener {

	/**
	 * Application object, cast from getApplication in Create; chosen hand data is stored on it
	 * before ShareLanding starts.
	 */
	APPDATA				m_app				= null;
	/**
	 * Both flags come from the "edit" and "delete" intent extras, default false, and are passed to
	 * the list adapter.
	 */
	boolean				m_edit_mode			= false;
    boolean				m_delete_mode		= false;
	/**
	 * Read from the "slotno" extra, default 0.
	 */
	int 				m_select_slot_no;
	/**
	 * Created in Create; onResume and the dialog's OK button cast its adapter, so Create must run
	 * before either.
	 */
	ListView			m_listView 			= null;
	/**
	 * Entry last tapped, set at the start of onItemClick.
	 */
	TesouListItem		m_select_item		= null;

	/**
	 * Replaced with a new list on every Create, so a rebuild after onRestart does not add to old
	 * entries.
	 */
	List<TesouListItem> items = new ArrayList<TesouListItem>();

	/**
	 * HandDataWindow of the dialog currently open; the OK button calls Save on it.
	 */
	HandDataWindow first_window = null;

	// ==========================================================================
	// activity life cycle

	@Override
	public void onCreate( Bundle bundle ) {
		Lib.LogI2("onCreate");

		super.onCreate(bundle);

		// Builds the whole screen; onRestart calls the same method, so the view tree is rebuilt
		// each time the activity comes back.
		Create(true);
	}

	/**
	 * Accepts a file when its name ends with the given text; the match is case-sensitive and the
	 * directory is ignored.
	 */
	public static FilenameFilter getFileExtensionFilter(final String _extension)
	{
	    return new FilenameFilter()
	    {
	        public boolean accept(File dir, String name)
	        {
	            return name.endsWith(_extension);
	        }
	    };
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listview = (ListView) parent;
        // The item is read back from the adapter at the tapped position, not from items by index.
        final TesouListItem	item = (TesouListItem)listview.getItemAtPosition(position);

		m_select_item = item;

        Lib.LogI2("onItemClick " + position + " " + item.m_FileName);
		// Every tap is logged as a select-content event before any server call or navigation.
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "6_share");
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "select_tesou");
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

		// Entries flagged new are first reported to the server with their game id; others go
		// straight to ShareLanding.
		if ( item.m_new ) {

			m_app.m_tesou_app.sendNewShindanClrData(
				ShareSelectTesou.this,
				APPDATA.get_share_data_to_uid(ShareSelectTesou.this),

				item.m_hand_data.getGameID(),

				new WebAPITesouTask.Callback() {
					public void onFinished( WebAPITesouTask task, String result, int code ) {

						// Only a 200 reply whose decrypted ret is 1 stores the new count and
						// navigates; any other ret leaves the screen as it is, with no message.
						if ( code == 200 ) {
							try {
								JSONObject response = new JSONObject(result);
								// The reply wraps an AES-encrypted "data" string whose plain text
								// is itself JSON.
								String decrypt_data = APPDATA.getAESDecrypt(response.getString("data"));
								Lib.TRACE("DECRYPT = "+decrypt_data);
								response = new JSONObject(decrypt_data);

								if ( response.getInt("ret") == 1 ) {
									m_app.m_new_count = response.getInt ("new_count");

									m_app.m_current_share_handtes_data_2 = item.m_hand_data;

									Intent intent = new Intent(ShareSelectTesou.this, ShareLanding.class);
									startActivity(intent);

                                    ShareSelectTesou.this.finish();
								}
							} catch ( Exception e ) {
								// Any parse or decrypt failure of a 200 reply shows the generic
								// server error.
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShareSelectTesou.this);
								alertDialog.setMessage(R.string.ServerError);
								alertDialog.setNeutralButton("OK", null);
								alertDialog.create().show();
							}
						} else if ( code == 403 ) {
							// 403 shows the maintenance message; every other code shows the server
							// error.
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShareSelectTesou.this);
							alertDialog.setMessage(R.string.ServerMente);
							alertDialog.setNeutralButton("OK", null);
							alertDialog.create().show();
						} else {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShareSelectTesou.this);
							alertDialog.setMessage(R.string.ServerError);
							alertDialog.setNeutralButton("OK", null);
							alertDialog.create().show();
						}
					}
				});
		} else {
			// The hand data is stored on the application object before ShareLanding is started and
			// this screen is finished.
			m_app.m_current_share_handtes_data_2 = item.m_hand_data;

			Intent intent = new Intent(ShareSelectTesou.this, ShareLanding.class);
			startActivity(intent);

			ShareSelectTesou.this.finish();
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
    	Lib.LogI2("onKeyDown SelectTesou");

    	// Back opens ShareLanding explicitly rather than returning to the previous screen, then
    	// finishes and still passes the key to the base class.
    	if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			Intent intent = new Intent(ShareSelectTesou.this, ShareLanding.class);
			startActivity(intent);

    		finish();

    		return super.onKeyDown(keyCode, event);
    	}

		// Menu is reported as not handled; every other key is consumed by returning true.
		if ( keyCode == KeyEvent.KEYCODE_MENU ) {
			return false ;
		}

		return true ;
    }

	@Override
	public void onRestart() {
		Lib.LogI2("onRestart");

		super.onRestart();

		Create(false);
	}

	/**
	 * super is not called here or in onSaveInstanceState, so the base class neither saves nor
	 * restores view state; the list comes from the intent extras read in Create.
	 */
	@Override
	public void onRestoreInstanceState( Bundle bundle ) {
		Lib.LogI2("onRestoreInstanceState");
	}

	@Override
	public void onResume() {
		Lib.LogI2("onResume");

		super.onResume();

		// Redraws the rows from the adapter's data each time the activity returns to the front.
		TesouListArrayAdapter adapter = (TesouListArrayAdapter)m_listView.getAdapter();
		adapter.notifyDataSetChanged();
	}

    @Override
    protected void onDestroy() {
        Lib.LogI2("onDestory() SelectTesou");

        super.onDestroy();

        // ImageCache を削除
        ImageCache.clear();

        // Window内の全Viewを削除
        final View view = getWindow().getDecorView();
        ((ViewGroup) view).removeAllViews();
    }

	@Override
	public void onSaveInstanceState( Bundle bundle ) {
		Lib.LogI2("onSaveInstanceState");
	}

	// ==========================================================================
	// private

	public void Create(boolean first) {
		// Every screen parameter is read from the launching intent, so each rebuild uses the same
		// extras.
		m_app = (APPDATA)getApplication();

        m_edit_mode = getIntent().getBooleanExtra("edit", false);
        m_delete_mode = getIntent().getBooleanExtra("delete", false);
		m_select_slot_no = getIntent().getIntExtra("slotno", 0);

		((APPDATA)getApplication()).m_registmode = 0;
		((APPDATA)getApplication()).m_other_flag = 1;

        // Positions and sizes are given on a 320-wide grid and passed through Lib.GetScaleVal;
        // back_layout carries the top bar, shadow, hint and back button.
        AbsoluteLayout back_layout = new AbsoluteLayout(this);
        AbsoluteLayout bottom_layout = new AbsoluteLayout(this);
		AbsoluteLayout layout = new AbsoluteLayout(this);
		AbsoluteLayout main_layout = new AbsoluteLayout(this);

        bg2_view bg = new bg2_view(this);
        main_layout.addView(bg);

        ImageView back_header = new ImageView(this);
        back_header.setImageResource(R.drawable.bar);
        back_header.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(44), Lib.GetScaleVal(0), Lib.GetScaleVal(0)));
        back_layout.addView(back_header);

        ImageView bottom_header = new ImageView(this);
        bottom_header.setImageResource(R.drawable.bar);
        bottom_header.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(44), Lib.GetScaleVal(0), Lib.GetScaleVal(0)));
        bottom_layout.addView(bottom_header);

		// リスト中の影
        ImageView header_shere = new ImageView(this);
        header_shere.setImageResource(R.drawable.list_sub_shere);
        header_shere.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(32), Lib.GetScaleVal(0), Lib.GetScaleVal(44)));
        back_layout.addView(header_shere);

		// リスト中のヒント
        ImageView shere_hint = new ImageView(this);
        shere_hint.setImageResource(R.drawable.list_shere_hint);
		shere_hint.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(292), Lib.GetScaleVal(70), Lib.GetScaleVal(14), Lib.GetScaleVal(76)));
        back_layout.addView(shere_hint);

		ImageButton button_back = new ImageButton(this);
		button_back.setBackgroundResource(R.xml.bar_btn_moji_hitotu);
		button_back.setFocusable(true);
		button_back.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(104), Lib.GetScaleVal(32), Lib.GetScaleVal(7), Lib.GetScaleVal(7)));
		back_layout.addView(button_back);

		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                Intent intent = new Intent(ShareSelectTesou.this, ShareLanding.class);
                startActivity(intent);

                ShareSelectTesou.this.finish();
			}
		});
		main_layout.addView(back_layout);
        // The list area starts 146 scaled units down: the 44-unit bar, then the shadow at 44, then
        // the hint at 76 with height 70, ending at 146.
        main_layout.addView(layout, new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), APPDATA.m_Display_Height-Lib.GetScaleVal(146), Lib.GetScaleVal(0),Lib.GetScaleVal(146)));
		setContentView(main_layout);
		
		items = new ArrayList<TesouListItem>();	// クリア

		// The extra holds an object whose "data" is encrypted; the decrypted JSON carries total,
		// api, history_user and max_history.
		String history_json = getIntent().getStringExtra("my_history_json");
		try {	
			JSONObject json = new JSONObject(history_json);
			String encrypt_data = json.getString("data");
			String decrypt_data = APPDATA.getAESDecrypt(encrypt_data);
			
			Lib.TRACE("DECRYPT = "+decrypt_data);

			json = new JSONObject(decrypt_data);
			int total = json.getInt("total");
			String api = json.getString("api");

			JSONArray json_array = json.getJSONArray("history_user");

			// The loop runs to total, not the array length; if total is larger, getJSONObject
			// throws, the catch ends parsing and the counter label is never added, though entries
			// already read remain.
			for ( int i = 0 ; i < total ; i++ ) {
				JSONObject entry = json_array.getJSONObject(i);
				// The first argument is the api string followed by the entry's gameid.
				items.add(new TesouListItem(
					api+entry.getString("gameid"),
					entry.getLong("limit_time"),
					entry.getBoolean("new")
					));
			}

			final int max_history = json.getInt("max_history");

			// Centers the 320-unit grid horizontally, e.g. a 1080 px display with a scaled width
			// of 960 gives an offset of 60.
			int offset_x = (APPDATA.m_Display_Width-Lib.GetScaleVal(320))/2;

			TextView count_text = new TextView(this);
			count_text.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(50), Lib.GetScaleVal(10), offset_x+Lib.GetScaleVal(266), Lib.GetScaleVal(55)));
			count_text.setTextColor(0xFF000000);
			count_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			count_text.setSingleLine();
			// Zero-padded counter, e.g. total 7 with max_history 100 reads "007/100".
			count_text.setText(String.format("%03d/%03d", total, max_history));
			main_layout.addView(count_text);

		} catch ( JSONException e ) {
			e.printStackTrace();
		}

		// リストをソート
		Collections.sort(items, new TesouItemComparator());

		int bottom_pos = 0;
		
		// With ads on, the list is 50 scaled units shorter to leave room at the bottom.
		if ( APPDATA.m_use_ad == true ) {
			bottom_pos = Lib.GetScaleVal(50);
		}

		m_listView = new ListView(this);	
		m_listView.setLayoutParams(new ViewGroup.LayoutParams(Lib.GetScaleVal(320), APPDATA.m_Display_Height-Lib.GetScaleVal(146)-bottom_pos));
		layout.addView(m_listView);

		m_listView.setDivider(null);
		m_listView.setOnItemClickListener( this );
		// The adapter is built over items with the edit and delete flags; rows are tapped through
		// onItemClick above.
		m_listView.setAdapter(new TesouListArrayAdapter(this, items, m_edit_mode, m_delete_mode));
	}

    @Override
    protected Dialog onCreateDialog( int id ) {
    	// Dialog id 0 is the edit dialog; any other id goes to the base class.
    	if ( id == 0 ) return EditTesouDialog();
        return super.onCreateDialog(id);
    }

	// ==========================================================================

    public Dialog EditTesouDialog() {
    	// A new untitled, full-screen dialog with a transparent background is built around a new
    	// HandDataWindow.
    	final Dialog dialog = new Dialog(this);

		first_window = new HandDataWindow(this, null, (APPDATA)getApplication());
		
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(first_window);
		((APPDATA)getApplication()).m_firstdialog = true;	// 微調整開始フラグ

    	// Removing the dialog on dismiss makes the next showDialog(0) call onCreateDialog again,
    	// so each opening gets a fresh HandDataWindow.
    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				ShareSelectTesou.this.removeDialog(0);
			}
    	});
    
        // Views 100 and 200 are looked up in the dialog content and used without a null check, so
        // the HandDataWindow must provide them.
        ImageButton ok_button = (ImageButton)dialog.findViewById(100);
        ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Save runs before dismiss, and the list is refreshed afterwards so rows show the
				// saved data.
				first_window.Save();

				dialog.dismiss();
				TesouListArrayAdapter adapter = (TesouListArrayAdapter)m_listView.getAdapter();
				adapter.notifyDataSetChanged();
			}
		});

        ImageButton cancel_button = (ImageButton)dialog.findViewById(200);
        cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		ImageView imageview;

		// Views 300 and 400 are optional; when present they open hand 0 and hand 1.
		imageview = (ImageView)dialog.findViewById(300);
		if ( imageview != null ) {
			imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NextChangeDispTesou(0);
				}
			});
		}

		imageview = (ImageView)dialog.findViewById(400);
		if ( imageview != null ) {
			imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NextChangeDispTesou(1);
				}
			});
		}
		
		return dialog;
	}

	/**
	 * Index 0 checks the left data of m_current_handtes_data, any other value the right. With no
	 * data for that hand it sets register mode 1 or 2 and opens TesouCamera; otherwise DispTesou
	 * with register mode 3. Either way this activity finishes.
	 */
	public void NextChangeDispTesou( int hand_index ) {
		if ( hand_index == 0 ) {
			if ( m_app.m_current_handtes_data.getLeftTesouJSON() == null ) {
				((APPDATA)getApplication()).m_registmode = 1;
				((APPDATA)getApplication()).m_result = false;
			
				startActivity(new Intent(this, TesouCamera.class));

				finish();
				return ;
			} 
		} else {
			if ( m_app.m_current_handtes_data.getRightTesouJSON() == null ) {
				((APPDATA)getApplication()).m_registmode = 2;
				((APPDATA)getApplication()).m_result = false;
	
				startActivity(new Intent(this, TesouCamera.class));

				finish();
				return ;
			} 
		}
	
		Intent intent = new Intent(this, DispTesou.class);

		intent.putExtra("regist_mode", 3);	// ここに来た時点で登録済み
		intent.putExtra("mode", 2);			// 一覧で選択したので
		// The extra is 1-based: index 0 sends hand 1, index 1 sends hand 2.
		intent.putExtra("hand", hand_index+1);

		((APPDATA)getApplication()).m_registmode = 3;

		startActivity(intent);

		finish();
		return ;
	}	
}
