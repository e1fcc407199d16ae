/*
 * Application subclass that holds app-wide state and a set of static helpers, many of which read
 * or write one value in the default SharedPreferences. At startup it initializes the Mobile Ads
 * SDK and an AppOpenManager. CreateMenuData builds the menu list in m_menudata_array from a fixed
 * table plus up to four unlocked time-limited entries, and GetAppResponse_ rebuilds that list
 * after fetching a JSON app-info response, which newversion_appcheck then compares with the
 * installed version code. The trial feature must run PutiInit before PutiProc: it keeps a shuffled
 * table of 71 indices and per-slot flags in a private file, and its day, step and position in
 * preferences. Share data is stored as it is given and read back through getAESDecrypt with a JSON
 * check.
 */
package unbalance;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import jp.co.unbalance.tesou.R;

import org.json.JSONException;
import org.json.JSONObject;

public class APPDATA extends TrivialDriveApplication {
	/**
	 * These are stored under "sno_6", "sno_7" and "sno_9" by the set_new_sno methods. Each
	 * get_new_sno method reports true while the stored value (default 0) is below its constant, so
	 * raising a constant makes that flag read as new again.
	 */
	static final int save_sno_6 = 1;
	static final int save_sno_7 = 1;
	static final int save_sno_9 = 12;

	/**
	 * Hours between app-info fetches in GetAppResponse_. With 0 the throttle window is 0 ms, so
	 * every call fetches.
	 */
	static final int checktime = 0;

	/**
	 * When true, set_save_tesou_path returns without writing anything, so the paths live only in
	 * memory.
	 */
	static boolean m_lite_version = false;
	static boolean m_use_ad = false;

	static boolean dcm_edition = false;

	static final int REQUEST_AUTH = 1000;
	static final int RESULT_OK = 1;
	static final int RESULT_NG = 2;
	static byte[] m_PNGDATA_1 = null;
	static byte[] m_JPGDATA_1 = null;

	/**
	 * File name, under getFilesDir(), of the saved hand data read by is_need_tutorial,
	 * is_save_tes_data and is_tesoufile_version_check.
	 */
	static final String m_mytesou_handdat_filename = "mytesou.hand";

	// メニューデータ
	private static MenuData[] m_menu_data = {
		new MenuData(43, 49, 234, 41, 38, R.xml.btn_menu_09_v2, 1, "template", "tesou_text"),
		new MenuData(43, 49, 234, 41, 37, R.xml.btn_menu_09_v2, 1, "template", "tesou_text"),
		new MenuData(43, 49, 234, 41, 36, R.xml.btn_menu_09_v2, 1, "template", "tesou_text"),
		new MenuData(43, 49, 234, 41, 35, R.xml.btn_menu_09_v2, 1, "template", "tesou_text"),
		new MenuData(43, 49, 234, 41, 34, R.xml.btn_menu_09_v2, 1, "template", "tesou_text"),
		new MenuData(43, 49, 234, 41, 33, R.xml.btn_menu_09_v2, 0, "template_a_sns", "tesou_text3"),
		new MenuData(43, 49, 234, 41, 32, R.xml.btn_menu_09_v2, 1, "template", "tesou_text"),
		new MenuData(43, 49, 234, 41, 31, R.xml.btn_menu_09_v2, 1, "template", "tesou_text"),
		new MenuData(43, 49, 234, 41, 30, R.xml.btn_menu_09_v2, 1, "template", "tesou_text"),
		new MenuData(43, 49, 234, 41, 29, R.xml.btn_menu_09_v2, 1, "template", "tesou_text"),
		new MenuData(43, 49, 234, 41, 27, R.xml.btn_menu_09_v2, 1, "template", "tesou_text"),
		new MenuData(43, 49, 234, 41, 18, R.xml.btn_menu_09_v2, 1, "template", "tesou_text"),
		new MenuData(43, 49, 234, 41, 17, R.xml.btn_menu_09_v2, 1, "template", "tesou_text"),
		new MenuData(43, 49, 234, 41, 16, R.xml.btn_menu_09_v2, 1, "template", "tesou_text"),
		new MenuData(43, 49, 234, 41, 15, R.xml.btn_menu_09_v2, 1, "template", "tesou_text"),
		new MenuData(43, 49, 234, 41, 14, R.xml.btn_menu_09_v2, 1, "template", "tesou_text"),
		new MenuData(43, 49, 234, 41, 9, R.xml.btn_menu_09_v2, 1, "template", "tesou_text"),
		new MenuData(43, 49, 234, 41, 8, R.xml.btn_menu_09_v2, 1, "template", "tesou_text"),
		new MenuData(49, 106, 222, 49, 0, R.xml.btn_menu_00_v2, 0, "template", "tesou_text"),
		new MenuData(49, 171, 222, 49, 1, R.xml.btn_menu_01_v2, 1, "template", "tesou_text"),
		new MenuData(49, 273, 222, 49, 2, R.xml.btn_menu_02_v2, 1, "template", "tesou_text"),
		new MenuData(49, 338, 222, 49, 3, R.xml.btn_menu_03_v2, 1, "template", "tesou_text"),
		new MenuData(49, 171, 222, 49, 10, R.xml.btn_menu_01_v2, 10, "template_a", "tesou_text2"),
		new MenuData(49, 217, 222, 40, 11, R.xml.btn_menu_20go_v2, 10, "template_a", "tesou_text2"),
		new MenuData(49, 273, 222, 49, 12, R.xml.btn_menu_02_v2, 10, "template_a", "tesou_text2"),
		new MenuData(49, 338, 222, 49, 13, R.xml.btn_menu_03_v2, 10, "template_a", "tesou_text2"),
	};
	/**
	 * Parsed body of the last 200 response in GetAppResponse_. It stays null until then, and
	 * newversion_appcheck returns false while it is null.
	 */
	JSONObject m_res_appinfo_json = null;

