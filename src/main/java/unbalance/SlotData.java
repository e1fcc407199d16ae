/*
 * Holds one slot's hand data from one of three sources (a file path, a JSON object or fields set
 * directly) and turns it into a ResultData for display. SetPath and SetJSON each clear the other
 * source, and isSaveData, LoadData and LoadDataShare all test the sources in the same order: path
 * first, then JSON, then the direct fields. The mode argument chooses what goes into the result's
 * TesouType: the raw type code, one value with a prefix ("ML", "FL", "F0", "F4"), or a "SUM" score
 * built from a ranking table plus points for one character of the type code. Any exception while
 * loading is only traced, so the caller gets whatever was filled in before the failure.
 */
package unbalance;

import org.json.JSONObject;

/**
 * スロットデータ
 */
public class SlotData {
	/**
	 * When non-null this source wins over the JSON and direct fields in isSaveData and both load
	 * methods.
	 */
	public String Path = null;
	public String TesouType = null;
	public String TesouName = null;
	public byte[] ImageData = null;
	/**
	 * Hand side passed only to the shared JSON loader in LoadDataShare; only SetJSONWithTe and
	 * Init change it.
	 */
	public boolean m_right = false;
	private JSONObject m_json_data = null;
	/**
	 * Name used when data loaded from JSON carries no name of its own.
	 */
	private String m_HandName = null;
	/**
	 * These three are -1 until set and are copied to the result only by the direct-field branch of
	 * the load methods.
	 */
	int m_line_num	= -1;			// 結婚線の数
	int m_koyubi_len = -1;			// 小指の長さ
	int m_hitosasiyubi_len = -1;	// 人差し指の長さ

	/**
	 * Restores the same values as the field initializers, so a reused slot behaves like a new one.
	 */
	public void Init(){
		Path = null;
		TesouType = null;
		TesouName = null;
		ImageData = null;
		m_right = false;
		m_json_data = null;
		m_HandName = null;
		m_line_num = -1;
		m_koyubi_len		= -1;
		m_hitosasiyubi_len = -1;
	}
	
	/**
	 * パス設定
	 */
	public void SetPath( String path ){
		// Leaves TesouType, TesouName and ImageData as they were; they are only read again once
		// Path and the JSON are both null.
		Path = path;
		m_json_data = null;
		m_HandName = null;
	}
	
	/**
	 * JSONデータ設定
	 */
	public void SetJSON( JSONObject json , String HandName ){
		// Path must be cleared because every reader checks it first; a leftover path would hide
		// this JSON.
		Path = null;
		m_json_data = json;
		m_HandName = HandName;
	}
	/**
	 * Same as SetJSON but also records the hand side; SetJSON keeps whatever m_right held before.
	 */
	public void SetJSONWithTe( JSONObject json , String HandName , boolean right ){
		Path = null;
		m_json_data = json;
		m_HandName = HandName;
		m_right = right;
	}
	
	/**
	 * 保存するデータがあるかチェック
	 */
	public boolean isSaveData(){
		// Checks sources in the same order that LoadData reads them.
		if( Path != null ){
			Lib.TRACE("isSaveData() path");
			return true;
		}
		if( m_json_data != null ){
			Lib.LogI("isSaveData() json");
			return true;
		}
		// Direct data counts only when type, name and image are all present; one null means there
		// is nothing to save.
		if( TesouType == null || TesouName == null || ImageData == null ){
			Lib.TRACE("isSaveData() none");
			return false;
		}
		Lib.TRACE("isSaveData() data");
		return true;
	}
	
