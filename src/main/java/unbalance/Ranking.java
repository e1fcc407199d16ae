/*
 * Shows a ten-place score ranking read from the SQLite table shindan_12, and keeps that table's
 * scores, ranks and movement flags up to date. On creation the activity does three things in
 * order. It rescores and reranks the rows with ranking_update, finds the entry saved within the
 * last day with get_new_filename, and then setUpUI builds one row view per entry through
 * GetRankingView, padding the list to ten with placeholders. Building the top rows also fills
 * m_str_rank, which tweet and tweet_ later put into the share text. The static helpers insert,
 * rename, look up, log and trim rows, each opening a connection from RankingDBHelper and closing
 * it when done.
 */
package unbalance;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Vector;

import jp.co.unbalance.tesou.R;

public class Ranking extends TesouActivity implements View.OnClickListener {
	/**
	 * Design height of the ranking window before scaling; the scroll area below the 66-unit header
	 * is DISP_MENU_HEIGHT - 64, i.e. 372 units high.
	 */
	static final int DISP_MENU_HEIGHT = 436;
	public Ranking self;
	
	ScrollView m_ScrollView;
	
	UIView m_scroll_view = null;
	
	String new_filename = null;

	UIImageView m_img_view_cover = null;
	
	UIButton m_btn = null;
	
	int m_Save_License = -1;
	
	/**
	 * Next free slot in m_str_rank; setUpUI resets it to 0 and each top-three row built by
	 * GetRankingView advances it by one.
	 */
	public int ranking_table_no = 0;

	/**
	 * Share-text lines for rows ranked 1 to 3, in display order; tweet and tweet_ read only slots
	 * 0 to 2, so those slots are filled only once setUpUI has run.
	 */
	public String m_str_rank[] = new String[10];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		
		
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // An analytics SELECT_CONTENT event is logged each time the activity is created.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "6_share");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ranking");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Order matters: ranking_update rewrites score, rank and flag before the list is read, and
        // new_filename must be set before setUpUI so the newest entry can be marked.
        ranking_update(this);
        new_filename = get_new_filename(this);	// 1日以内に保存されたファイル名を取得

		// The scroll content view must exist before setUpUI, which wraps it in m_ScrollView and
		// stacks the row views into it.
		m_scroll_view = new UIView(this);
        setUpUI();
				
		self.setContentView(self.view);
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Builds the fixed window art, then one row per stored entry in score order, then the share
	 * controls; the row loop also feeds m_str_rank through GetRankingView.
	 */
	public void setUpUI(){
		// Reset so that a rebuild writes share lines from slot 0 again.
		ranking_table_no=0;
		{
			UIImageView img_view = new UIImageView(this ,R.drawable.ranking_window);
			img_view.frame( CGRectMake(m_cx + GetScaleVal(0),m_cy + GetScaleVal(0),GetScaleVal(320), GetScaleVal(DISP_MENU_HEIGHT)) );
			self.view.addSubView(img_view);
		}	
		{
			UIImageView img_view = new UIImageView(this ,R.drawable.ranking_sub);
			img_view.frame( CGRectMake(m_cx + GetScaleVal(30),m_cy + GetScaleVal(29),GetScaleVal(259), GetScaleVal(37)) );
			self.view.addSubView(img_view);
		}
		{
			UIButton btn = Lib.CreateButton(this ,R.drawable.btn_window_close,R.drawable.btn_window_close_on,R.drawable.btn_window_close);
			btn.frame(m_cx + GetScaleVal(270),m_cy + GetScaleVal(-1), GetScaleVal(50), GetScaleVal(50));
			self.view.addSubView(btn);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
		
		m_ScrollView = new ScrollView(this);
		
		// The scroll area sits 66 units below the window top and is 372 units high, so rows scroll
		// under the fixed header.
		m_ScrollView.setLayoutParams(new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 320),Lib.GetScaleVal( DISP_MENU_HEIGHT - 64),(int)m_cx+Lib.GetScaleVal(0),(int)m_cy+Lib.GetScaleVal( 66)));
		m_ScrollView.addView(m_scroll_view);
		self.view.addSubView(m_ScrollView);
		
