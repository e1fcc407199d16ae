/*
 * Loads one saved hand in the background and shows it in a list cell. The parameter is either an
 * https address or a file path. For an address, the user's share id is AES-encrypted and posted as
 * JSON, and the encrypted reply is decrypted and unpacked into a HandTesData; a file path is
 * handed to HandTesData.LoadData. On the UI thread the cell is filled by one of its SetData
 * variants, the result is stored on the list item, and the cell's check box is bound to the item's
 * check flag.
 */
package unbalance;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LoadHandTask extends AsyncTask<String,String,LoadhandTaskResult> {

	/**
	 * Formats with String.format before logging, so the formatting runs even when logging is off.
	 */
	static void TRACE(String fmt,Object... args)
	{
		Lib.TRACE(String.format(fmt, args));
	}

	static void STACK(Exception ex)
	{
		ex.printStackTrace();
	}
	
	/**
	 * Request methods picked by m_type in doInBackground2; doInBackground sets only POST.
	 */
	static final int    SEND_TYPE_GET  = 0 ,
								SEND_TYPE_POST = 1 ,
							    SEND_TYPE_PUT  = 2;

	Context m_context;
	private int m_type , m_ErrCode ;
	private int m_resCode , m_size , m_total ;
	private String m_url ;
	OneCellView m_cell;
	boolean m_edit,m_checkbox;
	TesouListItem m_item;
	int m_position;
	static final int    MAX_SIZE  = 1048576;

    static final int    RESULT_OK = 0, 
                        RESULT_ERROR = -1, 
                        RESULT_CANCEL = -2;
	
	public LoadHandTask(Context context,OneCellView cell,TesouListItem item,int position,boolean edit,boolean checkbox) {
		m_context = context;
		m_cell = cell;
		m_item = item;
		m_edit = edit;
		m_checkbox = checkbox;
		m_position = position;
	}

	@Override
	protected LoadhandTaskResult doInBackground(String... params) {

		// Locks on the shared context, so tasks created with the same context load one at a time
		// even on a parallel executor.
		synchronized (m_context) {
		
			Lib.LogI("doInBackground "+params[0]);

	    	// A task already cancelled returns null; AsyncTask then calls onCancelled instead of
	    	// onPostExecute.
	    	if(isCancelled())
	    		return null;
	        

	    	
			LoadhandTaskResult result = new LoadhandTaskResult();	

			
		//ネット上のデータ処理
		if( params[0].startsWith("https://")){
			
    		m_url = params[0];
    		m_type = SEND_TYPE_POST;
    					
    		JSONObject send_data = new JSONObject();
    		
    		try {
    			// If the id cannot be added, the request still goes out with an empty object.
    			send_data.put("uid", APPDATA.get_share_data_to_uid(m_context));
    		} catch (Exception e1) {
    			e1.printStackTrace();
    		}
				
				try {
					
					JSONObject json = new JSONObject();
					
					// The server receives an object whose only field, data, holds the encrypted
					// text, and the reply is read from a data field in the same way.
					json.put("data", APPDATA.getAESEnCrypt(send_data.toString()));
					
					String res = doInBackground2(json.toString());
					
					JSONObject recv_data = new JSONObject(res);
					
					String decrypt_data =  APPDATA.getAESDecrypt(recv_data.getString("data"));
					Lib.TRACE("DECRYPT = "+decrypt_data);
					
					JSONObject tesou_data = new JSONObject(decrypt_data);

					if(res != null){
						result.m_hand_data = new HandTesData();
			    		result.m_hand_data.m_lastModfy = m_item.m_Date;
			    		// The decrypted object must carry data as Base64 text of the hand plus
			    		// name, gameid, color and sample; a missing key throws and leaves the
			    		// result null. The modification time comes from the list item, not the
			    		// server.
			    		result.m_hand_data.SetShareJSONData(new String(Base64.decode(tesou_data.getString("data"), 0)),tesou_data.getString("name"),tesou_data.getString("gameid"),tesou_data.getInt("color"),tesou_data.getBoolean("sample"));
			    		result.m_hand_data.SetSampleImage(m_context);
					}else{
			    		result.m_hand_data = null;
					}
				}catch(Exception e){
					// Any failure in the exchange, decryption or parsing yields a null hand, which
					// onPostExecute shows as a share error unless the item date is -1.
					e.printStackTrace();
		    		result.m_hand_data = null;
				}				
		
			//ファイルデータの処理
		}else{
	    	result.m_hand_data = HandTesData.LoadData(params[0]);
		}

				
			return result;
		}
	}				
	
    @Override
    protected void onPostExecute(LoadhandTaskResult result) {
      
    	Lib.LogI("onPostExecute "+result);    	
    	m_cell.release();
    	
    	// A date of -1 sends the data to SetData with true whatever it holds; otherwise null data
    	// shows the share error, data with a game id uses SetDataShare with the item's new flag,
    	// and the rest uses SetData with false.
    	if( m_item.m_Date == -1L ){
        	m_cell.SetData(m_context, true, result.m_hand_data,m_checkbox,m_edit);
    	}else{
    		if( result.m_hand_data == null )
    			m_cell.SetDataShareErr(m_context);
    		else if( result.m_hand_data.getGameID() != null  )
    			m_cell.SetDataShare(m_context,result.m_hand_data,m_item.m_new);
    		else
            	m_cell.SetData(m_context, false, result.m_hand_data,m_checkbox,m_edit);
    	}
    	
    	// The item keeps the loaded data, which may be null.
    	m_item.m_hand_data = result.m_hand_data;
    	
    	// Any failure finding or binding the check box is ignored, leaving the cell as filled
    	// above.
    	try{
    		
			CheckBox c = (CheckBox)m_cell.layout_findViewWithTag("checkbox");
    	    	
			if( c != null ){
    			// The box takes the row position as its id and its state from the item, and the
    			// listener writes each change back to the item's flag.
    			c.setId(m_position);
    			c.setChecked(m_item.m_bCheck);
    			c.setOnClickListener(new View.OnClickListener() {
    	            @Override
    	            public void onClick(final View view) {
    	                CheckBox checkBox = (CheckBox)view;
    	                
    	                m_item.m_bCheck = checkBox.isChecked();
    	                
    	                Lib.LogI("item.m_bCheck = "+m_item.m_bCheck);
    	            }
    	        });
    		}
    	}catch(Exception e){
    		
    	}
    }
    
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	Lib.LogI("onCancelled");
    }
    


    /**
     * Decodes the stream as UTF-8 and joins the lines with no separators, so line breaks in the
     * body are dropped; a failure while closing the stream is only logged.
     */
    public String convertToString(InputStream is) throws IOException {  
    	    
    	    StringBuffer sb = new StringBuffer();  
    	    TRACE("通過");
    	    //文字列バッファ     1文字列をバッファリング  
    	    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));  
    	    String line;  
    	    //読み込み後、文字列バッファに格納  
    	    while ((line = reader.readLine()) != null) {
    	        sb.append(line);  
    	    }
    	    
    	    try {  
        	    //InputStream解放  
                is.close();  
            }catch (Exception e) { 
            	TRACE("通過2");
        	    TRACE(">%s<",e.getMessage());
            e.printStackTrace(); 
            }
    	    
    	    //文字列バッファの文字列を戻り値に設定  
    	    return sb.toString();  
    	}


