/*
 * Same type-text lookup as ShindanText, for text files whose pair keys join the two converted
 * codes with an underscore, such as "142_311", falling back to the reverse order "311_142";
 * single-code lookups are unchanged.
 */
package unbalance;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ShindanText_10_100 extends ShindanText {
	public ShindanText_10_100(Context context, String filename) {
		super(context, filename);
	}

	@Override
	public JSONObject getTypeText(String katachi, String senmon) {
		JSONObject json = null;

		try { 
			json = m_json.getJSONObject("type_text");

			if ( katachi != null && senmon == null ) {
				return json.getJSONObject(katachi);
			}

			String katachi_type = getConvertTesouType(katachi);
			String senmon_type = getConvertTesouType(senmon);
			
			Lib.TRACE("check "+katachi_type+"_"+senmon_type);

			// The underscore in the key is the only difference from the inherited lookup.
			JSONObject json2 = json.getJSONObject(katachi_type+"_"+senmon_type);

			if ( json2 == null ) {
				Lib.TRACE("check "+senmon_type+"_"+katachi_type);
				return json.getJSONObject(senmon_type+"_"+katachi_type);
			}

			if ( json2 != null ) return json2;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Lib.Trace("NULL???");

		if ( json != null && ( katachi == null || senmon != null ) ) {
			try { 
				String katachi_type = getConvertTesouType(katachi);
				String senmon_type = getConvertTesouType(senmon);

				Lib.TRACE("check2 "+katachi_type+"_"+senmon_type);

				JSONObject json2 = json.getJSONObject(senmon_type+"_"+katachi_type);

				if ( json2 != null ) return json2;
			} catch (JSONException e) {}
		}

		return null;
	}
}
