/*
 * Holds one user record plus a left and a right JSON object, and moves them between disk, a
 * shareable JSON form and an imported shared form. LoadData reads a file, tells the older layout
 * from the JSON layout by its first bytes, and fills the three slots. SaveData and ReSaveData
 * write the same slots back as one JSON object with a version key. getShareJSON converts copies of
 * both objects for sharing, and SetShareJSONData takes that envelope back in. The kikite value in
 * the user record decides which side getKoutensei and getSentensei return.
 */
package unbalance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import jp.co.unbalance.tesou.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandTesData {
	
	/**
	 * File modification time captured by LoadData; it stays -1 on objects that were never loaded
	 * from a file.
	 */
	public long 	m_lastModfy = -1;
	/**
	 * Set to 0 only by the first older-layout branch in LoadData; the JSON path and its
	 * missing-version fallback leave it at -1.
	 */
	public int		m_FileType = -1;		//0-旧FILE
	/**
	 * Path that ReSaveData writes to; LoadData sets it from its argument and SaveData sets it to
	 * path/filename.
	 */
	public String	m_FileName = null;
	
	/**
	 * Overwritten by the version key on load, but both save methods write 100 whatever this holds.
	 */
	int 			m_version = 100; // 以下のロードデータのバージョン
	
	// ユーザーデータ
	UserData		m_user_dat = null;
	// 左手データ
	JSONObject		m_left_tesou = null;
	// 右手データ
	JSONObject		m_right_tesou = null;
	
	
	public HandTesData(){
	}

	/**
	 * File name, file type, color and modification time are left as they are, so the object still
	 * points at its file.
	 */
	public void release(){
		m_user_dat=null;
		m_left_tesou=null;
		m_right_tesou=null;
		m_GameID=null;
		m_bSample=false;
	}
	
	
	/**
	 * Unlike SetUserName and SetUserKikite, this creates the user record when none exists; both
	 * branches then set the same two values.
	 */
	public void SetUserData( String name , int kikite ){
		if( m_user_dat == null ){
			m_user_dat = new UserData();

			m_user_dat.setName( name );
			m_user_dat.setKikite( kikite );
		}else{
			m_user_dat.setName( name );
			m_user_dat.setKikite( kikite );
		}
	}
	
	/**
	 * Does nothing while no user record exists, so SetUserData or a load must come first.
	 */
	public void SetUserName( String name ){
		if( m_user_dat != null ){
			m_user_dat.setName( name );
		}
	}

	public void SetUserKikite( int kikite ){
		if( m_user_dat != null ){
			m_user_dat.setKikite( kikite );
		}
	}

	/**
	 * With no user record this returns 0, the same value as a stored kikite of 0.
	 */
	public int GetKikite(){
		if( m_user_dat == null ){
			return 0;
		}else{
			return m_user_dat.getKikite();
		}
	}

	public String GetUserName(){
		if( m_user_dat == null ){
			return "";
		}else{
			return m_user_dat.getName();
		}
	}

	/**
	 * Checks the side chosen by kikite: 0 checks the right object, and any other value (including
	 * the -1 given to older files) checks the left one.
	 */
	public boolean IsKikiteRegist() {
		if( m_user_dat != null ){
			if( m_user_dat.getKikite() == 0 ){
				if( m_right_tesou != null ){
					return true;
				}else{
					return false;
				}
			}else{
				if( m_left_tesou != null ){
					return true;
				}else{
					return false;
				}
			}
		}else{
			return false;
		}
	}

	/**
	 * Both sides present is also the condition getShareJSON needs before it builds anything.
	 */
	public boolean IsLeftRightTesouSave() {
		if( m_left_tesou != null && m_right_tesou != null ){
			return true;
		}else{
			return false;
		}
	}
	
	public void SetLeftTesouJSON( JSONObject obj ){
		m_left_tesou = obj;
	}

	public void SetRightTesouJSON( JSONObject obj ){
		m_right_tesou = obj;
	}

	public JSONObject getLeftTesouJSON(){
		return m_left_tesou;
	}

	public JSONObject getRightTesouJSON(){
		return m_right_tesou;
	}
	
	/**
	 * Reads the user record without a null check, so one must exist; kikite 0 gives the right
	 * object, any other value the left, and getSentensei returns the opposite side.
	 */
	public JSONObject getKoutensei(){
		if( m_user_dat.getKikite()==0 ){
			return m_right_tesou;
		}else{
			return m_left_tesou;
		}
	}
	
	public JSONObject getSentensei(){
		if( m_user_dat.getKikite()==0 ){
			return m_left_tesou;
		}else{
			return m_right_tesou;
		}
	}

	/**
	 * Compares serialized text, so two objects match only when their keys come out in the same
	 * order with the same values; the right object must be set.
	 */
	public boolean isRightTesouJSON( JSONObject json ){
		boolean sts = false;

		if( json.toString().compareTo( getRightTesouJSON().toString() )==0 ){
			sts = true;
		}else{
			sts = false;
		}
		Lib.TRACE( "isRightTesouJSON " +GetUserName()+ " " + sts );

		return sts;
	}
	
	/**
	 * Returns null only when the file does not exist; on any read or parse failure the exception
	 * is logged and the partly filled object is still returned.
	 */
	static public HandTesData LoadData( String filename ){

		File file = new File(filename);
		if(file.exists()==false) return null;
		HandTesData dat = new HandTesData();
		dat.m_FileName=filename;
		dat.m_lastModfy = file.lastModified();

		try{
			RandomAccessFile fp = new RandomAccessFile(filename, "r");
			long length = fp.length();
			fp.seek(0);
			
			// 全て0、またはヘッダと一致するバイトがあれば旧形式
			boolean oldfile = true;
			// Reads at most one header length; a shorter file leaves the rest of the buffer at
			// zero.
			byte[] buffer=new byte[APPDATA.m_scrHead_100.length];
			Lib.LogI( "READ SIZE = " + fp.read(buffer));
			for( int i=0; i<buffer.length; i++ ){
				if( buffer[i] != 0 ){
					oldfile=false;
				}
			}
			// This loop runs after the nonzero check, so a single byte equal to the header at the
			// same position turns the result back to the older layout even when other bytes
			// differ.
			for( int i=0; i<buffer.length; i++ ){
				if( buffer[i] == APPDATA.m_scrHead_100[i] ){
					oldfile=true;
				}
			}
			
			if( oldfile == true ){
				// old file format
				fp.close();				
				// The older layout gives one object and no kikite, so the name is copied, kikite
				// becomes -1 and only the right slot is filled.
				dat.m_FileType = 0;
				
				TesData tdata =TesData.LoadTesouTesData(filename);
				dat.m_user_dat = new UserData( );
				dat.m_user_dat.setName(tdata.m_TesouName);
				dat.m_user_dat.setKikite( -1 );
				dat.m_right_tesou = tdata.getJSONObject();
			}else{
				// new file format
				fp.seek(0);
				byte[] readbuf = new byte[(int)length];
				fp.read(readbuf);
				fp.close();
				
				// Decoded with the platform default charset, the same one getBytes uses when
				// saving.
				JSONObject json_top = new JSONObject( new String(readbuf) );
				// version
				try {
					// Valid JSON without an integer version is handed to the older reader and
					// returned at once, skipping the remaining keys.
					dat.m_version = json_top.getInt("version");
				} catch (Exception e) {
					Lib.LogI( e.toString() );
					// !!!OLD FILE FORMAT
					TesData tdata =TesData.LoadTesouTesData(filename);
					dat.m_user_dat = new UserData( );
					dat.m_user_dat.setName(tdata.m_TesouName);
					dat.m_user_dat.setKikite( -1 );
					dat.m_right_tesou = tdata.getJSONObject();
					return dat;
				}
				// user_data
				try {
					// Each key has its own try, so a missing key leaves only that field null and
					// the others still load.
					dat.m_user_dat = UserData.load( json_top.getJSONObject("user_data") );
				} catch (Exception e) {
					Lib.LogI( e.toString() );
				}
				// left_tesou
				try {
					dat.m_left_tesou = json_top.getJSONObject("left_tesou");
				} catch (Exception e) {
					Lib.LogI( e.toString() );
				}
				// right_tesou
				try {
					dat.m_right_tesou = json_top.getJSONObject("right_tesou");
				} catch (Exception e) {
					Lib.LogI( e.toString() );
				}
			}
		}catch( Exception e){
			Lib.LogI( e.toString() );
		}

		return dat;
	}
	
	/**
	 * Builds the object with version 100 and only the non-null slots; a JSONException while
	 * building is ignored and whatever was added is still written.
	 */
	public void SaveData(String path, String filename) throws IOException {
		
		JSONObject save_json = new JSONObject();
		
		try{
			// version
			save_json.put("version", 100);
			
			// user_data
			if( m_user_dat != null ){
				JSONObject json_tmp = m_user_dat.getJSON();
				if( json_tmp != null ){
					save_json.put("user_data",		json_tmp );
				}
			}
			// left_tesou
			if( m_left_tesou != null ){
				save_json.put("left_tesou",		m_left_tesou );
			}
			// right_tesou
			if( m_right_tesou != null ){
				save_json.put("right_tesou",	m_right_tesou );
			}
		} catch (JSONException e) {
		}

		String json_str = save_json.toString();
		Lib.LogI(json_str);
		
		String file_path = path+"/"+filename;
		RandomAccessFile fp = new RandomAccessFile(file_path, "rw");
		fp.write(json_str.getBytes());
		// Mode rw keeps bytes past the new end, so without this truncation a shorter save would
		// leave trailing text and LoadData could not parse the file.
		fp.setLength(fp.getFilePointer());
		fp.close();

		tesoueng.ChangeFilePermission(file_path);

		m_FileName=file_path;
	}
	
	/**
	 * Same output as SaveData, written to m_FileName, which must already have been set by LoadData
	 * or SaveData.
	 */
	public void ReSaveData() throws IOException {
		JSONObject save_json = new JSONObject();
		
		try{
			// version
			save_json.put("version", 100);
			
			// user_data
			if( m_user_dat != null ){
				JSONObject json_tmp = m_user_dat.getJSON();
				if( json_tmp != null ){
					save_json.put("user_data",		json_tmp );
				}
			}
			// left_tesou
			if( m_left_tesou != null ){
				save_json.put("left_tesou",		m_left_tesou );
			}
			// right_tesou
			if( m_right_tesou != null ){
				save_json.put("right_tesou",	m_right_tesou );
			}
		} catch (JSONException e) {
		}

		String json_str = save_json.toString();
		Lib.LogI(json_str);
		
		String file_path = m_FileName;
		RandomAccessFile fp = new RandomAccessFile(file_path, "rw");
		fp.write(json_str.getBytes());
		fp.setLength(fp.getFilePointer());
		fp.close();

		tesoueng.ChangeFilePermission(file_path);
	}

	
	public void SharaTesouUpdate( ){
	}

	/**
	 * Returns null unless both sides are set; works on copies re-parsed from text, so the stored
	 * objects stay unchanged.
	 */
	public JSONObject getShareJSON(String device_id)
	{
		if( IsLeftRightTesouSave()){

			try {
				JSONObject tmp_left = new JSONObject( getLeftTesouJSON().toString() );
				JSONObject tmp_right = new JSONObject( getRightTesouJSON().toString() );
				
				tmp_left.remove("image");
				tmp_left.remove("filename");
				tmp_right.remove("image");
				tmp_right.remove("filename");
				
				// Fixed 602 by 802 base size for both hands; the same 602 is the width used below
				// to mirror the right outline.
				tmp_left.put("base_width",	602);
				tmp_right.put("base_width",	602);
				tmp_left.put("base_height",	802);
				tmp_right.put("base_height",802);
				
				tmp_left.put("image_is_flipped",	0);
				tmp_right.put("image_is_flipped",	1);

				// 右手の輪郭を左右反転
				try {
					float	width = 602;
					
					// out_line is read as alternating x,y numbers: even indices become width minus
					// x and odd ones stay, so [100, 50] becomes [502, 50]. If the key is missing,
					// the catch logs it and the outline stays unmirrored.
					JSONArray srcArray = tmp_right.getJSONArray( "out_line" );
					JSONArray dstArray = new JSONArray();
					
					if( srcArray != null ){
						
						float[] array = new float[srcArray.length()];
						for (int i = 0; i < srcArray.length(); i++ ){
							if( (i % 2)==0 ){
								array[i] = width - (float)srcArray.getDouble(i);
							}else{
								array[i] = (float)srcArray.getDouble(i);
							}
							dstArray.put( array[i] );
						}
		                tmp_right.remove("out_line");
		                tmp_right.put("out_line", dstArray);
					}
				} catch (Exception e) {
					Lib.LogI2( e.toString() );
				}
				
				// ver名が違います
                try {
                	// Each rename has its own try so a missing key skips only that one: ver to
                	// version, simian to status_simian, type to tesou_type, on both sides.
                	tmp_left.put("version", tmp_left.getInt("ver"));
                	tmp_left.remove("ver");
				} catch (JSONException e) { e.printStackTrace(); }
				// simian名が違います
                try {
				tmp_left.put("status_simian", tmp_left.getInt("simian"));
				tmp_left.remove("simian");
                } catch (JSONException e) { e.printStackTrace(); }
				// type名が違います
                try {
				tmp_left.put("tesou_type", tmp_left.getString("type"));
				tmp_left.remove("type");
                } catch (JSONException e) { e.printStackTrace(); }
				// ver名が違います
		        try {
		        	tmp_right.put("version", tmp_right.getInt("ver"));
		        	tmp_right.remove("ver");
		        } catch (JSONException e) { e.printStackTrace(); }
				// simian名が違います
                try {
		        	tmp_right.put("status_simian", tmp_right.getInt("simian"));
		        	tmp_right.remove("simian");
		        } catch (JSONException e) { e.printStackTrace(); }
				// type名が違います
		        try {
		        	tmp_right.put("tesou_type", tmp_right.getString("type"));
		        	tmp_right.remove("type");
		        } catch (JSONException e) { e.printStackTrace(); }
		        
		  		// Envelope: fixed version string, name from device_id or empty, kikite from
		  		// GetKikite (0 without a user record), and both converted sides.
		  		JSONObject json_object = new JSONObject();
		  		try {
		  			json_object.put("version", "1.0.0");
		  			if( device_id != null ){
		  				json_object.put("name", device_id);
		  			}else{
		  				json_object.put("name", "");
		  			}
		  			json_object.put("kikite", GetKikite());
		  			json_object.put("left", tmp_left);
		  			json_object.put("right", tmp_right);
				} catch (JSONException e) { e.printStackTrace(); }
		        
				return json_object;
			}catch( JSONException e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Set through setColor by SetShareJSONData; neither save method writes it.
	 */
	int	m_color;
	/**
	 * Reads kikite, left and right from json_str and uses filename as the user name; the renamed
	 * share keys are stored as received. Game id, sample flag and color are set before parsing, so
	 * they stay set even when the parse fails. game_id must not be null.
	 */
	public void SetShareJSONData(String json_str, String filename, String game_id, int color, boolean bSample ){

		Lib.TRACE("json_str = "+ json_str);
		Lib.TRACE("name = "+ filename);

		m_GameID = new String(game_id);
		m_bSample = bSample;
		setColor(color);
		
		try {
			JSONObject save_json = new JSONObject( json_str );

			int kikite = save_json.getInt("kikite");
			
			SetUserData( filename, 	kikite );
			SetLeftTesouJSON( save_json.getJSONObject("left") );
			SetRightTesouJSON( save_json.getJSONObject("right") );
			
		} catch (JSONException e) {
			Lib.LogI2( e.toString() );
		}
	}
	
	/**
	 * Set only by SetShareJSONData and cleared by release.
	 */
	String 	m_GameID;

	public String getGameID(){
		return m_GameID;
	}
	
	public void setColor( int color ){
		m_color = color;
	}
	
	public int getColor(){
		return m_color;
	}
	
	/**
	 * Gates SetSampleImage; set by SetShareJSONData and cleared by release.
	 */
	boolean m_bSample;

	public boolean getSample(){
		return m_bSample;
	}
	
	/**
	 * Both hand objects must already exist because the image is put into them. Each drawable is
	 * re-encoded as PNG and stored as Base64 under the image key. The bitmap can be recycled right
	 * after compress because its bytes are already in the stream.
	 */
	public void SetSampleImage( Context ctx){
		if( m_bSample == false ){
			return;
		}
		
		// HAND_LEFT
		Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.hand_223_l );
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		bitmap.recycle();
		try {
			String b64 = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
			m_left_tesou.put("image", b64);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// HAND_RIGHT
		Bitmap bitmap2 = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.hand_223_r );
		ByteArrayOutputStream output2 = new ByteArrayOutputStream();
		bitmap2.compress(Bitmap.CompressFormat.PNG, 100, output2);
		bitmap2.recycle();
		try {
			String b64_2 = Base64.encodeToString(output2.toByteArray(), Base64.DEFAULT);
			m_right_tesou.put("image", b64_2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