		// データベースヘルパーオブジェクトを作成
		SQLiteDatabase db = RankingDBHelper.getdb( this );
		try {
			// Columns are read by position: 0 filename, 1 name, 2 score, 3 memo, 5 flag, 6 rank;
			// column 4 holds the save time. Ties on score put the most recently saved row first,
			// and only the ten best rows are read.
			String sql = "SELECT * FROM " + "shindan_12" + " order by score desc, savetime desc " + "LIMIT " + "10" + ""; 
			Cursor c = db.rawQuery( sql , null);
			int cnt = 0;
			int no = 0;
			int offset_y = 0;
			while ( c.moveToNext() ) {
				// データ項目を取得
				String filename = c.getString(0);
				String name = c.getString(1);
				int score = c.getInt(2);
				String memo = c.getString(3);
				int flag = c.getInt(5);
				int rank = c.getInt(6);
				UIView uv;
				// A row whose filename equals the entry saved within the last day is drawn with
				// new_on = 1, which swaps its movement icon for the new marker; every other row
				// passes 0. no counts rows from 1, so no-1 is the zero-based position.
				if(new_filename != null){
					if(new_filename.compareTo( filename ) == 0){
						no++;
						uv = GetRankingView( rank , name , offset_y , flag ,1 , score,no-1);
						m_scroll_view.addSubView(uv);
						// Rows are stacked: each view's height (40 units for ranks 1 to 3, 23
						// below) moves the next one down.
						offset_y += uv.getFrameHeight();
					}else{
						no++;
						uv = GetRankingView( rank , name , offset_y , flag ,0 , score,no-1);
						m_scroll_view.addSubView(uv);
						offset_y += uv.getFrameHeight();
					}
				}else{
					no++;
					uv = GetRankingView( rank , name , offset_y , flag ,0 , score,no-1);
					m_scroll_view.addSubView(uv);
					offset_y += uv.getFrameHeight();
				}
				cnt++;
			}
			c.close();
			
			// 10位に満たない分は空欄で埋める
			for(int i = cnt ;i < 10;i++){
				no++;
				UIView uv;
				uv = GetRankingView( i+1 , "？？？" , offset_y , -1 , 0 , -1 ,no-1);				
				if(uv != null){
					m_scroll_view.addSubView(uv);
					offset_y += uv.getFrameHeight();
				}
			}
			
			// With an empty table, a hint image is laid over the ten placeholder rows inside the
			// scroll content.
			if(cnt == 0){
				UIImageView img_view = new UIImageView(this ,R.drawable.ranking_nodata_hint);
				img_view.frame( 0+GetScaleVal(34) ,0+GetScaleVal(112), GetScaleVal(252), GetScaleVal(42) );
				m_scroll_view.addSubView(img_view);
			}
		}finally{
			// The connection is closed even when building a row throws.
			db.close();
		}
		{
			UIButton btn = Lib.CreateButton(this ,R.drawable.ranking_share_btn,R.drawable.ranking_share_btn_on,R.drawable.ranking_share_btn);
			btn.frame(m_cx + GetScaleVal(151),m_cy + GetScaleVal(372), GetScaleVal(128), GetScaleVal(32));
			self.view.addSubView(btn);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					tweet();
				}
			});
		}
		{
			UIImageView img_view = new UIImageView(this , R.drawable.ranking_share_hint);
			img_view.frame( m_cx + GetScaleVal( 41),m_cy + GetScaleVal( 371), GetScaleVal(115), GetScaleVal(34));
			self.view.addSubView(img_view);
		}
		
	}
	
	/**
	 * Builds one row view at vertical offset y. rank selects the grade image and flag the movement
	 * icon; rows ranked 1 to 3 get the taller 40-unit layout and contribute a share line.
	 */
	public UIView GetRankingView(int rank,String name,int y,int flag,int new_on,int score,int no){
		final int[] move = {R.drawable.ranking_move_new,R.drawable.ranking_move_down,
								R.drawable.ranking_move_stay,R.drawable.ranking_move_up};

		final int[] name_img = {R.drawable.ranking_name_1st,R.drawable.ranking_name_2nd,
								R.drawable.ranking_name_3rd,R.drawable.ranking_name_under};
		final int[] grade = {R.drawable.ranking_grade_1st,R.drawable.ranking_grade_2nd,
								R.drawable.ranking_grade_3rd,R.drawable.ranking_grade_4th,
								R.drawable.ranking_grade_5th,R.drawable.ranking_grade_6th,
								R.drawable.ranking_grade_7th,R.drawable.ranking_grade_8th,
								R.drawable.ranking_grade_9th,R.drawable.ranking_grade_10th};
    	// grade[] has ten entries, so rank must be 1 to 10. A row that ranking_update has not ranked
    	// yet (rank -1) takes its place in the list.
    	if(rank < 1) rank = no + 1;
    	UIImageView grade_view = new UIImageView(this,grade[ rank -1 ]);
    	UIImageView move_view = null;
    	// flag indexes move[] as ranking_update sets it: 0 new, 1 down, 2 stay, 3 up. new_on
    	// overrides it with the new icon. Flag -1 leaves move_view null, which is why both layouts
    	// add it only when flag != -1.
    	if(flag != -1){
    		if(new_on != 0){
    			move_view = new UIImageView(this,move[ 0 ]);
    		}else{
    			move_view = new UIImageView(this,move[ flag ]);
    		}
    	}
    	UIImageView name_view;
    	UIImageView saiten_view;
    	// Ranks 1 to 3 use per-place name art from name_img, while every lower rank shares
    	// name_img[3]. Tied rows can share a rank, so more than three rows can take this branch.
    	if(rank <=3){
        	UIImageView iv = new UIImageView(this,R.drawable.ranking_point_top);	// 3位までの得点表示
        	name_view = new UIImageView(this,name_img[rank-1]);	// 名前表示
        	saiten_view = new UIImageView(this,R.drawable.ranking_san);
        	grade_view.frame(CGRectMake(GetScaleVal(0), GetScaleVal(0), GetScaleVal(35), GetScaleVal(40)));
        	iv.frame(CGRectMake(GetScaleVal(64), GetScaleVal(0), GetScaleVal(32), GetScaleVal(40)));
        	
        	name_view.frame(CGRectMake(GetScaleVal(54), GetScaleVal(0), GetScaleVal(148), GetScaleVal(40)));
        	saiten_view.frame(CGRectMake(GetScaleVal(202), GetScaleVal(13), GetScaleVal(23), GetScaleVal(14)));
        	
        	UIView v2 = new UIView(this);
        	v2.frame(CGRectMake(GetScaleVal(39), y, GetScaleVal(225), GetScaleVal(40)));
        	v2.addSubView(grade_view);
        	if(flag != -1) {
                move_view.frame(CGRectMake(GetScaleVal(35), GetScaleVal(14), GetScaleVal(19), GetScaleVal(12)));
                v2.addSubView(move_view);
            }
        	v2.addSubView(name_view);
        	v2.addSubView(saiten_view);
        	
        	UILabel m_res = new UILabel(this);
        	m_res.frame(CGRectMake(GetScaleVal(95), GetScaleVal(0), GetScaleVal(92), GetScaleVal(40)));
        	m_res.setTextAlignment( Gravity.LEFT | Gravity.CENTER_VERTICAL );
        	m_res.setText( name );
        	m_res.setFontSize(16);
        	m_res.setTextColor( Color.BLACK );
        	v2.addSubView(m_res);
        	
        	v2.addSubView(iv);
        	
        	// The score text is a child of the badge image, so its frame is relative to the badge;
        	// a score of -1 marks a placeholder and shows "??".
        	UILabel m_txt = new UILabel(this);
        	m_txt.frame(CGRectMake(GetScaleVal(0), GetScaleVal(0), GetScaleVal(32), GetScaleVal(40)));
        	if(score == -1)m_txt.setText( "??" );
        	else m_txt.setText( "" + score );
    		m_txt.setTextAlignment( Gravity.CENTER );
    		m_txt.setTextColor( Color.WHITE );
    		m_txt.setFontSize(16);
    		iv.addSubView(m_txt);
    		// Tag -1 makes onClick ignore the row. Otherwise the tag is the zero-based list
    		// position, the same index get_rank_filename uses for this sort order.
    		if (flag == -1) {
                v2.tag = -1;
            } else {
                v2.tag = no;
            }
    		// 共有用の上位3件の文字列
    		if(score == -1) {
                // Placeholder rows put dashes in place of the score and name; other rows combine
                // rank, score and name into one line.
                m_str_rank[ranking_table_no] = String.format("%d位　%s点　%sさん", rank,"--" ,"---");
            } else {
                m_str_rank[ranking_table_no] = String.format("%d位　%d点　%sさん", rank, score, name);
            }
    		// Advanced only for top-three rows, so slots fill in display order.
    		ranking_table_no++;
    		v2.setOnClickListener(this);
        	return v2;
    	}else{
    		name_view = new UIImageView(this,name_img[3]);	// 名前表示
        	UIImageView iv = new UIImageView(this,R.drawable.ranking_point_under);	// 得点表示
    		UIView v = new UIView(this);
    		
    		// Lower rows are 23 units high, so three top rows plus seven lower ones take 3*40 +
    		// 7*23 = 281 units of the 372-unit scroll area.
    		v.frame(GetScaleVal(39), y, GetScaleVal(225), GetScaleVal(23));
    		grade_view.frame(CGRectMake(GetScaleVal(0), 0, GetScaleVal(35), GetScaleVal(23)));
        	iv.frame(CGRectMake(GetScaleVal(64), GetScaleVal(0), GetScaleVal(32), GetScaleVal(23)));
        	
        	name_view.frame(CGRectMake(GetScaleVal(54), GetScaleVal(0), GetScaleVal(148), GetScaleVal(23)));
        	saiten_view = new UIImageView(this,R.drawable.ranking_san);
        	saiten_view.frame(CGRectMake(GetScaleVal(202), GetScaleVal(4), GetScaleVal(23), GetScaleVal(14)));
        	
        	v.addSubView(grade_view);
        	if(flag != -1){
                move_view.frame(CGRectMake(GetScaleVal(35), GetScaleVal(5), GetScaleVal(19), GetScaleVal(12)));
                v.addSubView(move_view);
            }
    		v.addSubView(name_view);
    		v.addSubView(saiten_view);
    		UILabel m_res = new UILabel(this);
        	m_res.frame(CGRectMake(GetScaleVal(95), GetScaleVal(0), GetScaleVal(92), GetScaleVal(24)));
        	m_res.setTextAlignment( Gravity.LEFT | Gravity.CENTER_VERTICAL );
        	m_res.setText( name );
        	m_res.setFontSize(15);
        	
        	m_res.setTextColor( Color.BLACK );
        	v.addSubView(m_res);
        	v.addSubView(iv);
        	
        	UILabel m_txt = new UILabel(this);
        	m_txt.frame(CGRectMake(GetScaleVal(0), GetScaleVal(0), GetScaleVal(32), GetScaleVal(23)));
        	m_txt.setTextAlignment( Gravity.CENTER );
        	if(score == -1)m_txt.setText( "??" );
        	else m_txt.setText( "" + score );
    		m_txt.setTextColor( Color.WHITE );
    		m_txt.setFontSize(13);
    		iv.addSubView(m_txt);
        	
    		if (flag == -1) {
                v.tag = -1;
            } else {
                v.tag = no;
            }
    		v.setOnClickListener(this);
    		return v;
	    }
	}
	
	@Override
	public void onClick(View v) {
		// Every row view gets this activity as its listener, so v is a UIView built by
		// GetRankingView.
		UIView vv = (UIView)v;
		// Placeholder rows and rows whose stored flag is -1 carry tag -1 and do nothing.
		if(vv.tag == -1)return;
		gotoResult(vv.tag);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity; returning false reports the key as not handled.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
		}
		return false;
	}

	public void gotoResult(int no) {
	}
	public void gotoMenu() {
	}

	public void gotoLanding() {
	}
	public void gotoInApp() {
	}

	/**
	 * Builds the same ranking text as tweet from m_str_rank slots 0 to 2 and the current share
	 * data's game ID, and hands it to any app that accepts a plain-text ACTION_SEND.
	 */
	public void tweet_(){
		String str = "「ザ・手相」で相性占おう！\n";
		str += "私の #手相コード "+"【" +  m_app.m_current_share_handtes_data.getGameID() + "】"+"アプリ内で入力して占ってね！\n";
		str += "#みんなとの相性 #ザ・手相 #写真で手相占い\n\n";
		str += "▼相性鑑定はこちら\n";
		str += "https://share.example/sns/?app=tesousns&ID="+ m_app.m_current_share_handtes_data.getGameID();
		String share_str = String.format("■手相で相性ランキング■\n%s\n%s\n%s\n\nあなたは何点？私の　#手相コード　【%s】アプリ内で入力して占ってね！\n\n▼相性鑑定はこちら\n%s%s\n\n#みんなとの相性　#ザ・手相",
				m_str_rank[0],
				m_str_rank[1],
				m_str_rank[2],
				m_app.m_current_share_handtes_data.getGameID(),
				"https://share.example/sns/?app=tesousns&ID=",m_app.m_current_share_handtes_data.getGameID());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, share_str);
		intent.setType("text/plain");
		startActivity(intent);
	}
	
	/**
	 * Posts the ranking text straight to the Twitter app when Lib.InstalledApp finds it; otherwise
	 * it shows a one-button dialog with the TweetApp string. Slots 0 to 2 of m_str_rank must
	 * already be filled by setUpUI.
	 */
	public void tweet() {
		if(Lib.InstalledApp(this,"com.twitter.android") == true){
			String str;
			str= String.format("■手相で相性ランキング■\n%s\n%s\n%s\n\nあなたは何点？私の　#手相コード　【%s】アプリ内で入力して占ってね！\n\n▼相性鑑定はこちら\n%s%s\n\n#みんなとの相性　#ザ・手相",
					m_str_rank[0],
							m_str_rank[1],
							m_str_rank[2],
							m_app.m_current_share_handtes_data.getGameID(),
					"https://share.example/sns/?app=tesousns&ID=",m_app.m_current_share_handtes_data.getGameID());
	    	Intent intent = new Intent();
	    	intent.setAction(Intent.ACTION_SEND);
			// setPackage sends the share to that one app instead of offering a chooser.
			intent.setPackage("com.twitter.android");
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, str);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    	startActivity(intent);
		}else{
			AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(this);
			alertDialogBuilder1.setMessage( getResources().getString(R.string.TweetApp) );
			alertDialogBuilder1.setNeutralButton( R.string.OK ,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
			});
			AlertDialog alertDialog1 = alertDialogBuilder1.create();
			alertDialog1.show();
		}
	}
	
    /**
     * Adds or replaces an entry with savetime set to now and both flag and rank set to -1. The -1
     * rank makes the next ranking_update recompute the order even if no score changed. Errors are
     * logged, not thrown.
     */
    public static void set_ranking_db( Context context , String filename , String name , int score , String memo ){
		// データベースヘルパーオブジェクトを作成
		SQLiteDatabase db = RankingDBHelper.getdb( context );
		Lib.TRACE("INSERT filename = " + filename + " " + name + " " + score + " " + memo);			
		String sql = "INSERT OR REPLACE INTO " + "shindan_12" + 	" " +
				"VALUES(?, ?, ?, ?, datetime('now'), ?, ?);";
		Lib.TRACE("sql = " + sql);			
		try {
            db.execSQL( sql, new Object[]{filename,name,score,memo,-1,-1} );
		}catch(Exception e){
			Lib.TRACE(e.toString());
		}finally{
			db.close();
		}
	}
    
    /**
     * Changes only the display name of rows with this filename; score, rank and flag stay as they
     * are.
     */
    public static void rename_ranking_db( Context context , String filename , String name ){
		// データベースヘルパーオブジェクトを作成
		SQLiteDatabase db = RankingDBHelper.getdb( context );
		Lib.TRACE("UPDATE filename = " + filename + " " + name);			
		ContentValues values = new ContentValues();
		values.put( "name", name );
		long ret = db.update("shindan_12", values, "filename = ?", new String[]{filename});
		if(ret == -1){
			Lib.TRACE("UPDATE ERR");
		}
		db.close();
	}
    
    // 最後に保存されたデータが1日以内ならそのファイル名を返す
    public static String get_new_filename( Context context ){
		// データベースヘルパーオブジェクトを作成
		SQLiteDatabase db = RankingDBHelper.getdb( context );
		// The third column is savetime plus one day as Unix seconds, so it can be compared with
		// the current clock in seconds.
		String columns[] = {"filename ", "savetime","strftime('%s', savetime, '+1 days')"}; 
		String sa = "savetime desc";
	
		try {
			Cursor cursor = db.query("shindan_12", columns, null, null, null, null, sa);
			String filename = null;
			// Only the most recently saved row is checked. Example: if it was saved at second
			// 1000, sec is 87400, so the filename is returned until the clock passes 87400. An
			// empty table gives null.
			if (cursor.moveToNext()) {
				filename = cursor.getString(0);
				String stime = cursor.getString(1);
				long sec = cursor.getLong(2);
				long cur_sec = System.currentTimeMillis() / 1000;
				if(cur_sec <= sec){
					cursor.close();
					return filename;
				}
			}
			cursor.close();
			return null;
		} finally {
			db.close();
		}
	}

    /**
     * Returns the filename at zero-based position rank in score order, newest first on ties, or
     * null when the table has fewer than rank + 1 rows; rank 0 is the top entry.
     */
    public static String get_rank_filename( Context context , int rank ){
		// データベースヘルパーオブジェクトを作成
		SQLiteDatabase db = RankingDBHelper.getdb( context );
		String ret_str = null;
		int no=0;
		String sql = "SELECT filename, name FROM shindan_12 order by score desc, savetime desc;"; 
		Lib.TRACE("sql = "  + sql);
		try {
			Cursor c = db.rawQuery( sql , null);
			while ( c.moveToNext() ) {
				if(no == rank){
					ret_str = c.getString(0);
					String str = "filename = " + ret_str + " name = " + c.getString(1);
					Lib.TRACE(str);
					break;
				}
				no++;
			}
			c.close();
		} finally {
			db.close();
		}
		return ret_str;
	}
    
    /**
     * Rescores every entry from its memo for the user's own palm type. Only when a score changed
     * or a row is still unranked (rank -1) does it recompute the rank and movement flag of every
     * row.
     */
    public static void ranking_update(Context context) {
    	ShindanText_10_100 m_shindan_text = new ShindanText_10_100( context, "10_100" );
    	// Without saved hand data, or when the palm JSON fails to load, the method returns without
    	// touching the table.
    	HandTesData hdata = HandTesData.LoadData(context.getFilesDir() + "/mytesou.hand");
		if(hdata == null){
			return;
		}
		
		String tesou_kind;
		// GetKikite() == 1 takes the palm type from the left hand's data; any other value takes it
		// from the right hand's.
		if( hdata.GetKikite() == 1 ){
			TesData m_left_tes_data;
			try {
				m_left_tes_data = TesData.LoadTesouTesDataFromJSON(hdata.getLeftTesouJSON(), false);
			} catch (Exception ex) {
				m_left_tes_data = null;
				ex.printStackTrace();
			}
			if(m_left_tes_data == null){
				return;
			}
			tesou_kind = m_left_tes_data.m_TesouType;
		}else{
			TesData m_right_tes_data;
			try {
				m_right_tes_data = TesData.LoadTesouTesDataFromJSON(hdata.getRightTesouJSON(), true);
			} catch (Exception ex) {
				m_right_tes_data = null;
				ex.printStackTrace();
			}
			if(m_right_tes_data == null){
				return;
			}
			tesou_kind = m_right_tes_data.m_TesouType;
		}

		// データベースヘルパーオブジェクトを作成
		SQLiteDatabase db = RankingDBHelper.getdb( context );
		String sql = "SELECT * FROM shindan_12 order by score desc, savetime desc;"; 
		Lib.TRACE("sql = "  + sql);
		boolean up_on = false;
		try {
			Cursor c = db.rawQuery( sql , null);
			int cnt = 0;
			while ( c.moveToNext() ) {
				// データ項目を取得
				String filename = c.getString(0);
				String name = c.getString(1);
				int score = c.getInt(2);
				String memo = c.getString(3);
				int flag = c.getInt(5);
				int rank = c.getInt(6);
				Lib.TRACE("filename = " + filename + " name  = " + name + " score = " + score + " flag = " + flag + " rank = " + rank);
				// A memo whose score text does not parse throws NumberFormatException, which the
				// outer catch logs, stopping the update at that row and leaving later rows
				// unchanged.
				int new_score = Integer.parseInt(m_shindan_text.getScoreText(memo, tesou_kind, 0));
				if(score != new_score || rank == -1){
					ContentValues values = new ContentValues();
					values.put( "score", new_score );
					long ret = db.update("shindan_12", values, "filename = ?", new String[]{filename});
					if(ret == -1){
						Lib.TRACE("ranking_update UPDATE ERR");
					}
					up_on = true;
				}
			}
			c.close();
			if(up_on == false){
				return;
			}
			// The second pass reads rows in the new score order: cnt is the position counting from
			// 1, and temp_rank is the rank written back. Rows with equal scores keep the rank of
			// the first row in their group. Example: scores 90, 80, 80, 70 give ranks 1, 2, 2, 4.
			int before_score = 999;	//一位からなので最大値で指定
			sql = "SELECT * FROM shindan_12 order by score desc, savetime desc;"; 
			cnt = 0;
			int temp_rank = 0;
			int temp_new_flag = 0;
			c = db.rawQuery( sql , null);
			while ( c.moveToNext() ) {
				// データ項目を取得
				String filename = c.getString(0);
				int score = c.getInt(2);
				int flag = c.getInt(5);
				int rank = c.getInt(6);
				// A lower score opens a new rank equal to the position. The flag compares the
				// stored old rank with it: an old rank smaller than the new one means the row
				// moved down (1), larger means up (3), equal means it stayed (2). A row whose
				// stored flag is -1 gets 2.
				if(before_score > score){	//同順位確認。なければ今の順位のまま
					before_score = score;
					if(flag != -1){
						cnt++;
						if(cnt == 0){
							temp_rank = cnt;
							temp_new_flag= 0;		// 新規
						}else if(rank != cnt){
							if(rank < cnt){
								temp_rank = cnt;
								temp_new_flag= 1;	// 順位下降
							}else if(rank > cnt){
								temp_rank = cnt;
								temp_new_flag= 3;	// 順位上昇
							}else{
								temp_rank = cnt;
							}
						}else{
							temp_rank = cnt;
							temp_new_flag= 2;		// 据え置き
						}
					}else{
						cnt++;
						temp_rank = cnt;
						temp_new_flag= 2;		// 据え置き
					}

				}else if(before_score == score){
					cnt++;
			    	if(flag == -1){
						temp_new_flag= 2;		// 据え置き
			    	}else{
						if(temp_rank != 0){
						    if(rank == temp_rank){
								temp_new_flag= 2;		// 据え置き
							}else if(rank < temp_rank){
								temp_new_flag= 1;	// 順位下降
							}else if(rank > temp_rank){
								temp_new_flag= 3;	// 順位上昇
							}						
						}else{
							temp_rank = 0;
					    	temp_new_flag= 0;// 新規
						}
			    	}

		    	}
				ContentValues values = new ContentValues();
				values.put( "flag", temp_new_flag );
				values.put( "rank", temp_rank );
				// Both rank and flag are written for every row the cursor returns.
				long ret = db.update("shindan_12", values, "filename = ?", new String[]{filename});
				if(ret == -1){
					Lib.TRACE("ranking_update 2 UPDATE ERR");
				}
			}
			c.close();
		} catch(Exception e){
			Lib.TRACE(e.toString());
		}finally{
			db.close();
		}
	}
    
    /**
     * Writes every row to the trace log in ranking order; nothing is changed.
     */
    public static void ranking_list(Context context){
		// データベースヘルパーオブジェクトを作成
		SQLiteDatabase db = RankingDBHelper.getdb( context );
		Lib.TRACE("ranking_list");	
		String sql = "SELECT * FROM shindan_12 order by score desc, savetime desc;"; 
		try {
			Cursor c = db.rawQuery( sql , null);
		    while ( c.moveToNext() ) {
				// データ項目を取得
				String filename = c.getString(0);
				String name = c.getString(1);
				int score = c.getInt(2);
				String memo = c.getString(3);
				int flag = c.getInt(5);
				int rank = c.getInt(6);
				Lib.TRACE("filename = " + filename + " name  = " + name + " score = " + score + " flag = " + flag + " rank = " + rank);
			}
		} catch(Exception e){
			Lib.TRACE(e.toString());
		}finally{
			db.close();
		}
	}
    

    /**
     * Keeps the ten best entries in ranking order and deletes the rest. Filenames from the 11th
     * row on are collected first; then the first connection is closed and a second one deletes
     * them one by one.
     */
    public static void ranking_clear(Context context){
    	Lib.TRACE("ranking_clear");	
    	// データベースヘルパーオブジェクトを作成
		SQLiteDatabase db = RankingDBHelper.getdb( context );
		
		Vector<String> v = new Vector<String>();
		int cnt = 0;
		try {
			String sql = "SELECT * FROM shindan_12 order by score desc, savetime desc;"; 
			Cursor c = db.rawQuery( sql , null);
			while ( c.moveToNext() ) {
				// データ項目を取得
				String filename = c.getString(0);
				String name = c.getString(1);
				int score = c.getInt(2);
				String memo = c.getString(3);
				int flag = c.getInt(5);
				int rank = c.getInt(6);
				Lib.TRACE("filename = " + filename + " name  = " + name + " score = " + score + " flag = " + flag + " rank = " + rank);
				cnt++;				
				// cnt counts rows from 1, so rows 1 to 10 are skipped and only the remainder is
				// queued.
				if(cnt <= 10)continue;
				v.add(filename);
			}
		} catch(Exception e){
			Lib.TRACE(e.toString());
		}finally{
			db.close();
		}
		
		SQLiteDatabase db2 = RankingDBHelper.getdb( context );
		for(int i = 0;i < v.size();i++){
			try {
				String sql2 = "DELETE FROM shindan_12 WHERE filename = ?;"; 
				Lib.TRACE("sql2 = "  + sql2);
				// rawQuery runs its statement only when the cursor is moved, so moveToFirst is
				// what executes the DELETE. Each failure is logged and the loop goes on.
				Cursor c2 = db2.rawQuery( sql2 , new String[]{v.get(i)});
				c2.moveToFirst();
			} catch(Exception e){
				Lib.TRACE(e.toString());			
			}
		}
		db2.close();
	}
}