	/**
	 * データロード
	 */
	public ResultData LoadData( int mode ){
		// A fresh result each call; fields not reached because of an exception stay at
		// ResultData's defaults.
		ResultData result = new ResultData();
		if( Path != null ){
			try{			
				// Modes not handled below (for example 2, 3 or 4) leave TesouType null, but name,
				// image and counts are still copied.
				TesData tes = TesData.LoadTesouTesData(Path);
				if(mode == 0){
					result.TesouType = tes.m_TesouType;
				}
				else if(mode == 6){
					// Example: 2 marriage lines gives "ML2".
					result.TesouType = "ML"+tes.m_num_marriage_lines;
				}
				else if(mode == 7){
					result.TesouType = "FL"+tes.m_fateline_strength;
				}
				else if(mode == 1){
					result.TesouType = "F0"+tes.m_status_finger_length[0];
				}
				else if(mode == 5){
					result.TesouType = "F4"+tes.m_status_finger_length[4];
				}
				else if(mode == 8){
					// The table maps 0..3 to itself, so a finger length outside 0..3 throws and is
					// caught below. Example: length 1 and type "213" gives charAt(1) '1', so 1+3
					// makes "SUM4"; type "41" adds 2, and any other length adds nothing.
					int[] nagasa_ranking = {0,1,2,3};
					int sum = nagasa_ranking[tes.m_status_finger_length[2]];
					if(tes.m_TesouType.length() == 3) {
						char ch = tes.m_TesouType.charAt(1);
						if(ch == '1'){
							sum += 3;
						}
						if(ch == '2'){
							sum += 2;
						}
						if(ch == '3'){
							sum += 1;
						}
					}else if(0 == tes.m_TesouType.compareTo("41")){
						sum += 2;
					}
					result.TesouType = "SUM"+sum;
				}
				else if(mode == 9){
					// Uses the finger at index 4 and the first character, weighted 1→2, 2→3, 3→1.
					// Example: length 2 and type "312" gives 2+1, "SUM3".
					int[] nagasa_ranking = {0,1,2,3};
					int sum = nagasa_ranking[tes.m_status_finger_length[4]];
					if(tes.m_TesouType.length() == 3) {
						char ch = tes.m_TesouType.charAt(0);
						if(ch == '1'){
							sum += 2;
						}
						if(ch == '2'){
							sum += 3;
						}
						if(ch == '3'){
							sum += 1;
						}
					}else if(0 == tes.m_TesouType.compareTo("41")){
						sum += 2;
					}
					result.TesouType = "SUM"+sum;
				}
				else if(mode == 10){
					// This table is shifted by one, so 0 lines scores 1 and 4 or more lines
					// throws. The second character is weighted 1→3, 2→2, 3→2. Example: 1 line and
					// type "121" gives 2+2, "SUM4".
					int[] ranking = {1,2,3,4};
					int sum = ranking[tes.m_num_marriage_lines];
					if(tes.m_TesouType.length() == 3) {
						char ch = tes.m_TesouType.charAt(1);
						if(ch == '1'){
							sum += 3;
						}
						if(ch == '2'){
							sum += 2;
						}
						if(ch == '3'){
							sum += 2;
						}
					}else if(0 == tes.m_TesouType.compareTo("41")){
						sum += 2;
					}
					result.TesouType = "SUM"+sum;
				}
				else if(mode == 11){
					int[] ranking = {0,1,2,3};
					int sum = ranking[tes.m_status_finger_length[0]] + ranking[tes.m_fateline_strength] ;
					result.TesouType = "SUM"+sum;
				}
				result.TesouName = tes.m_TesouName;
				result.ImageData = tes.m_ImageData;
				result.m_line_num = tes.m_num_marriage_lines;
				result.m_koyubi_len = tes.m_status_finger_length[4];
				result.m_hitosasiyubi_len = tes.m_status_finger_length[1];
			}catch( Exception e ){
				Lib.TRACE(e.toString());
			}
		}
		else if( m_json_data != null ){
			try{			
				// Uses the same mode rules as the path branch.
				TesData tes = TesData.LoadTesouTesDataFromJSON(m_json_data,false);
				if(mode == 0){
					result.TesouType = tes.m_TesouType;
				}
				else if(mode == 6){
					result.TesouType = "ML"+tes.m_num_marriage_lines;
				}
				else if(mode == 7){
					result.TesouType = "FL"+tes.m_fateline_strength;
				}
				else if(mode == 1){
					result.TesouType = "F0"+tes.m_status_finger_length[0];
				}
				else if(mode == 5){
					result.TesouType = "F4"+tes.m_status_finger_length[4];
				}
				else if(mode == 8){
					int[] nagasa_ranking = {0,1,2,3};
					int sum = nagasa_ranking[tes.m_status_finger_length[2]];
					if(tes.m_TesouType.length() == 3) {
						char ch = tes.m_TesouType.charAt(1);
						if(ch == '1'){
							sum += 3;
						}
						if(ch == '2'){
							sum += 2;
						}
						if(ch == '3'){
							sum += 1;
						}
					}else if(0 == tes.m_TesouType.compareTo("41")){
						sum += 2;
					}
					result.TesouType = "SUM"+sum;
				}
				else if(mode == 9){
					int[] nagasa_ranking = {0,1,2,3};
					int sum = nagasa_ranking[tes.m_status_finger_length[4]];
					if(tes.m_TesouType.length() == 3) {
						char ch = tes.m_TesouType.charAt(0);
						if(ch == '1'){
							sum += 2;
						}
						if(ch == '2'){
							sum += 3;
						}
						if(ch == '3'){
							sum += 1;
						}
					}else if(0 == tes.m_TesouType.compareTo("41")){
						sum += 2;
					}
					result.TesouType = "SUM"+sum;
				}
				else if(mode == 10){
					int[] ranking = {1,2,3,4};
					int sum = ranking[tes.m_num_marriage_lines];
					if(tes.m_TesouType.length() == 3) {
						char ch = tes.m_TesouType.charAt(1);
						if(ch == '1'){
							sum += 3;
						}
						if(ch == '2'){
							sum += 2;
						}
						if(ch == '3'){
							sum += 2;
						}
					}else if(0 == tes.m_TesouType.compareTo("41")){
						sum += 2;
					}
					result.TesouType = "SUM"+sum;
				}
				else if(mode == 11){
					int[] ranking = {0,1,2,3};
					int sum = ranking[tes.m_status_finger_length[0]] + ranking[tes.m_fateline_strength] ;
					result.TesouType = "SUM"+sum;
				}
				
				// Unlike the path branch, a missing name falls back to m_HandName, and thumb and
				// ring finger lengths are also filled.
				result.TesouName = tes.m_TesouName;
				if( result.TesouName == null ){
					result.TesouName = m_HandName;
				}
				result.ImageData = tes.m_ImageData;
				result.m_line_num = tes.m_num_marriage_lines;
				result.m_koyubi_len = tes.m_status_finger_length[4];
				result.m_hitosasiyubi_len = tes.m_status_finger_length[1];
				result.m_oyayubi_len = tes.m_status_finger_length[0];
				result.m_kusuri_yubi_len = tes.m_status_finger_length[3];
			}catch( Exception e ){
				Lib.TRACE(e.toString());
			}
		}
		else{
			// Copies the stored fields as they are; mode is ignored, so no prefix or SUM score is
			// computed here.
			result.TesouType = TesouType;
			result.TesouName = TesouName;
			result.ImageData = ImageData;
			result.m_line_num = m_line_num;
			result.m_koyubi_len = m_koyubi_len;
			result.m_hitosasiyubi_len = m_hitosasiyubi_len;
		}
		// Logs -1 for the image length when there is no image.
		Lib.TRACE("type = "+result.TesouType+" NAME = "+result.TesouName+" data = "+(result.ImageData != null ? result.ImageData.length : -1));
		return result;
	}
	
