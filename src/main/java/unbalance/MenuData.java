/*
 * Describes one menu entry: its unscaled position and size, a shindan number that indexes the
 * static 39-entry parallel tables, a required license level and HTML file names. The getters build
 * asset names from the m_txt_fileName base name by adding suffixes. The suffix depends on whether
 * the default locale is exactly Japan, how purchaseID compares with m_need_license, and whether a
 * trial JSON asset exists under text/. One constructor sets the license and template names; the
 * other sets a calendar unlock time that isUnlock checks. Create turns the entry into a positioned
 * MenuButton.
 */
package unbalance;

import android.content.Context;
import android.view.GestureDetector;
import android.widget.AbsoluteLayout;

import java.util.Calendar;
import java.util.Locale;

import jp.co.unbalance.tesou.R;

public class MenuData
{
	
	/**
	 * Parallel tables indexed by shindan number, each 39 entries long like m_txt_fileName; -1 or
	 * an empty string marks a number with no entry.
	 */
	static int[]   m_landing_res = {R.drawable.landing_lead_00_001, R.drawable.landing_lead_01_001, R.drawable.landing_lead_02_001, R.drawable.landing_lead_03_001, -1               , -1  , R.drawable.landing_lead_20_001, R.drawable.landing_lead_20_002, -1                       , -1                       , R.drawable.landing_lead_10_001, R.drawable.landing_lead_10_002, R.drawable.landing_lead_10_003, R.drawable.landing_lead_10_004, -1  , -1, -1, -1, R.drawable.landing_lead_09_007, -1, -1, -1, -1, -1, -1, -1, -1, R.drawable.landing_lead_09_008, R.drawable.landing_lead_30_001, R.drawable.landing_lead_09_009, R.drawable.landing_lead_09_010, R.drawable.landing_lead_09_011, R.drawable.landing_lead_09_012, R.drawable.landing_lead_10_005, R.drawable.landing_lead_09_013, R.drawable.landing_lead_09_014, R.drawable.landing_lead_09_015, R.drawable.landing_lead_09_016 , R.drawable.landing_lead_08_001};
	static int[]   m_landing_sub_res={R.drawable.landing_sub_00_001, R.drawable.landing_sub_01_001, R.drawable.landing_sub_02_001, R.drawable.landing_sub_03_001, -1						   , -1  , R.drawable.landing_sub_20_001, R.drawable.landing_sub_20_002, -1						   , -1						 , R.drawable.landing_sub_10_001, R.drawable.landing_sub_10_002, R.drawable.landing_sub_10_003, R.drawable.landing_sub_10_004, -1  , -1, -1, -1, R.drawable.landing_sub_09_007, R.drawable.landing_sub_90_001, R.drawable.landing_sub_90_002, R.drawable.landing_sub_90_003, R.drawable.landing_sub_90_004, R.drawable.landing_sub_90_005, R.drawable.landing_sub_90_006, R.drawable.landing_sub_90_007,  R.drawable.landing_sub_90_008, R.drawable.landing_sub_09_008, R.drawable.landing_sub_30_001, R.drawable.landing_sub_09_009, R.drawable.landing_sub_09_010, R.drawable.landing_sub_09_011, R.drawable.landing_sub_09_012, R.drawable.landing_sub_10_005, R.drawable.landing_sub_09_013, R.drawable.landing_sub_09_014, R.drawable.landing_sub_09_015, R.drawable.landing_sub_09_016 , R.drawable.landing_sub_08_001};
	
	/**
	 * 1 marks an affinity reading, which the license constructor copies into m_aisyou; only
	 * numbers 10 to 13 and 33 are set.
	 */
	static int[]   m_aisyou_mode={0,0,0,0,
								  0,0,0,0,
								  0,0,1,1,
								  1,1,0,0,                           
								  0,0,0,0,
								  0,0,0,0,
								  0,0,0,0,
								  0,0,0,0,
								  0,1,0,0,
								  0,0,0};	
	
	
	static int[]  cate_type = {R.drawable.result_cate_00,R.drawable.result_cate_01,R.drawable.result_cate_02,R.drawable.result_cate_03,R.drawable.result_cate_04,-1,-1,
								-1,R.drawable.result_cate_09,R.drawable.result_cate_09,R.drawable.result_cate_10,R.drawable.result_cate_10,R.drawable.result_cate_10,R.drawable.result_cate_10,R.drawable.result_cate_09,
								R.drawable.result_cate_09,R.drawable.result_cate_09,R.drawable.result_cate_09,R.drawable.result_cate_09,R.drawable.result_cate_90,R.drawable.result_cate_90,
								R.drawable.result_cate_90,R.drawable.result_cate_90,R.drawable.result_cate_90,R.drawable.result_cate_90,R.drawable.result_cate_90,R.drawable.result_cate_90,
								R.drawable.result_cate_09,-1,R.drawable.result_cate_09,R.drawable.result_cate_09,R.drawable.result_cate_09,
								R.drawable.result_cate_09,R.drawable.result_cate_10,R.drawable.result_cate_09,R.drawable.result_cate_09,R.drawable.result_cate_09,
								R.drawable.result_cate_09,R.drawable.result_cate_08};

