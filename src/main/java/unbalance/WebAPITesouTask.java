/*
 * Runs one HTTP request off the UI thread and hands the response body, as a string, and the HTTP
 * status code to a Callback on the UI thread. The constructor fixes the method (GET, POST or PUT),
 * the URL and the callback, and execute passes the request body as its first argument. When the
 * task is built with an Activity, onPreExecute shows a progress dialog and doInBackground waits
 * half a second before connecting. onPostExecute or onCancelled dismisses that dialog before
 * calling the callback. On cancel the callback gets a null body and RESULT_CANCEL in place of the
 * response code.
 */
package unbalance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

//
// AsyncTasl非同期処理
//
public class WebAPITesouTask extends AsyncTask<String, Void, String > {
	// デバッグ用
	static void TRACE( String format, Object... args ) { Lib.TRACE(String.format( format, args )); }
	static void STACK( Exception e ) { e.printStackTrace(); }
	
	// ステータス情報
	final static int RESULT_ERROR = -1;
    /**
     * m_ErrCode starts as RESULT_CANCEL and becomes RESULT_OK only once a response code has been
     * read.
     */
    final static int RESULT_OK = 0;
    final static int RESULT_CANCEL = -2;
    
    // 送信タイプ
    static final int SEND_TYPE_GET = 0;
    /**
     * The send type selects the request method in doInBackground; any other value sets no method,
     * so the connection keeps its default GET and writes no body.
     */
    static final int SEND_TYPE_POST = 1;
    static final int SEND_TYPE_PUT = 2;
    
    // サイズ
    static final int MAX_SIZE = 1024*1024;
    
	private Callback m_cb;
	private int     m_size;
	private int     m_total;
	/**
	 * Stays RESULT_CANCEL if the request throws before the response code is read.
	 */
	private int     m_ErrCode;
	private int     m_type;
	private String  m_url;
	/**
	 * Remains -1 until getResponseCode succeeds, and is passed to the callback even when the body
	 * is null.
	 */
	private int 	m_resCode; 
	/**
	 * When null, neither the progress dialog nor the half-second wait happens.
	 */
	private Activity m_Activity = null;
	
	//プログレスダイアログ
	public ProgressDialog m_ProgressDialog = null;
	
	//コンストラクタ
	public WebAPITesouTask( int type, String url, Callback cb ){
		m_cb = cb;
		m_ErrCode = RESULT_CANCEL;
		m_type = type;
		m_url = url;
		m_resCode = -1;
	}
	public WebAPITesouTask( Activity activity, int type, String url, Callback cb ){
		m_cb = cb;
		m_ErrCode = RESULT_CANCEL;
		m_type = type;
		m_url = url;
		m_resCode = -1;
		m_Activity = activity;
	}
	
	//コールバック
	interface Callback {
		/**
		 * Runs on the UI thread with the task itself, the body text or null, and the HTTP status,
		 * -1 if none was read, or RESULT_CANCEL on cancel.
		 */
		void onFinished( WebAPITesouTask result, String json, int resCode );
	}
	
	//コンテンツを変換
	public String convertToString( InputStream in )throws IOException {

	   // Reads the whole stream as UTF-8, line by line; readLine drops line breaks, so a
	   // multi-line body comes back joined on one line.
	   StringBuffer sb = new StringBuffer();
		
	   TRACE("通過"); 
	   BufferedReader br = new BufferedReader( new InputStreamReader( in, "UTF-8" ) );
	   for( String line = br.readLine(); line != null; line = br.readLine() )
	   {
		 sb.append( line );
	   }  
		 
	   // A failure while closing is only traced, and the text read so far is still returned.
	   try {
			   in.close();
	   } catch (Exception e){	TRACE("通過2");TRACE(">%s<",e.getMessage());e.printStackTrace();}
			
	   return sb.toString();
	}
	
