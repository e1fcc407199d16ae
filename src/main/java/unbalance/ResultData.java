/*
 * Holds one hand-reading result: the type string, image bytes, and line count and finger lengths
 * stored as small category indices, where -1 means unset. These are converted into point and star
 * scores, returned as strings.
 */
package unbalance;

public class ResultData {
	
	// 結果データ
	String TesouType = null;			// 正式な手相タイプ名
	String TesouName = null;			// 名前(テスト用)

	byte[] ImageData = null;
	
	// 図形外周データ
	int m_line_num;
	
	// 4大指の長さ
	int m_koyubi_len;
	int m_kusuri_yubi_len;
	int m_hitosasiyubi_len;
	int m_oyayubi_len;
	
	
	public ResultData(){
		
		// 結果データ
		TesouType = null;			// 正式な手相タイプ名
		TesouName = null;			// 名前(テスト用)
		ImageData = null;			// 画像データ

		// 図形外周データ
		m_line_num = -1;
		
		// 4大指の長さ
		m_koyubi_len = -1;
		m_kusuri_yubi_len = -1;
		m_hitosasiyubi_len = -1;
		m_oyayubi_len = -1;
		
	}
	
	// 親指パラメータ点数
	public String getPoint01() {
		int[] point = {0, -2, 4, 8};
		// The length category indexes the table directly, e.g. category 2 yields "4".
		return "" + point[m_oyayubi_len];
	}
	
	// 手相のライン数パラメータ点数
	public String getPoint02() {
		if(m_line_num == -1){
			// An unset line count yields the text "10000" instead of a score.
			return "10000";
		}
		int[] point = {-3, 3, 5, 9};
		return "" + point[m_line_num];
	}
	
	// Spiritパラメータ点数
	public String getStar01() {
		int star;
		String val = "";
		
		// Example: a line count of 1 gives 2, a ring-finger category of 1 adds 1, and a type "3x2"
		// adds 2+1, for 6, which is capped to "5". TesouType must be non-null here.
		if(m_line_num == 1){
			star = 2;
		}
		else if(m_line_num == 2){
			star = 1;
		}
		else{
			star = 0;
		}
		
		if(m_kusuri_yubi_len == 1){
			star = star + 1;
		}
		
		Lib.TRACE("TesouType.length() = "+TesouType.length());

		// Only three-character types count, judged by their first and third characters.
		if(TesouType.length() == 3){
		
			char a = TesouType.charAt(0);
			char b = TesouType.charAt(2);
	
			if(a == '3'){
				star = star + 2;
			}
			if(b == '2'){
				star = star + 1;
			}
			
			if(a == '1'){
				Lib.TRACE("a == 1");
			}
			if(a == '2'){
				Lib.TRACE("a == 2");
			}
			if(a == '3'){
				Lib.TRACE("a == 3");
			}
		}
		
		if(star >= 5){
			star = 5;
		}
		
		val = val + star;
		return val;
	}
	
	// Mentalパラメータ点数
	public String getStar02() {
		int star;
		String val = "";
		
		// Example: a line count of 3 gives 2, a little-finger category of 3 adds 1, and a type
		// "2x3" adds 2+1, for 6, which is capped to "5".
		if(m_line_num == 2){
			star = 1;
		}
		else if(m_line_num >= 3){
			star = 2;
		}
		else{
			star = 0;
		}
		
		if(m_koyubi_len == 3){
			star = star + 1;
		}
		
		if(TesouType.length() == 3){
			
			char a = TesouType.charAt(0);
			char b = TesouType.charAt(2);
	
			if(a == '2'){
				star = star + 2;
			}
			if(b == '3'){
				star = star + 1;
			}
		}

		if(star >= 5){
			star = 5;
		}
		
		val = val + star;
		return val;
	}
}
