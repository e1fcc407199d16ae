package unbalance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.json.JSONObject;

/**
 * One saved reading (files/dat_*.dat): UTF-8 JSON with the reading number, the type, the name
 * and the photo as Base64 JPEG. A two-person reading keeps "name1\nname2", "type1,type2" and the
 * two photos side by side in one JPEG.
 */
public class DatData {

	public int		m_ShindanType = -1;
	public String	m_TesouType = null;
	public String	m_TesouName = null;

	int m_line_num = -1;
	int m_hitosasiyubi_len = -1;
	int m_koyubi_len = -1;
	int m_kusuri_yubi_len = -1;
	int m_oyayubi_len = -1;
	int m_tensei = -1;		// hand mark of the reading (Result's kikite extra), -1 none

	byte[] m_ImageData = null;

	/**
	 * One person: kikite is the person's dominant hand, kikite2 the hand this reading was for.
	 */
	public static void SaveTesouTesData_102( String dir, String filename, ResultData rd, int shindanNo, byte[] jpeg, int kikite, int kikite2 ) throws Exception {
		JSONObject json = new JSONObject();
		json.put("shindan", shindanNo);
		json.put("type", rd.TesouType);
		json.put("name", rd.TesouName);
		json.put("line_num", rd.m_line_num);
		json.put("hitosasiyubi_len", rd.m_hitosasiyubi_len);
		json.put("koyubi_len", rd.m_koyubi_len);
		json.put("kusuri_yubi_len", rd.m_kusuri_yubi_len);
		json.put("oyayubi_len", rd.m_oyayubi_len);
		json.put("kikite", kikite);
		json.put("tensei", kikite2);
		json.put("image", Base64.encodeToString( jpeg, Base64.NO_WRAP ));
		Save( dir + "/" + filename, json );
	}

	/**
	 * Two people: names joined by "\n", types by ",", jpeg the two photos side by side.
	 */
	public static void SaveTesouTesData( String dir, String filename, String names, String types, int shindanNo, byte[] jpeg ) throws Exception {
		JSONObject json = new JSONObject();
		json.put("shindan", shindanNo);
		json.put("type", types);
		json.put("name", names);
		json.put("image", Base64.encodeToString( jpeg, Base64.NO_WRAP ));
		Save( dir + "/" + filename, json );
	}

	static void Save( String path, JSONObject json ) throws Exception {
		Lib.TRACE( "DatData save " + path );
		FileOutputStream out = new FileOutputStream( path );
		out.write( json.toString().getBytes("UTF-8") );
		out.close();
	}

	/**
	 * Returns null when the file cannot be read.
	 */
	public static DatData LoadTesouDatData( String path ){
		try {
			RandomAccessFile fp = new RandomAccessFile( path, "r" );
			byte[] buf = new byte[(int)fp.length()];
			fp.readFully( buf );
			fp.close();

			JSONObject json = new JSONObject( new String( buf, "UTF-8" ) );
			DatData dat = new DatData();
			dat.m_ShindanType = json.getInt("shindan");
			dat.m_TesouType = json.has("type") ? json.getString("type") : null;
			dat.m_TesouName = json.has("name") ? json.getString("name") : null;
			dat.m_line_num = json.optInt("line_num", -1);
			dat.m_hitosasiyubi_len = json.optInt("hitosasiyubi_len", -1);
			dat.m_koyubi_len = json.optInt("koyubi_len", -1);
			dat.m_kusuri_yubi_len = json.optInt("kusuri_yubi_len", -1);
			dat.m_oyayubi_len = json.optInt("oyayubi_len", -1);
			dat.m_tensei = json.optInt("tensei", -1);
			dat.m_ImageData = Base64.decode( json.getString("image"), Base64.DEFAULT );
			return dat;
		} catch ( Exception e ) {
			Lib.TRACE( "LoadTesouDatData " + path + " " + e.toString() );
			return null;
		}
	}

	public Bitmap getImage(){
		return BitmapFactory.decodeByteArray( m_ImageData, 0, m_ImageData.length );
	}

	/**
	 * Left (0) or right (1) half of a two-person photo.
	 */
	public Bitmap getImage( int no ){
		Bitmap all = getImage();
		int w = all.getWidth() / 2;
		Bitmap half = Bitmap.createBitmap( all, no * w, 0, w, all.getHeight() );
		all.recycle();
		return half;
	}

	public String getType( int no ){
		return m_TesouType.split(",")[no];
	}
}
