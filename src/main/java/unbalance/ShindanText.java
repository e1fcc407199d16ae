/*
 * Loads a JSON text table from the app's assets and answers lookups into it by title, subtitle
 * index, tag, url, short type or a pair of type codes. The constructor picks a Japanese or English
 * file from the default locale. getTypeText finds the block for a pair of codes after mapping each
 * through getConvertTesouType, and the catch, score, shindan and mosaic getters index into arrays
 * of that block. Getters give an empty string or null when a key is missing.
 */
package unbalance;

import android.content.Context;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShindanText {
	/**
	 * Parsed asset file, set to null when the text does not parse; every getter reads from it.
	 */
	public JSONObject  m_json;
		
	public ShindanText(Context context, String filename) {
		String json_filename = "text/"+filename;
		// Only a default locale exactly equal to ja_JP picks the plain file; any other locale
		// picks the _en file, e.g. filename "a" gives text/a.json or text/a_en.json.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			json_filename += ".json";
		} else {
			json_filename += "_en.json";
		}
		Lib.TRACE("json_filename = "+json_filename);

		String json = Lib.getAssetsFile(context, json_filename);
		// When the chosen file cannot be read, the plain .json file is tried instead.
		if (json == null)
			json = Lib.getAssetsFile(context, "text/"+filename+".json");

		try {
			m_json = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			m_json = null;
		}
	}

	/**
	 * Length of the "subtitle" array; a missing key gives 0.
	 */
	public int getTextNum() {
		try { 
			JSONArray array = m_json.getJSONArray("subtitle");

			if ( array != null ) return array.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public String getTitle() {
		try {
			return m_json.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * An index past the array throws inside the try and yields an empty string.
	 */
	public String getSubTitle(int index) {
		try { 
			JSONArray array = m_json.getJSONArray("subtitle");

			if ( array != null ) return array.getString(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * With only katachi given, it is used as the key unconverted. Otherwise both codes are
	 * converted and "K S" is tried; getJSONObject throws rather than returning null on a missing
	 * key, so the reverse "S K" is tried in the second block. E.g. 122 and 311 give "142 311",
	 * then "311 142". An unlisted code converts to null and joins as the text "null".
	 */
	public JSONObject getTypeText(String katachi, String senmon) {
		JSONObject json = null;

		try { 
			json = m_json.getJSONObject("type_text");

			if ( katachi != null && senmon == null ) {
				return json.getJSONObject(katachi);
			}

			String katachi_type = getConvertTesouType(katachi);
			String senmon_type = getConvertTesouType(senmon);
			
			Lib.TRACE("check "+katachi_type + " "+ senmon_type);

			JSONObject json2 = json.getJSONObject(katachi_type+" "+senmon_type);

			if ( json2 == null ) {
				Lib.TRACE("check "+senmon_type + " "+ katachi_type);
				return json.getJSONObject(senmon_type+" "+katachi_type);
			}

			if ( json2 != null ) return json2;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Lib.Trace("NULL???");

		// The retry runs only for the two-code case and only when type_text itself was found; a
		// missing single-code key goes straight to null.
		if ( json != null && ( katachi == null || senmon != null ) ) {
			try { 
				String katachi_type = getConvertTesouType(katachi);
				String senmon_type = getConvertTesouType(senmon);

				Lib.TRACE("check2 "+katachi_type + " "+ senmon_type);

				JSONObject json2 = json.getJSONObject(senmon_type+" "+katachi_type);

				if ( json2 != null ) return json2;
			} catch (JSONException e) {}
		}

		return null;
	}

	/**
	 * The four text getters share one pattern: find the type block, then return element id of the
	 * named array, or an empty string when the block, array or index is missing.
	 */
	public String getCachText(String katachi, String senmon, int id) {
		JSONObject json = getTypeText(katachi, senmon);

		if ( json == null ) return "";

		try { 
			JSONArray array = json.getJSONArray("catch_text");

			if ( id < array.length() ) return array.getString(id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	public String getScoreText(String katachi, String senmon, int id) {
		JSONObject json = getTypeText(katachi, senmon);

		if ( json == null ) return "";

		try { 
			JSONArray array = json.getJSONArray("score_text");

			if ( id < array.length() ) return array.getString(id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Lib.Trace("ERR");

		return "";
	}

	public String getShindanText(String katachi, String senmon, int id) {
		JSONObject json = getTypeText(katachi, senmon);

		if ( json == null ) return "";

		try { 
			JSONArray array = json.getJSONArray("shindan_text");

			if ( id < array.length() ) return array.getString(id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Lib.Trace("ERR");

		return "";
	}

	public String getMosaicText(String katachi, String senmon, int id) {
		JSONObject json = getTypeText(katachi, senmon);

		if ( json == null ) return "";

		try { 
			JSONArray array = json.getJSONArray("mosaic_text");

			if ( id < array.length() ) return array.getString(id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Lib.Trace("ERR");

		return "";
	}

	public String getTag() {
		try {
			return m_json.getString("tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getURL() {
		try {
			return m_json.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Block under short_type for the unconverted code, or null when either key is missing.
	 */
	private JSONObject getShortType(String katachi) {
		try { 
			JSONObject json;

			json = m_json.getJSONObject("short_type");
			if ( json != null ) {
				return json.getJSONObject(katachi);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public String getShortTypeText(String katachi) {
		JSONObject json = getShortType(katachi);

		if ( json != null ) {
			try {
				return json.getString("type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return "";
	}

	public String getShortShindanText(String katachi) {
		JSONObject json = getShortType(katachi);

		if ( json != null ) {
			try {
				return json.getString("text");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return "";
	}

    /**
     * The arrays are parallel: a code at index i of allow_id returns def_allow_id[i]. Three-digit
     * codes with middle digit 2 map to the same code with 4, e.g. 122 to 142; 41, 42 and 43 all
     * map to 41; "!1" maps to 312; any other code gives null. type must not be null, since
     * compareTo throws on it.
     */
    protected String getConvertTesouType( String type ) {
		// 対応表に従って手相タイプを変換する
		String[] allow_id = {
			"111", "112", "113",
			"121", "122", "123",
			"131", "132", "133",
			"211", "212", "213",
			"221", "222", "223",
			"231", "232", "233",
			"311", "312", "313",
			"321", "322", "323",
			"331", "332", "333",
			"41",
			"42",
			"43",
			"!1" };

		String[] def_allow_id = {
			"111", "112", "113",
			"141", "142", "143",
			"131", "132", "133",
			"211", "212", "213",
			"241", "242", "243",
			"231", "232", "233",
			"311", "312", "313",
			"341", "342", "343",
			"331", "332", "333",
			"41",
			"41",
			"41",
			"312" };

		for ( int i = 0 ; i < allow_id.length ; i++ ) {
			if ( allow_id[i].compareTo(type) == 0 ) return def_allow_id[i];
		}

        return null;
    }
}
