package unbalance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person's name and dominant hand, stored as "user_data" in a .hand file. kikite 0 is
 * right-handed, 1 left-handed, -1 a record converted from the older format.
 */
public class UserData {

	String	m_name = "";
	int		m_kikite = 0;

	public void setName( String name ){
		m_name = name;
	}

	public String getName(){
		return m_name;
	}

	public void setKikite( int kikite ){
		m_kikite = kikite;
	}

	public int getKikite(){
		return m_kikite;
	}

	/**
	 * A missing name reads as "" and a missing kikite as 0, the values of a new record.
	 */
	static public UserData load( JSONObject json ){
		UserData dat = new UserData();
		dat.m_name = json.optString("name", "");
		dat.m_kikite = json.optInt("kikite", 0);
		return dat;
	}

	/**
	 * Returns null when the object cannot be built; the savers then leave "user_data" out.
	 */
	public JSONObject getJSON(){
		JSONObject json = new JSONObject();
		try {
			json.put("name", m_name);
			json.put("kikite", m_kikite);
		} catch (JSONException e) {
			Lib.TRACE( e.toString() );
			return null;
		}
		return json;
	}
}