	/**
	 * 共有データロード
	 */
	public ResultData LoadDataShare( int mode , int count , boolean max ){
		ResultData result = new ResultData();
		// A path source yields an empty result here; only a JSON source produces shared data.
		if( Path != null ){
			//ローカルデータは無し
		}
		else if( m_json_data != null ){
			try{			
				// Passes hand side, count and max to the shared loader; the rest mirrors
				// LoadData's JSON branch.
				TesData tes = TesData.LoadTesouTesDataFromJSONShare(m_json_data,m_right,count , max);
				if(mode == 0){
					result.TesouType = tes.m_TesouType;
				}
				else if(mode == 6){
					result.TesouType = "ML"+tes.m_num_marriage_lines;
				}
				else if(mode == 7){
					result.TesouType = "FL"+tes.m_fateline_strength;
				}
				else if(mode == 1){
					result.TesouType = "F0"+tes.m_status_finger_length[0];
				}
				else if(mode == 5){
					result.TesouType = "F4"+tes.m_status_finger_length[4];
				}
				else if(mode == 8){
					int[] nagasa_ranking = {0,1,2,3};
					int sum = nagasa_ranking[tes.m_status_finger_length[2]];
					if(tes.m_TesouType.length() == 3) {
						char ch = tes.m_TesouType.charAt(1);
						if(ch == '1'){
							sum += 3;
						}
						if(ch == '2'){
							sum += 2;
						}
						if(ch == '3'){
							sum += 1;
						}
					}else if(0 == tes.m_TesouType.compareTo("41")){
						sum += 2;
					}
					result.TesouType = "SUM"+sum;
				}
				else if(mode == 9){
					int[] nagasa_ranking = {0,1,2,3};
					int sum = nagasa_ranking[tes.m_status_finger_length[4]];
					if(tes.m_TesouType.length() == 3) {
						char ch = tes.m_TesouType.charAt(0);
						if(ch == '1'){
							sum += 2;
						}
						if(ch == '2'){
							sum += 3;
						}
						if(ch == '3'){
							sum += 1;
						}
					}else if(0 == tes.m_TesouType.compareTo("41")){
						sum += 2;
					}
					result.TesouType = "SUM"+sum;
				}
				else if(mode == 10){
					int[] ranking = {1,2,3,4};
					int sum = ranking[tes.m_num_marriage_lines];
					if(tes.m_TesouType.length() == 3) {
						char ch = tes.m_TesouType.charAt(1);
						if(ch == '1'){
							sum += 3;
						}
						if(ch == '2'){
							sum += 2;
						}
						if(ch == '3'){
							sum += 2;
						}
					}else if(0 == tes.m_TesouType.compareTo("41")){
						sum += 2;
					}
					result.TesouType = "SUM"+sum;
				}
				else if(mode == 11){
					int[] ranking = {0,1,2,3};
					int sum = ranking[tes.m_status_finger_length[0]] + ranking[tes.m_fateline_strength] ;
					result.TesouType = "SUM"+sum;
				}
								
				result.TesouName = tes.m_TesouName;
				if( result.TesouName == null ){
					result.TesouName = m_HandName;
				}
				result.ImageData = tes.m_ImageData;
				result.m_line_num = tes.m_num_marriage_lines;
				result.m_koyubi_len = tes.m_status_finger_length[4];
				result.m_hitosasiyubi_len = tes.m_status_finger_length[1];
				result.m_oyayubi_len = tes.m_status_finger_length[0];
				result.m_kusuri_yubi_len = tes.m_status_finger_length[3];
			}catch( Exception e ){
				Lib.TRACE(e.toString());
			}
		}
		else{
			// Same as LoadData's fallback: stored fields copied with no mode handling.
			result.TesouType = TesouType;
			result.TesouName = TesouName;
			result.ImageData = ImageData;
			result.m_line_num = m_line_num;
			result.m_koyubi_len = m_koyubi_len;
			result.m_hitosasiyubi_len = m_hitosasiyubi_len;
		}
		Lib.TRACE("type = "+result.TesouType+" NAME = "+result.TesouName+" data = "+(result.ImageData != null ? result.ImageData.length : -1));
		return result;
	}
}