	static String[]    m_ShindanMenuName={"本質を占う","恋愛を占う","仕事を占う","金運を占う","","",
		"女性のモテ度","男性のモテ度","2013下半期のあなた","2013年のあなた",
		"恋愛の相性","男女の友情","女同士の相性","男同士の相性","2014年のあなた",
		"2014年下半期のあなた","2015年のあなた","2016年のあなた","2016年下半期のあなた","",
		"","","","","","",
		"","2017年のあなた","あなたの結婚生活",
		"2017年下半期のあなた","2018年のあなた","2018年下半期のあなた","2019年のあなた","みんなの手相","2019年下半期のあなた","2020年のあなた",
		"2020年下半期のあなた","2021年のあなた","あなたの“３つの才能”"};
	static String[]    m_ShindanMenuName_en={"Personality","Romance","Work","Money","","","",
		                                "","","2013年のあなた","恋愛の相性","男女の友情","女同士の相性","男同士の相性","2014年のあなた",
		                                "2014年下半期のあなた","2015年のあなた","2016年のあなた","2016年下半期のあなた","",
		                                "","","","","","",
		                                "","2017年のあなた","",
		                                "2017年下半期のあなた","2018年のあなた","2018年下半期のあなた","2019年のあなた","みんなの手相","2019年下半期のあなた","2020年のあなた",
		                                "2020年下半期のあなた","2021年のあなた","あなたの“３つの才能”"};
	/**
	 * Base names of the text assets; every file-name getter indexes this with m_shindan_no, so
	 * that number must lie in 0 to 38.
	 */
	private static String[] m_txt_fileName = {"00_001","01_001","02_001","03_001","","","20_001", "20_002",
		"09_002","09_001",												       //2013下半期のあなた、2013年のあなた
		"10_001","10_002","10_003","10_004","09_003","09_004",
		"09_005","09_006","09_007", "90_001","90_002","90_003","90_004","90_005","90_006","90_007","90_008",
		"09_008","30_001","09_009"                                              , //2017年のあなた,あなたの結婚生活,2017年下半期のあなた
		"09_010","09_011","09_012","10_100"                                     , //2018年のあなた,2018年下半期のあなた,2019年のあなた,みんなの手相
		"09_013","09_014","09_015","09_016"                                     , //2019年下半期のあなた,2020年のあなた,2020年下半期のあなた,2021年のあなた
		"08_001"};																					 //あなたの“３つの才能”
	
	public int    m_px;
	public int    m_py;
	public int    m_w;
	public int    m_h;

	public int    m_shindan_no;
	public int    m_img_no;

	private boolean m_aisyou;			//<<相性占いか？
	private boolean m_tweet;			//<<ツイートがあるか？
	private boolean m_mail;
	public boolean m_save;				//<<保存するか
	public long   m_limit;				//<<解放時刻
	public int    m_cal_type;			//<<カレンダーID
	public String m_templatehtml_filename;//Html単独のテンプレート名
	public String m_basehtml_filename;	//Htmlのベースファイル名

	public int m_need_license;						//!< 必要なライセンスID
	Calendar cal;

	public MenuData ()
	{		
Lib.TRACE("MenuData()");
	}

	/**
	 * License constructor: m_limit -1 leaves the time lock unset and mail is on. Both file names
	 * are copied with new String, so a null argument throws NullPointerException.
	 */
	public MenuData (int px,int py,int w,int h,int shindan_no,int img_no,int need_license,
					 String templatehtml_filename,String basehtml_filename)
	{
		
		m_px=px;
		m_py=py;

		m_w=w;
		m_h=h;

		m_shindan_no=shindan_no;
		m_img_no=img_no;
		
		m_aisyou=false;
		m_tweet=false;
		m_mail=true;

		// -1 skips the table lookup, which would otherwise throw for a negative index and leaves
		// the affinity flag false.
		if(m_shindan_no!=-1)
			{
			if(m_aisyou_mode[m_shindan_no]==0)
				{
				m_aisyou=false;
				}else{
				m_aisyou=true;      //相性占い
				}					
			}

		m_save=true;
		m_limit=-1;
		m_cal_type=0;
		
		m_templatehtml_filename=new String(templatehtml_filename);
		m_basehtml_filename=new String(basehtml_filename);

		m_need_license = need_license;
	}