	/**
	 * Instance field initializers run before this body, so m_limit_menu_data already holds an
	 * 8-slot array here. The body fills all 8 slots, which getLimitNowMenuNo and CreateMenuData
	 * need because they call isUnlock on every slot. m_menudata_array starts empty, so getMenuData
	 * returns null until CreateMenuData runs.
	 */
	public APPDATA() {
		Lib.TRACE("APPDATA!!!");
		m_menudata_array = new Vector();

		m_limit_menu_data[0] = new MenuData(0, 0, 218, 43, 19, 6, R.xml.btn_menu_90_001, false,2016 , 9, 1);
		m_limit_menu_data[1] = new MenuData(0, 0, 218, 43, 20, 1, R.xml.btn_menu_90_002, false, 2016 , 9, 15);
		m_limit_menu_data[2] = new MenuData(0, 0, 218, 43, 21, 5, R.xml.btn_menu_90_003, false, 2016 , 10, 1);
		m_limit_menu_data[3] = new MenuData(0, 0, 218, 43, 22, 7, R.xml.btn_menu_90_004, false, 2016 , 10, 15);
		m_limit_menu_data[4] = new MenuData(0, 0, 218, 43, 23, 8, R.xml.btn_menu_90_005, false, 2016 , 11, 1);
		m_limit_menu_data[5] = new MenuData(0, 0, 218, 43, 24, 9, R.xml.btn_menu_90_006, false, 2016 , 11, 15);
		m_limit_menu_data[6] = new MenuData(0, 0, 218, 43, 25, 10, R.xml.btn_menu_90_007, false, 2016 , 12, 1);
		m_limit_menu_data[7] = new MenuData(0, 0, 218, 43, 26, 11, R.xml.btn_menu_90_008, false, 2016 , 12, 15);
	}

	/**
	 * Starts the Mobile Ads SDK with a listener that ignores the result, then builds the
	 * AppOpenManager kept in the static field. setUseOpenAds dereferences that field, so it only
	 * works after this has run.
	 */
	@Override public void onCreate() {
		super.onCreate();
		TRACE(">>>>>>>>>>>>>>>>>>>>>>>>>CApplication通過");
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		appOpenManager = new AppOpenManager(this);
	}

	/**
	 * Static, so a single instance is shared by every caller of setUseOpenAds.
	 */
	private static AppOpenManager appOpenManager;

	// バージョン取得
	public static String getVersionName(Context context){
    	// Returns the installed versionName, or "" when the lookup of this package throws
    	// NameNotFoundException.
    	PackageManager packageManager = context.getPackageManager();

    	String ret = "";
    	try {
			ret = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	
	    return ret;
	    
	}

	// メニュー表示フラグの取得
	public static boolean get_show_menu_flag(Context context) {
		// Defaults to false, so the flag reads false until set_show_menu_flag has committed true.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getBoolean("show_menu", false);
	}

	// メニュー表示フラグの設定
	public static void set_show_menu_flag(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        // The lookup of this app's own package info gates the write: if it throws
	        // NameNotFoundException, the flag is not stored. commit() writes synchronously, so a
	        // read right after sees the new value.
	        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			sharedPref.edit().putBoolean("show_menu", true).commit();
	        SharedPreferences.Editor editor = sharedPref.edit();
	        editor.commit();
	      }catch(PackageManager.NameNotFoundException e){
	        //アプリがインストールされていない処理
	      }	
	}

	// 外部保存先取得
	public static void get_save_tesou_path(Context context) {
		// The cast requires an Activity whose Application is APPDATA; any other Context throws
		// ClassCastException. Missing keys leave the three paths null.
		APPDATA app = (APPDATA)((Activity)context).getApplication();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		app.m_other_tesou_path = sharedPref.getString("other_tesou_path", null);
		app.m_other_tesou_path_1 = sharedPref.getString("other_tesou_path_1", null);
		app.m_other_tesou_path_2 = sharedPref.getString("other_tesou_path_2", null);
	}