protected String  doInBackground2(final String send_text) {
	
    HttpURLConnection md_HcURL = null;
    
    String md_result = null ;
    TRACE("doInBackground2 = "+send_text);
    
    StringBuilder responseBody = new StringBuilder();
    
    
    m_total = 0;

    try {

        URL url = null;
        try {
            // A malformed address returns null before any connection is opened.
            url = new URL(m_url);
        } catch (Exception ex) {
            STACK(ex);
            return null;
        } 
        
        try {
        	
            md_HcURL = (HttpURLConnection)url.openConnection();

        	// サーバから取得
            switch (m_type) {
                case SEND_TYPE_GET :
                    md_HcURL.setRequestMethod("GET");
                    break;
                case SEND_TYPE_POST:
                    md_HcURL.setRequestMethod("POST");
                    md_HcURL.setRequestProperty("Content-Type","application/json; charset=utf-8");
                    md_HcURL.setDoOutput(true);
                    break;
                case SEND_TYPE_PUT :
                    md_HcURL.setRequestMethod("PUT");
                    md_HcURL.setRequestProperty("Content-Type","application/json; charset=utf-8");
                    md_HcURL.setDoOutput(true);
                    break;
            }
            md_HcURL.setUseCaches(false);
            // Connect and read each time out after 10 seconds; a timeout lands in the general
            // catch and leaves the result null.
            md_HcURL.setConnectTimeout(10000);
            md_HcURL.setReadTimeout(10000);
            md_HcURL.connect();

            // Only POST and PUT send a body; the text is written whole through a PrintStream
            // before the response is requested.
            if( m_type == SEND_TYPE_POST || m_type == SEND_TYPE_PUT){
                // 値をPOST
                OutputStream os = md_HcURL.getOutputStream();
                PrintStream out = new PrintStream(md_HcURL.getOutputStream());
                out.print(send_text);
                out.close();
                os.close();
               }

	            
            // The response code and Content-Length, which is -1 when unknown, are kept in fields.
            m_resCode = md_HcURL.getResponseCode() ;
            TRACE("レスポンスコード: %d", m_resCode);
            
            m_ErrCode = 0 ;
            m_size = md_HcURL.getContentLength();
            TRACE("コンテンツサイズ: %d", m_size);
           
           //戻り値をテキストとして取得
           md_result = convertToString(md_HcURL.getInputStream());
           TRACE("取得テキスト>> %s", md_result);
                   
        } catch (FileNotFoundException ex) {
        	//サーバーからの戻り値をテキストとして取得
        	try {
        		// When getInputStream throws FileNotFoundException, as it does for error statuses
        		// such as 404, the error body is read instead and returned as the result.
        		md_result = convertToString(md_HcURL.getErrorStream());
        	} catch (IOException ioe) {
        	}
        	TRACE("FileNotFoundException 取得テキスト>> %s", md_result);
        } catch (Exception ex) {
            TRACE("Exception>>");
            TRACE("%s",ex.toString());
            TRACE("%s",ex.getLocalizedMessage());
            
            StackTraceElement[] stack = ex.getStackTrace() ;
            // Only the top three frames are traced, before the full stack is printed.
            int    count = Math.min(stack.length, 3);
            
            for (int i = 0 ; i < count ; ++i) {
                TRACE("%d >> %s",i,stack[i]);
            }
            STACK(ex);
        } finally {
            
        	if (md_HcURL != null) {
                try {
                	// The connection is disconnected on success and on every caught failure.
                	md_HcURL.disconnect();
                } catch (Exception ex) {
                    STACK(ex);
                }
            }
        }
        
    } finally {
        
    }
    // Returns null for a bad address or an unhandled failure, otherwise the body text, which may
    // come from an error response.
    return md_result;
}

}