	/**
	 * Dated constructor: the entry unlocks at local midnight of the given day. Affinity, tweet and
	 * mail are all off, the template names stay null and m_need_license stays 0.
	 */
	public MenuData (
			int px
			,int py
			,int w
			,int h
			,int shindan_no
			,int cal_type
			,int img_no
			,boolean  save
			,int year //ミリ秒で保存
			,int month
			,int day)
	{
		m_px=px;
		m_py=py;

		m_w=w;
		m_h=h;

		m_shindan_no=shindan_no;
		m_img_no=img_no;
		
		m_cal_type=cal_type;
		
		m_aisyou=false;
		m_tweet=false;
		m_mail=false;

		m_save=save;
		cal=Calendar.getInstance();
		// clear() zeroes the milliseconds and every other field, so m_limit falls exactly on
		// midnight.
		cal.clear();
		// Calendar months are zero-based, so month-1 turns 7 into 6: (2019, 7, 1) gives 1 July
		// 2019 00:00:00 in the default time zone.
		cal.set(year,month-1,day,0,0,0);
		m_limit=cal.getTimeInMillis()-0;		
		Lib.Trace(year+"/"+month+"/"+day+" "+m_limit+" "+0);
	}

	public void SetPos(int x,int y)
	{
		m_px=x;				
		m_py=y;		
	}
	
	public boolean isSave()
	{
		return m_save;
	}
	
	public boolean isAisyouShindan()
	{
		return m_aisyou;
	}
	
	public int getShindanNo()
	{
		return m_shindan_no;
	}
	
	public int getShindanType()
	{
		return m_cal_type;
	}
	
	public String getShindanID()
	{
		// Plain base name with no locale or license suffix, e.g. "10_001" for number 10.
		return m_txt_fileName[m_shindan_no];
	}

	//■鑑定項目のファイル名を取得（jsonのみで判定）
	public String getShindanFilename(Context context, int purchaseID)
	{
		//JPでの処理
		if(Locale.JAPAN.equals(Locale.getDefault())) {
			// Only an exact ja_JP default locale reaches here, and the license is held once
			// purchaseID reaches m_need_license. Otherwise the trial name is offered only if
			// text/<name>_trial.json exists, and "" means nothing to load. E.g. need 2, purchase 1
			// and name 09_010 with that asset present gives "09_010_trial".
			if (m_need_license <= purchaseID) {
				return m_txt_fileName[m_shindan_no];
			} else 	if (isTrialCheck(context) == true) {
				return m_txt_fileName[m_shindan_no] + "_trial";
			} else {
				return "";
			}

		} else {
			//海外版処理
			if(purchaseID == 0){	//無料
				// Outside Japan a free purchaseID 0 always gets the trial name, even for entries
				// whose m_need_license is 0.
				return m_txt_fileName[m_shindan_no] + "_trial";
			} else	if (m_need_license <= purchaseID) {
				return m_txt_fileName[m_shindan_no];
			} else {
				return "";
			}
		}
	}
	
	//■鑑定項目のファイル名を取得
	public String getShindanItem(Context context, int purchaseID)
	{
		// Unlike getShindanFilename, no asset check is made, so an unlicensed Japanese user always
		// gets the _trial name. Outside Japan the license level is not compared; only purchaseID 0
		// versus non-zero picks "_trial_en" or "_en".
		if(Locale.JAPAN.equals(Locale.getDefault())){
			if(m_need_license<=purchaseID){
				return m_txt_fileName[m_shindan_no];
			}else{
				return m_txt_fileName[m_shindan_no]+"_trial";
			}
		}else{	//海外モード
			if(purchaseID == 0){	//無料
				return m_txt_fileName[m_shindan_no]+"_trial_en";
			}else{
				return m_txt_fileName[m_shindan_no]+"_en";
			}

		}
	}