	// 外部保存先設定
	public static void set_save_tesou_path(Context context) {
		if (m_lite_version) return;
		APPDATA app = (APPDATA)((Activity)context).getApplication();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Each path is committed separately. A null path passed to putString removes that key,
			// so get_save_tesou_path reads it back as null.
			sharedPref.edit().putString("other_tesou_path", app.m_other_tesou_path).commit();
			sharedPref.edit().putString("other_tesou_path_1", app.m_other_tesou_path_1).commit();
			sharedPref.edit().putString("other_tesou_path_2", app.m_other_tesou_path_2).commit();
	        SharedPreferences.Editor editor = sharedPref.edit();
	        editor.commit();
	      }catch(PackageManager.NameNotFoundException e){
	        //アプリがインストールされていない処理
	      }	
	}
	// AES暗号化
	public static String getAESEnCrypt(String data) {
		String uuid = null;
		try {
	        // The text is turned into bytes with the default charset and decoded again as UTF-8.
	        // On Android the default charset is UTF-8, so the string passes through unchanged
	        // before encryption.
	        String getuuid = new String(data.getBytes(),"UTF-8");
	 		// Uses the key from tesoueng.getKey() and a fixed 16-byte array as the third argument.
	 		// getAESDecrypt passes the same pair, so output from this method round-trips through
	 		// it. Any exception yields null.
	 		uuid = CAes.encrypt(tesoueng.getKey(), getuuid, 
					new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
	}
	// BASE64エンコード
	public static String getBASE64String(String data) {
		// NO_WRAP keeps the output on one line with no trailing newline. The input bytes come from
		// the platform default charset.
		String regist_uuid = null;
		// BASE64エンコード
		byte[] bEnc = Base64.encode(data.getBytes(), Base64.NO_WRAP);
		try {
			regist_uuid = new String(bEnc,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return regist_uuid;
	}
	// AES複合
	public static String getAESDecrypt(String uuid) {
		String getuuid = null;
		try {
			// Exceptions are logged and give null, which get_share_data and get_share_data_to_uid
			// then treat as unreadable data.
			getuuid = CAes.decrypt(tesoueng.getKey(), uuid, 
					new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0});
		} catch (Exception e) {
			Lib.TRACE(e.toString());
		}
		return getuuid;
	}

	// uuid削除データ用
	public static void delete_share_data(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
			// A null passed to putString removes the "share_data" key, so both share-data readers
			// return null afterwards. "share_data_time" is left as it was.
			sharedPref.edit().putString("share_data", null).commit();
	      } catch(Exception e) {
	      }	
	}
	// uuid登録用
	public static void save_share_data(Context context, String uuidData, long current_timemillis) {
		Lib.TRACE("share_data => " +uuidData);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    // The value is stored as given. The readers decrypt it with getAESDecrypt and parse the
	    // result as JSON, so it only reads back when it is getAESEnCrypt output of JSON text. Any
	    // exception, including a failed package lookup, silently skips both writes.
	    try{
	        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			sharedPref.edit().putString("share_data", uuidData).commit();
			sharedPref.edit().putLong("share_data_time", current_timemillis).commit();
	      } catch(Exception e) {
	        //アプリがインストールされていない処理
	      }	
	}
	public static long get_save_share_data_time(Context context) {
		// -1 means save_share_data has not stored a time.
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("share_data_time", -1);
	}
	// uuid取得用
	public static String get_share_data(Context context) {
		// Only the ja_JP default locale reads the data. Any other locale gets null even when data
		// is stored.
		if (Locale.JAPAN.equals(Locale.getDefault())){
		} else {
			return null;
		}
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String uuid = sharedPref.getString("share_data", null);
		if (uuid == null) return null;
		String uuid_dec = getAESDecrypt(uuid);
		Lib.TRACE("dec_data => "+uuid_dec);
		// The parsed object is discarded. Parsing only checks that the decrypted text is valid
		// JSON and returns null if it is not; the decrypted string itself is what gets returned.
		try {
			JSONObject tes_data = new JSONObject(uuid_dec);
		} catch (JSONException e) {
			return null;
		}
		return uuid_dec;
	}

	public static AdRequest createAdRequest() {
		return new AdRequest.Builder().build();
	}

	// uuid取得用
	public static String get_share_data_to_uid(Context context) {
		// Unlike get_share_data, there is no locale check here. Returns the "uid" string of the
		// decrypted JSON, or null when nothing is stored, when the JSON fails to parse or when it
		// has no "uid".
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String uuid = sharedPref.getString("share_data", null);
		if (uuid == null) return null;
		String uuid_dec = getAESDecrypt(uuid);
		Lib.TRACE("dec_data => "+uuid_dec);
		try {
			JSONObject tes_data = new JSONObject(uuid_dec);
			return tes_data.getString("uid");
		} catch (JSONException e) {
			return null;
		}
	}
	public boolean newversion_appcheck(Context context) {
		// Depends on GetAppResponse_ having stored a response first. Returns true only when its
		// "appcode" is greater than the installed versionCode, e.g. appcode 90 against versionCode
		// 88. A missing "appcode" or a failed package lookup falls through to false.
		if(m_res_appinfo_json == null) return false;
		try {
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	    	try {
				if(m_res_appinfo_json.getInt("appcode") > packageInfo.versionCode) {
					return true;
				}
				return false;
			} catch (JSONException e) {
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		
		return false;
	}
	/**
	 * Reads the same "version_code" key that the set_msg_check methods write and
	 * get_msg_version_code reads.
	 */
	public static int get_saveapp_version_code(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getInt("version_code", 0);
	}

	// PUSHチェック版
	public static boolean get_msg_check(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        // The threshold depends on locale: under ja_JP the check is true while the stored
	        // "version_code" is below 86, and elsewhere while it is below 40. With nothing stored
	        // it reads 0 and returns true. A failed package lookup returns false.
	        if(Locale.JAPAN.equals(Locale.getDefault())){
		        if(sharedPref.getInt("version_code", 0) < 86) {
		        	return true;
		        }
			} else {
				if(sharedPref.getInt("version_code", 0) < 40) {
					return true;
				}
			}
	      } catch(PackageManager.NameNotFoundException e) {
	        //アプリがインストールされていない処理
	    	  e.printStackTrace();
	      }
	    return false;
	}
	public static boolean get_web_msg_check(Context context, int now_versionCode) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// True while the stored "webmsg_code" (default 0) is below now_versionCode. Stored 0 with
		// 5 gives true; after set_web_msg_check(context, 5) the same call gives false.
		if(sharedPref.getInt("webmsg_code", 0) < now_versionCode) {
			return true;
		}
		return false;
	}

	// PUSHチェック版
	public static void set_msg_check(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	      try {
	    	  // Stores the installed versionCode, so get_msg_check turns false once that code
	    	  // reaches the locale threshold. Any exception leaves the stored value as it was.
	    	  PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	    	  sharedPref.edit().putInt("version_code", packageInfo.versionCode).commit();
	    	  // SharedPreferencesに書き出し
	    	  SharedPreferences.Editor editor = sharedPref.edit();
	    	  editor.commit();
	      } catch (Exception e) {
	    	  e.printStackTrace();
	      }
	}
	// PUSHチェック版
	public static void set_msg_check(Context context, int no) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	      try {
	    	  // Stores the given number directly, without the package lookup that set_msg_check_no
	    	  // performs before making the same write.
	    	  sharedPref.edit().putInt("version_code", no).commit();
	    	  // SharedPreferencesに書き出し
	    	  SharedPreferences.Editor editor = sharedPref.edit();
	    	  editor.commit();
	      } catch (Exception e) {
	    	  e.printStackTrace();
	      }
	}
	// PUSHチェック版
	public static int get_msg_version_code(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getInt("version_code", 0);
	}
	public static void set_web_msg_check(Context context, int now_versionCode) {
		// Negative codes are ignored, so the stored "webmsg_code" is never replaced by one.
		if(now_versionCode < 0) return ;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				sharedPref.edit().putInt("webmsg_code", now_versionCode).commit();
	        SharedPreferences.Editor editor = sharedPref.edit();
	        editor.commit();
	      }catch(PackageManager.NameNotFoundException e){
	        //アプリがインストールされていない処理
	    	e.printStackTrace();
	      }	
	}
	public static void set_msg_check_no(Context context, int no) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Writes the same "version_code" key as set_msg_check(Context, int), but only after
			// the package lookup succeeds.
			sharedPref.edit().putInt("version_code", no).commit();
	        SharedPreferences.Editor editor = sharedPref.edit();
	        editor.commit();
	      }catch(PackageManager.NameNotFoundException e){
	        //アプリがインストールされていない処理
	    	e.printStackTrace();
	      }	
	}
	public static boolean is_need_tutorial(Context context) {
		// Returns false only when the hand file exists, loads to a non-null HandTesData and
		// IsLeftRightTesouSave() is true. A missing or unloadable file gives true.
		File file = new File(context.getFilesDir()+"/"+m_mytesou_handdat_filename);
		if(file.exists()){
			HandTesData ht_data = HandTesData.LoadData(context.getFilesDir()+"/"+m_mytesou_handdat_filename);
			if(ht_data != null) {
				if(ht_data.IsLeftRightTesouSave()) return false;
			}
		}
		return true;
	}
	public static boolean is_save_tes_data(Context context) {
		int filecount = 0;
		// listFiles returns null when the savetesou directory does not exist, and that counts as 0
		// files. The three extensions are checked in turn, and the first one with any files
		// returns true.
		File[] files = (new File(context.getFilesDir()+"/savetesou/")).listFiles(Lib.getFileExtensionFilter(".tes"));
		filecount = (files == null) ? 0 : files.length;
		if (filecount != 0) return true;
		files = (new File(context.getFilesDir()+"/savetesou/")).listFiles(Lib.getFileExtensionFilter(".tes2"));
		filecount = (files == null) ? 0 : files.length;
		if (filecount != 0) return true;
		files = (new File(context.getFilesDir()+"/savetesou/")).listFiles(Lib.getFileExtensionFilter(".hand"));
		filecount = (files == null) ? 0 : files.length;
		if (filecount != 0) return true;
		// Outside ja_JP, the hand file in the files directory also counts as saved data; under
		// ja_JP it does not.
		if (Locale.JAPAN.equals(Locale.getDefault())){
		} else {
			if((new File(context.getFilesDir()+"/"+m_mytesou_handdat_filename)).exists()) return true;
		}
		return false;
	}
	public static boolean is_tesoufile_version_check(Context context) {
		File file = new File(context.getFilesDir()+"/"+m_mytesou_handdat_filename);
		// Gives false only when both hands are saved and either side parses without
		// m_status_finger_length, or when parsing throws. The right hand is parsed first, with
		// true, and the left with false. No file, a null load or a one-sided save all give true.
		if(file.exists()){
			HandTesData ht_data = HandTesData.LoadData(context.getFilesDir()+"/"+m_mytesou_handdat_filename);
			if(ht_data != null) {
				if(ht_data.IsLeftRightTesouSave()) {
					try {
						if (TesData.LoadTesouTesDataFromJSON(ht_data.getRightTesouJSON(), true).m_status_finger_length == null) {
							return false;
						} else {
							if (TesData.LoadTesouTesDataFromJSON(ht_data.getLeftTesouJSON(), false).m_status_finger_length == null) {
								return false;
							}
						}
					} catch (Exception e) {
						return false;
					}
				};
			}
		}
		return true;
	}
	// 登録名の取得
	public static String get_regist_name(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to R.string.registname when no name is stored.
		String regist_name = sharedPref.getString("regist_name", context.getResources().getString(R.string.registname) );

		return regist_name;
	}
	// 利き手の取得
	public static int get_kikite(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when no hand has been stored.
		int kiki = sharedPref.getInt("kikite", 0);
		Lib.TRACE("利き手　"+kiki);
		return kiki;
	}

	/**
	 * Header int of the trial file. A file whose first int differs is not read into the arrays.
	 */
	static final int PUTI_VERSION = 1;
	/**
	 * Size of the trial table and flag array. The file is 4 + 71×4 + 71×1 = 359 bytes, since
	 * DataOutputStream writes 4 bytes per int and 1 per boolean.
	 */
	static final int MAX_PUTITESOU = 71;
	static final String PUTITESOU_DATA_NAME = "putit.table";
	/**
	 * Shuffled order of the indices 0 to 70. The matching flags mark which slots PutiProc has
	 * completed.
	 */
	static int[] m_putitesou_table = new int[MAX_PUTITESOU];
	static boolean[] m_putitesou_flag = new boolean[MAX_PUTITESOU];
	/**
	 * Day of month (Calendar.DATE) of the last PutiProc as read from preferences, or -1 before the
	 * first.
	 */
	static int m_PutiDay = -1;
	static boolean m_bNewPuti = false;
	/**
	 * m_PutiStep caps how far m_PutiNow may advance, and m_PutiNow is the current slot in the
	 * table.
	 */
	static int m_PutiStep = 0;
	static int m_PutiNow = 0;
	static boolean m_init_check = false;
	static String m_uuid = null;
	
	// お試しシステム初期化
	public static void PutiInit(Activity activity) {
		// Must run before PutiProc, which rewrites the file from the arrays loaded here. It reads
		// or creates the uuid, loads or builds the shuffled table, then moves the position on by
		// day.
		File f = new File(activity.getFilesDir()+"/"+PUTITESOU_DATA_NAME); 
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor_set = sharedPref.edit();

		// UUIDの生成
		String uuid_s = sharedPref.getString("uuid", "");		
		// An empty or missing "uuid" means a first run: a random UUID is generated and committed,
		// then reused on later runs.
		if(uuid_s.length() == 0) {
			Lib.TRACE("CREATE UUID");
			m_uuid = UUID.randomUUID().toString();
			sharedPref.edit().putString("uuid", m_uuid).commit();
		} else {
			Lib.TRACE("READ UUID");
			m_uuid = new String(uuid_s);
		}
		Lib.TRACE("UUID = "+m_uuid);
		
		//	手相のテーブル
		if(f.exists() == false) {
			// Builds a random permutation of 0 to 70. Each pass picks a random remaining value,
			// stores it in the next slot and removes it; e.g. with pool [0,1,2] and pick index 1,
			// slot 0 gets 1 and the pool becomes [0,2]. All flags start false.
			Vector putitab = new Vector();
			for(int i=0; i<MAX_PUTITESOU; i++) {
				putitab.add(new Integer(i));
				m_putitesou_flag[i] = false;
			}
			
			Random rand = new Random(System.currentTimeMillis());
			
			int rno = 0; 
			Integer vec = null;
			for(int i=0; putitab.size()>0; i++) {
				rno = rand.nextInt(putitab.size());
				vec = (Integer)putitab.elementAt(rno);
				m_putitesou_table[i] = vec.intValue();
				// vec is an Integer, so Vector.remove(Object) runs and removes that value. Passing
				// an int here would instead remove by index.
				putitab.remove(vec);
			}
			try {
				
				// The new file is written at once with the version, then 71 ints and 71 booleans.
				// Failures are only logged, and the table stays in memory.
				FileOutputStream fos = new FileOutputStream(activity.getFilesDir()+"/"+PUTITESOU_DATA_NAME);
				DataOutputStream dos = new DataOutputStream(fos);
				dos.writeInt(PUTI_VERSION);
				for(int i=0; i<MAX_PUTITESOU; i++) {
					dos.writeInt(m_putitesou_table[i]);
				}
				for(int i=0; i<MAX_PUTITESOU; i++) {
					dos.writeBoolean(m_putitesou_flag[i]);
				}
				dos.close();
				fos.close();
			} catch(Exception e) {
				Lib.Trace(e.toString());
			}
		} else {
			Lib.Trace("PUTI DATA READ");
			//ファイルの読み込み
			try {
				FileInputStream fis = new FileInputStream(activity.getFilesDir()+"/"+PUTITESOU_DATA_NAME);
				DataInputStream dis = new DataInputStream(fis);
				// On a version mismatch the arrays keep whatever they held before.
				if(dis.readInt() == PUTI_VERSION) {
					for(int i=0; i<MAX_PUTITESOU; i++) {
						m_putitesou_table[i] = dis.readInt();
					}
					for(int i=0; i<MAX_PUTITESOU; i++) {
						m_putitesou_flag[i] = dis.readBoolean();
					}
				}
				dis.close();
				fis.close();
				
				// A valid permutation of 0 to 70 has 70 non-zero entries. A count of 0 therefore
				// means the table was never filled, as with a version mismatch that leaves the
				// static defaults.
				int cnt = 0;
				for(int i=0; i<MAX_PUTITESOU; i++) {
					if(m_putitesou_table[i] != 0) cnt++; 
				}
				
				if(cnt == 0) {
					Lib.Trace("データが壊れているので再設定");

					// The rebuilt table exists only in memory here and reaches the file when
					// PutiProc next writes it. The flags are not reset.
					Vector putitab = new Vector();
					for(int i=0; i<MAX_PUTITESOU; i++) {
						putitab.add(new Integer(i));
					}
					
					Random rand = new Random(System.currentTimeMillis());
					
					int rno = 0; 
					Integer vec = null;
					for(int i=0; putitab.size()>0; i++) {
						rno = rand.nextInt(putitab.size());
						vec = (Integer)putitab.elementAt(rno);
						m_putitesou_table[i] = vec.intValue();
						putitab.remove(vec);
					}
				}
			}catch (Exception e) {
				
			}
		}
		
		// 設定のとりだし
		m_PutiDay = sharedPref.getInt("PutiDay", -1);
		m_bNewPuti = sharedPref.getBoolean("NewPuti", true);
		m_PutiStep = sharedPref.getInt("PutiStep", 0);
		m_PutiNow = sharedPref.getInt("PutiNow", 0);
		
		// A position above 71 read from preferences resets to 0.
		if(m_PutiNow > MAX_PUTITESOU) m_PutiNow = 0;
		
		
		// Only the day of month is compared with m_PutiDay. If it was never run, the position is
		// 0. On a changed day the position moves by one, but not past m_PutiStep, and wraps to 0
		// at 71; e.g. with step 3, position 3 stays 3 and position 1 becomes 2. On the same day
		// nothing new is offered.
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DATE);
		if(m_PutiDay == -1) {
			m_PutiNow = 0;
		} else if(m_PutiDay != day) {
			m_PutiNow++;
			m_PutiNow = Math.min(m_PutiStep, m_PutiNow);
			if(m_PutiNow >= MAX_PUTITESOU) m_PutiNow = 0;
			
			m_bNewPuti = true;
			editor_set.putInt("PutiNow", m_PutiNow);
			editor_set.commit();
		} else {
			m_bNewPuti = false;
		}
		// Set only after the uuid, table and preferences have all been loaded.
		m_init_check = true;
		
		Lib.Trace("m_PutiNow = "+m_PutiNow);
		Lib.Trace("m_PutiDay = "+m_PutiDay);
		Lib.Trace("m_bNewPuti = "+m_bNewPuti);
		Lib.Trace("m_PutiStep = "+m_PutiStep);
	}
	
	// お試し終了時の処理
	public static void PutiProc(Activity activity) {
		// Call after PutiInit. This marks the slot at m_PutiNow and rewrites the whole file from
		// the arrays loaded there.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DATE);
		
		// 日付が変わっていればステップアップ
		if(m_PutiDay != day) {
			// The step grows by one when today's day of month differs from m_PutiDay, capped at
			// 71.
			m_PutiStep++;
			if(m_PutiStep > MAX_PUTITESOU) {
				m_PutiStep = MAX_PUTITESOU;
			}
		}

		SharedPreferences.Editor editor = sharedPref.edit();
		// Stores today's day and clears NewPuti, so the next PutiInit on the same day sets
		// m_bNewPuti false.
		editor.putInt("PutiDay", day);
		editor.putBoolean("NewPuti", false);
		editor.putInt("PutiStep", m_PutiStep);
		editor.commit();

		// The current slot is marked done before the file is rewritten, so the flag is saved with
		// it.
		m_putitesou_flag[m_PutiNow] = true;

		//ファイルの書き込み
		try {
			
			FileOutputStream fos = new FileOutputStream(activity.getFilesDir()+"/"+PUTITESOU_DATA_NAME);
			DataOutputStream dos = new DataOutputStream(fos);
			dos.writeInt(PUTI_VERSION);
			for(int i=0; i<MAX_PUTITESOU; i++) {
				dos.writeInt(m_putitesou_table[i]);
			}
			for(int i=0; i<MAX_PUTITESOU; i++) {
				dos.writeBoolean(m_putitesou_flag[i]);
			}
			dos.close();
			fos.close();
		} catch(Exception e) {
			Lib.Trace(e.toString());
		}
	}	
	 
	public static void set_new_sno(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        // Writes 12 to "sno_9", which get_new_sno compares with save_sno_9.
	        sharedPref.edit().putInt("sno_9", save_sno_9).commit();
	        SharedPreferences.Editor editor = sharedPref.edit();
	        editor.commit();
	      }catch(PackageManager.NameNotFoundException e){
	        //アプリがインストールされていない処理
	    	e.printStackTrace();
	      }	
	}
	public static void set_new_sno_6(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        sharedPref.edit().putInt("sno_6", save_sno_6).commit();
	        SharedPreferences.Editor editor = sharedPref.edit();
	        editor.commit();
	      }catch(PackageManager.NameNotFoundException e){
	        //アプリがインストールされていない処理
	    	e.printStackTrace();
	      }	
	}
	public static void set_new_sno_7(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        sharedPref.edit().putInt("sno_7", save_sno_7).commit();
	        SharedPreferences.Editor editor = sharedPref.edit();
	        editor.commit();
	      }catch(PackageManager.NameNotFoundException e){
	        //アプリがインストールされていない処理
	    	e.printStackTrace();
	      }	
	}
	public static boolean get_new_sno(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        if(sharedPref.getInt("sno_9", 0) < save_sno_9) {
	        	return true;
	        }
	      }catch(Exception e){
	      }	
		return false;
	}
	public static boolean get_new_sno_6(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        if(sharedPref.getInt("sno_6", 0) < save_sno_6) {
	        	return true;
	        }
	      }catch(Exception e){
	      }	
		return false;
	}
	public static boolean get_new_sno_7(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        if(sharedPref.getInt("sno_7", 0) < save_sno_7) {
	        	return true;
	        }
	      }catch(Exception e){
	      }	
		return false;
	}
	public void set_new_sno_xx(Context context, int menuno) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        // The key is "sno_" plus menuno and the value is 1, and get_new_sno_xx is true while
	        // the stored value is below 1. These keys overlap with the fixed methods: menuno 9
	        // writes "sno_9" = 1, so get_new_sno_xx(9) turns false, but get_new_sno stays true
	        // because 1 < 12.
	        sharedPref.edit().putInt("sno_"+menuno, 1).commit();
	        SharedPreferences.Editor editor = sharedPref.edit();
	        editor.commit();
	      }catch(PackageManager.NameNotFoundException e){
	        //アプリがインストールされていない処理
	    	e.printStackTrace();
	      }	
	}
	public boolean get_new_sno_xx(Context context, int menuno) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	    	int no = sharedPref.getInt("sno_"+menuno, 0);
	    	// A missing key reads 0, so a menu that was never marked reads as new.
	    	Lib.TRACE("sno_"+menuno+" "+no);
	        if(no < 1) {
	        	return true;
	        }
	      }catch(Exception e){
	      }	
		return false;
	}

	private static boolean DEBUG = false;
	public static int GENERAL_TRACKER = 0;
	/**
	 * Forwards to Lib.TRACE only when DEBUG is true. DEBUG is false here, so the trace in onCreate
	 * prints nothing.
	 */
	private static void TRACE(String a, Object... params) {
       if (DEBUG) {
		 Lib.TRACE(a);
       }
	}
	public static boolean get_first_regist(Context context) {
		// Always returns false.
		return false;
	}

	/**
	 * Filled in the constructor. Every slot must be non-null, because getLimitNowMenuNo and
	 * CreateMenuData call isUnlock on each one.
	 */
	private MenuData[] m_limit_menu_data = new MenuData[8];
	public int getShowNewMenuNo(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key reads 0. While the stored value is 0, the current unlocked count is stored
		// and 0 is returned. Otherwise the current count is returned only when it is above the
		// stored one, and the stored value is not updated. Example: stored 3 with 5 unlocked
		// returns 5 on every call, and stored 3 with 3 unlocked returns 0.
		int now_limit_menu_no = pref.getInt("now_limitmenu_no", 0);
		if(now_limit_menu_no == 0) {
			int now_limit_no = getLimitNowMenuNo();
			pref.edit().putInt("now_limitmenu_no",now_limit_no).commit();
			return 0;
		} else {
			int now_limit_no = getLimitNowMenuNo();
			if ((now_limit_no - now_limit_menu_no) > 0) return now_limit_no;
		}
		return 0;
	}
	public int getLimitMenuCount() {
		// Always returns 0, so getLimitMenuData returns null.
		return 0;
	}
	public int getLimitNowMenuNo() {
		// Counts the slots whose isUnlock is true at the current system time.
		long systemtime = System.currentTimeMillis();
		int now_limit_no = 0;
		for(int i=0; i<m_limit_menu_data.length;i++) {
			if(m_limit_menu_data[i].isUnlock(systemtime)) now_limit_no++;
		}
		return now_limit_no;
	}
	public MenuData getLimitMenuData(int sno) {
		if(getLimitMenuCount() >= 1) {
			int index = 0;
			int line = m_menudata_array.size();
			// The index is counted from the end of the list: with 30 entries, a count of 4 and sno
			// 1, it gives 30 - 4 + 1 = 27.
			index = line - getLimitMenuCount() + sno;
			return (MenuData)m_menudata_array.get(index);
		}
		return null;
	}
	public MenuData getMenuData(int shindan_no) {
		// A linear scan that returns the first entry whose getShindanNo matches. It returns null
		// when none matches or before CreateMenuData has run.
		int line = m_menudata_array.size();
		MenuData mdata = null;
		for(int i=0;i<line;i++) {
			mdata = (MenuData)m_menudata_array.get(i);
			if(mdata.getShindanNo() == shindan_no) {
				return mdata;
			}
		}
		return null;
	}
	public void CreateMenuData( ) {
		Lib.Trace("CreateMenuData = "+getLimitMenuCount());
		// Replaces the list with a new Vector, so callers holding the old list keep its old
		// contents. The 26 fixed entries are copied first, in table order.
		m_menudata_array = new Vector();
		MenuData mdata = null;
		int shindan_len = m_menu_data.length;
		for(int i=0;i<shindan_len;i++) {
			mdata = m_menu_data[i];
			m_menudata_array.add(mdata);
		}
		shindan_len = m_limit_menu_data.length;
		int count = 0;
		long systemtime = System.currentTimeMillis();
		// 解放済みの期間限定メニューを新しい順に最大4件追加
		for(int i=m_limit_menu_data.length-1;i>=0;i--) {
			// Walks the time-limited slots from the last index down and stops after 4 unlocked
			// ones. With slots 0 to 5 unlocked, it appends 5, 4, 3, 2 after the fixed entries, for
			// 30 entries in all.
			if(count >= 4) break;
			if(m_limit_menu_data[i].isUnlock(systemtime)) {
				mdata = m_limit_menu_data[i];
				m_menudata_array.add(mdata);
				count++;
			}
		}
		Lib.Trace("addlimitmenu = "+getLimitMenuCount());
	}
	public boolean GetAppResponse_() throws IOException {
		// With checktime 0 the window is 0*60*60*1000 = 0 ms, so the early return needs a negative
		// elapsed time, and normally every call fetches. When it does return early, the menu is
		// not rebuilt.
		if (System.currentTimeMillis() - m_check_time < checktime*60*60*1000) return true;

		URL url;
		// Lib.m_debug adds debug=1 to the query.
		if(Lib.m_debug) {
			url = new URL("http://app.example/tesou_ausp/appcheck/?debug=1");	
		} else {
			url = new URL("http://app.example/tesou_ausp/appcheck/");	
		}
        // A blocking HTTP GET, so on Android it must run off the main thread. An IOException from
        // connecting or reading propagates to the caller and skips CreateMenuData.
        HttpURLConnection http = (HttpURLConnection)url.openConnection();
        http.setRequestMethod("GET");
        http.setInstanceFollowRedirects(true);
        http.connect();
        // Headers are gathered only for the trace log.
        Map headerMap = http.getHeaderFields();
        Set keys = headerMap.keySet();
        String log = null;
        for (Object key:keys) {
        	log += key + "：" + headerMap.get(key) + "\r\n";
        }
    	Lib.TRACE(log);

		final int responseCode = http.getResponseCode();
        Lib.TRACE("response code = " + responseCode);
        if(responseCode == 200) {
        	// readLine drops line terminators, so the lines are joined with nothing between them
        	// before parsing.
        	BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
        	StringBuilder result = new StringBuilder();
        	
        	while(true) {
        		String line = reader.readLine();
        		if(line == null) break;
        		result.append(line);
        	}
        	reader.close();
        	Lib.Trace(result.toString());
    		try { // jsonデータを作成
    		    // The object is stored before "timestamp" is read, so a valid JSON body without
    		    // that key is still kept for newversion_appcheck. m_check_time advances only when
    		    // both steps succeed.
    		    m_res_appinfo_json = new JSONObject(result.toString());
    		    final Calendar calendar = Calendar.getInstance();
    		    calendar.setTimeInMillis(m_res_appinfo_json.getLong("timestamp"));
    		    Lib.Trace(calendar.get(Calendar.YEAR)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DATE));
    		    m_check_time = System.currentTimeMillis();
    		} catch (Exception e) {
    		    final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
   		    	Lib.Trace("localtime ="+calendar.get(Calendar.YEAR)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DATE));
    		}
        } else {
	     	   // A non-200 response only logs the local date, and m_res_appinfo_json keeps its
	     	   // previous value.
	     	   final Calendar calendar = Calendar.getInstance();
	            calendar.setTimeInMillis(System.currentTimeMillis());
	   		    Lib.Trace("localtime ="+calendar.get(Calendar.YEAR)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DATE));	
        }
        http.disconnect();
        // Rebuilds the menu after every fetch that does not throw, whatever the response code.
        CreateMenuData();
		return true;
	}
	static final byte []m_scrHead_100 = {0x54, 0x45, 0x53, 0x4f, 0x30, 0x31, 0x30, 0x30};
	static final byte []m_scrHead_101 = {0x54, 0x45, 0x53, 0x4f, 0x30, 0x32, 0x30, 0x31};
	static final byte []m_scrHead_102 = {0x54, 0x45, 0x53, 0x4f, 0x30, 0x33, 0x30, 0x30};

	static SlotData m_SlotData[] = new SlotData[2];
	static boolean m_bChangeTesou_1 = false;
	static boolean m_bChangeTesou_2 = false;
	static int m_Display_Width = 0;
	static int m_Display_Height = 0;
	static float m_scaledDensity = 1.5F;
	static boolean m_bShowSnbapHelp = true;
	
	public static void set_share_first_msg_check(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        sharedPref.edit().putInt("share_first_msg", 1).commit();
	        SharedPreferences.Editor editor = sharedPref.edit();
	        editor.commit();
	      }catch(PackageManager.NameNotFoundException e){
	        //アプリがインストールされていない処理
	    	e.printStackTrace();
	      }	
	}
	public static boolean get_share_first_msg_check(Context context) {
		// A null context reads as not needing the message.
		if(context == null) return false;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        // True until set_share_first_msg_check stores 1.
	        if(sharedPref.getInt("share_first_msg", 0) < 1) {
	        	return true;
	        }
	      }catch(Exception e){
	      }	
		return false;
	}
	public static void set_share_start_msg_check(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        // Stores 3, the same value get_share_start_msg_check compares against, so the two
	        // numbers must change together.
	        sharedPref.edit().putInt("share_start_msg", 3).commit();
	        SharedPreferences.Editor editor = sharedPref.edit();
	        editor.commit();
	      }catch(PackageManager.NameNotFoundException e){
	        //アプリがインストールされていない処理
	    	e.printStackTrace();
	      }	
	}
	public static boolean get_share_start_msg_check(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        if(sharedPref.getInt("share_start_msg", 0) < 3) {
	        	return true;
	        }
	      }catch(Exception e){
	      }	
		return false;
	}
	public static void set_share_start_btn_check(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        // Stores 1, and get_share_start_btn_check is true while the stored value is below 1.
	        sharedPref.edit().putInt("share_start_btn", 1).commit();
	        SharedPreferences.Editor editor = sharedPref.edit();
	        editor.commit();
	      }catch(PackageManager.NameNotFoundException e){
	        //アプリがインストールされていない処理
	    	e.printStackTrace();
	      }	
	}
	public static boolean get_share_start_btn_check(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    try{
	        if(sharedPref.getInt("share_start_btn", 0) < 1) {
	        	return true;
	        }
	      }catch(Exception e){
	      }	
		return false;
	}

	public tesouApp m_tesou_app = null;
	
	/**
	 * Holds the MenuData entries built by CreateMenuData. It starts null and is set to an empty
	 * Vector in the constructor.
	 */
	public Vector m_menudata_array = null;
	private String m_sSgfText;
	
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	public int m_LicenseNo = 0;
	
	public boolean m_inter_request = false;
	public RewardedAd rewardedVideoAd = null;
	public boolean m_reward = false;
	static String m_AdmobID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
	static String m_AdmobID_Inter = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
	public static String m_VideoAdID = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";
	static boolean m_bsmart_pass = true;

	int m_registmode = 0;
	int m_snapmode = 0;

	/**
	 * Time in ms of the last app-info fetch whose JSON and timestamp both parsed, or 0 before any.
	 */
	public long m_check_time = 0;
	boolean m_firstdialog = false;
	boolean m_result = false;
	boolean m_tutorial = false;
	int m_other_flag = 0;
	boolean m_other_tesou = false;
	boolean m_landing_mode = false;
	boolean m_show_menu = false;

	/**
	 * Loaded and saved by get_save_tesou_path and set_save_tesou_path under three matching keys.
	 */
	String m_other_tesou_path = null;
	String m_other_tesou_path_1 = null;
	String m_other_tesou_path_2 = null;
	public boolean m_my_tesou = true;
	public HandTesData m_current_handtes_data = null;

	public int m_new_count = 0;
	public int m_history_count = 0;
	public HandTesData m_current_share_handtes_data = null;
	public HandTesData m_current_share_handtes_data_2 = null;
	public JSONObject m_share_history = null;

	public MenuData m_current_menu_data = null;

	public void setUseOpenAds(boolean bFlag) {
		// appOpenManager is set in onCreate, and the static field is null before that.
		appOpenManager.setUseOpenAds(bFlag);

	}

}