	//nAsyncTask開始
	@Override
	protected void onPreExecute() {
		// プログレスダイアログ表示
		if( m_Activity != null ){
			// Not cancelable, so the back key cannot dismiss it; only onPostExecute or onCancelled
			// removes it.
			m_ProgressDialog = new ProgressDialog(m_Activity);
			m_ProgressDialog.setMessage( "通信中..." );
			m_ProgressDialog.setCancelable( false );
			m_ProgressDialog.show();			
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// The task must be executed with at least one argument. params[0] is the request body for POST
		// and PUT and is only traced for GET.
		TRACE("doInBackground = " + params[0] );
		
		// 最低0.50秒待つ
		if( m_Activity != null){
			// Keeps the dialog visible for at least half a second; an interrupt is only printed
			// and the request goes ahead.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		//URL
		URL url;
		StringBuilder sb = new StringBuilder();

		//変数初期化
		String sJson = null;
		HttpURLConnection con = null;
		
		// サイズ
		m_total = 0;
		
		//urlインスタンス作成
		try{
			// A malformed URL returns null before any connection, so the callback gets a null body
			// with resCode -1.
			url = new URL( m_url );
		} catch ( Exception ex ) {
			STACK( ex );
			return null;
		}
		
		try{
			//データ取得
			con = (HttpURLConnection) url.openConnection();
			
			// 送信方法をセットする
			switch( m_type ) {
				case SEND_TYPE_POST:
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					con.setDoOutput(true);
					break;
				case SEND_TYPE_PUT:
					con.setRequestMethod("PUT");
					con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					con.setDoOutput(true);
					break;
				case SEND_TYPE_GET:
					con.setRequestMethod("GET");
					break;
			}

		    con.setUseCaches(false);
		    // Ten-second connect and read timeouts; a timeout lands in the generic catch and
		    // leaves sJson null.
		    con.setConnectTimeout(1000*10);
		    con.setReadTimeout(1000*10);
		    con.connect();
		    
		    // 書き込むデータがある場合
		    if( m_type == SEND_TYPE_POST ||
		        m_type == SEND_TYPE_PUT ){
                // The body is written after connect; closing the streams finishes the body before
                // getResponseCode is asked for.
                OutputStream os = con.getOutputStream();
            
				PrintStream ps = new PrintStream( con.getOutputStream() );
				ps.print( params[0] );
				ps.close();
				os.close();
		    }

		    // レスポンスコード
			m_resCode = con.getResponseCode();
		    TRACE("レスポンスコード: %d", m_resCode );
		    
		    //データコンテンツ長を取得（ないようなら-1）
		    m_ErrCode = RESULT_OK;
		    // getContentLength gives -1 when the server sends no length.
		    m_size = con.getContentLength();
		    TRACE("コンテンツサイズ: %d", m_size );
		    
		    //結果を文字列に変換
			sJson = convertToString( con.getInputStream() );
			
			TRACE("取得テキスト>> %s",sJson);
		
		}catch( FileNotFoundException ex ){
			// HTTPStatus が 404 400 などで発生するので,認識できない.
			try{
				// On an error status the server's body is read from the error stream instead, so
				// the callback still gets the JSON with the error code; with no body it stays null.
				if( con.getErrorStream() != null )
					sJson = convertToString( con.getErrorStream() );
			}catch( IOException e ){
			}
			TRACE("FileNotFoundException 取得テキスト>> %s",sJson);
		
		}catch( Exception ex ){
			TRACE("Exception>>");
			TRACE("%s",ex.toString());
			TRACE("%s",ex.getLocalizedMessage());
			// Traces at most the first three stack frames, fewer if the trace is shorter, before
			// printing the full trace.
			StackTraceElement[] st = ex.getStackTrace();
			for( int i=0,z=Math.min(st.length,3); i<z; i++)
				TRACE("%d >> %s",i,st[i]);
			STACK(ex);
		}finally{
			// Always released in finally, whether the request succeeded, hit an error status or
			// threw.
			if( con != null ){
				try{
					con.disconnect();
				}catch( Exception ex ){
					STACK(ex);
				}
			}
		}
		
		// JSONを返す
		return sJson;
	}

	@Override
	protected void onPostExecute( String result) {
	    // Runs on the UI thread after doInBackground; the dialog is dismissed before the callback
	    // so the callback can show its own UI.
	    TRACE("コンテンツサイズ: %d  total: %d", m_size, m_total );
	    TRACE("結果:レスポンスコード %d >> %s", m_resCode, result );
		TRACE("エラーコード: %d", m_ErrCode );
		
		// プログレスダイアログ消す
		if( m_ProgressDialog != null && m_ProgressDialog.isShowing()){
			m_ProgressDialog.dismiss();
		}
		
		if( m_cb != null )
			m_cb.onFinished( this, result, m_resCode );
	}
	
	// 処理中断時
	@Override
	protected void onCancelled() {
		// Runs instead of onPostExecute after cancel, so the callback is still called exactly
		// once.
		super.onCancelled();
		TRACE("onCancelled");
		TRACE("コンテンツサイズ: %d  total: %d", m_size, m_total );
	    TRACE("結果:レスポンスコード %d >> %s", m_resCode, "null" );
		TRACE("エラーコード: %d", m_ErrCode );
		
		// プログレスダイアログ消す
		if( m_ProgressDialog != null && m_ProgressDialog.isShowing()){
			m_ProgressDialog.dismiss();
		}
		
		if( m_cb != null )
			m_cb.onFinished( this, null, RESULT_CANCEL );
	}

}