	/**
	 * getTemplateName
	 * base.htmlのテンプレートファイル名を取得する
	 * 
	 * @param context
	 * @param purchaseID
	 * @return String テンプレート名
	 */
	public String getTemplateName(Context context, int purchaseID)
	{
		//JPでの処理
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			if(m_shindan_no==33){
				//みんなの手相はライセンスに関係なく専用テンプレートを使う
				return m_templatehtml_filename;
			}else 	if (m_need_license <= purchaseID) {
				// With purchaseID 0 this branch is reached only when m_need_license is 0 or below.
				// Free entries then share template_freemenu, while paid users get the entry's own
				// template.
				if (purchaseID == 0) {
					return "template_freemenu";
				} else {
					return m_templatehtml_filename;
				}
			} else {
				// Unlicensed users get the shared trial template only if the trial JSON checked by
				// isTrialCheck exists, and "" otherwise.
				if (isTrialCheck(context) == true) {
					return "template_trial";
				} else {
					return "";
				}
			}

		//海外版処理
		} else {
			// Outside Japan the license level is not checked; purchase 0 appends _lite to the
			// entry's own template name.
			if(purchaseID == 0){	//Lite
				return m_templatehtml_filename + "_lite";
			}else{
				return m_templatehtml_filename;
			}
		}
	}

	public String getBaseHTMLFileName(Context context, int purchaseID)
	{
		//JPでの処理
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			// Uses the same license and trial tests as getTemplateName, but suffixes the entry's
			// own base name with _trial or _lite instead of switching to shared templates. Number
			// 33 gets no special case here.
			if (m_need_license <= purchaseID) {
				return m_basehtml_filename;
			} else {
				if (isTrialCheck(context) == true) {
					return m_basehtml_filename + "_trial";
				} else {
					return "";
				}
			}

		//海外処理
		} else {
			if(purchaseID == 0){
				return m_basehtml_filename + "_lite";
			}else{
				return m_basehtml_filename;
			}
		}
	}

	/**
	 * Does not depend on locale: true when the purchase covers m_need_license, or when a trial
	 * JSON asset exists for this entry.
	 */
	boolean isLicence(Context context, int purchaseID)
	{
		if (m_need_license<=purchaseID){
			return true;
		}
		if (isTrialCheck(context) == true) {
			return true;
		}
		return false;
	}

	boolean isTrialCheck(Context context)
	{
		// Builds text/<base>_trial.json and asks Lib.getAssetsFile for it; any non-null result
		// counts as present.
		String filename = "text/" + m_txt_fileName[m_shindan_no] + "_trial.json";
		if (Lib.getAssetsFile(context, filename) != null) {
			return true;
		}

		return false;
	}

	public String getTweetFileName()
	{
		String Lang = (Locale.JAPAN.equals(Locale.getDefault())) ? "" : "_en";

		// E.g. number 0 gives "00_001t" in Japan and "00_001_ent" elsewhere; isTweet checks the
		// same name plus .json under text/.
		return m_txt_fileName[m_shindan_no] + Lang + "t";
	}

	//■ツイートの有無を判定
	public boolean isTweet(Context context)
	{
		String Lang = (Locale.JAPAN.equals(Locale.getDefault())) ? "" : "_en";
		String filename = "text/" + m_txt_fileName[m_shindan_no] + Lang + "t.json";
		Lib.TRACE(filename);
		if (Lib.getAssetsFile(context, filename) != null) {
			return true;
		}

		return false;
	}

	//■対象文書がJP仕様かどうかを判定する
	public boolean isJPText(Context context)
	{
		//JP仕様の場合、JPはtrue
		if(Locale.JAPAN.equals(Locale.getDefault())) {
			return true;

		//海外仕様の場合
		} else {
			// Only this branch can return false, and only when the English asset is found.
			String filename = "text/" + m_txt_fileName[m_shindan_no] + "_en.json";
Lib.TRACE(filename);
			if (Lib.getAssetsFile(context, filename) != null) {
				return false;	//文章はEN仕様
			}
		}
		return true;	//JPテキスト(EN版に存在しない時も対応)
	}

	public boolean isMail()
	{
		return m_mail;
	}

	public  boolean isUnlock(long now)
	{

	// Reads cal, which only the dated constructor sets.
	Lib.Trace(cal.get(Calendar.YEAR)+"/"+(cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.DATE));
		
		// now must be in epoch milliseconds like m_limit. Equality already unlocks, so an entry
		// dated 1 July unlocks at exactly local midnight.
		if(m_limit<=now)
			{				
Lib.TRACE("unlock MENUNO = "+m_shindan_no+" limit = "+m_limit+" "+now+" "+(now-m_limit)/1000);
			return true;
			}else{
Lib.TRACE("lock MENUNO = "+m_shindan_no+" limit = "+m_limit+" "+now+" "+(now-m_limit)/1000);
Lib.Trace("offset = "+(Calendar.getInstance().get( Calendar.ZONE_OFFSET ) + Calendar.getInstance().get( Calendar.DST_OFFSET ))/1000);
			return false;
			}
	}

	public  MenuButton Create(Context context,int base_x,int base_y,GestureDetector detector)
	{
		MenuButton btn = new MenuButton(context,detector);

		// m_img_no is used directly as a drawable resource ID.
		btn.setBackgroundResource(m_img_no);
		btn.setFocusable(true);
		// Width, height and offsets are scaled by Lib.GetScaleVal, but base_x and base_y are added
		// unscaled, so callers must pass them in screen pixels.
		btn.setLayoutParams(new AbsoluteLayout.LayoutParams(
				  Lib.GetScaleVal(m_w)
				,Lib.GetScaleVal(m_h)
				,base_x+Lib.GetScaleVal(m_px)
				,base_y+Lib.GetScaleVal(m_py)));

		return btn;
	}

}
