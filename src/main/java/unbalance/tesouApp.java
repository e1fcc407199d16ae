/*
 * Builds JSON request bodies for a set of POST endpoints and starts a WebAPITesouTask for each
 * one, handing the caller's callback to that task. This class never reads a reply itself. Most
 * senders put their fields into an inner object and pass its text through APPDATA.getAESEnCrypt.
 * They then post an outer object whose only field "data" holds the result. sendAPITesouAnalys
 * posts its JSON unwrapped and unencrypted to a second server, and getTesouAnalysString only
 * returns a payload string. Every send replaces m_task, which is the task cancel acts on.
 */
package unbalance;

import android.app.Activity;
import android.util.Base64;

import org.json.JSONObject;

public class tesouApp {


	// 手相共通
	static final String tesou_api_server = "https://api.example/tesou/api/v1/";
	/**
	 * Base URL for the engine service. Only api_tesou_eng_analys is built on it; every other
	 * endpoint uses tesou_api_server.
	 */
	static final String tesou_eng_api_server = "https://api.example/tesou_eng/api/v1/";
	/**
	 * Shared by the two op-based calls, which the server can tell apart only by the "op" field
	 * inside the encrypted body.
	 */
	static final String api_info = tesou_api_server + "users/info";
	static final String api_tesouupload = tesou_api_server + "users/regist";
	static final String api_tesou_delete = tesou_api_server + "users/delete";
	static final String api_tesou_name = tesou_api_server + "users/name";
	static final String api_tesou_color = tesou_api_server + "users/color";
	static final String api_tesou_getmytesou = tesou_api_server + "users/mytesou";
	static final String api_tesou_getusertesou = tesou_api_server + "users/tesou";
	static final String api_tesou_get_sampletesou = tesou_api_server + "users/sampletesou";
	static final String api_tesou_notify_getesou = tesou_api_server + "users/notify";
	static final String api_tesou_history_list = tesou_api_server + "users/history";
	static final String api_tesou_newclear = tesou_api_server + "users/newclear";
	static final String api_tesou_eng_analys = tesou_eng_api_server + "users/analys";


	/**
	 * Holds the task of the latest send. Each send method overwrites it without touching the
	 * previous task, so cancel stops only the most recent request.
	 */
	public WebAPITesouTask m_task = null;
	
	public int m_status_code = -1;
	public String m_response_data = null;
	public String m_app_version = null;

	
	/*
	 * コンストラクタ
	 */
	public tesouApp(Activity view) {
		m_task = null;
		// Read once here and later sent as app_version by sendMyTesouData.
		m_app_version = APPDATA.getVersionName(view);
	}
	/*
	 * キャンセル処理
	 */
	public void cancel(){
		if(m_task != null){
			m_task.cancel(true);
		}
	}

	/**
	 * Posts {op: NEWGET, uid} to api_info as the encrypted "data" field. Unlike most senders, it
	 * hands the task a null Activity.
	 */
	public void sendGetNewShindanData(String uid,WebAPITesouTask.Callback action) {
		JSONObject json_send = new JSONObject();
		JSONObject send_data = new JSONObject();
		try {
			json_send.put("op","NEWGET");		
			json_send.put("uid", uid);	
			// Exceptions from the puts or the encryption are ignored and the request below is
			// still sent. If this put never ran, send_data goes out as {}.
			send_data.put("data", APPDATA.getAESEnCrypt(json_send.toString()));
		}catch(Exception  e){

		}

		m_task = new WebAPITesouTask(null,WebAPITesouTask.SEND_TYPE_POST,api_info,action);
		m_task.execute(send_data.toString());
	}
	
	/**
	 * Same request shape as sendGetNewShindanData but with op NEWCLR, also sent to api_info with
	 * no Activity.
	 */
	public void sendNewShindanClrData(String uid,WebAPITesouTask.Callback action) {
		JSONObject json_send = new JSONObject();
		JSONObject send_data = new JSONObject();
		try {
			json_send.put("op","NEWCLR");		
			json_send.put("uid", uid);	
			send_data.put("data", APPDATA.getAESEnCrypt(json_send.toString()));
		}catch(Exception  e){

		}

		m_task = new WebAPITesouTask(null,WebAPITesouTask.SEND_TYPE_POST,api_info,action);
		m_task.execute(send_data.toString());
	}

	/**
	 * Overload that names the record in the path instead of using an op. For example, id "42"
	 * posts to users/newclear/42, with only the encrypted uid in the body.
	 */
	public void sendNewShindanClrData(Activity view, String uid,String id, WebAPITesouTask.Callback action) {
		JSONObject json_send = new JSONObject();
		JSONObject send_data = new JSONObject();
		try {
			json_send.put("uid", uid);	
			send_data.put("data", APPDATA.getAESEnCrypt(json_send.toString()));
		}catch(Exception  e){

		}

		String url = api_tesou_newclear + '/' + id;
		m_task = new WebAPITesouTask(view,WebAPITesouTask.SEND_TYPE_POST,url,action);
		m_task.execute(send_data.toString());
	}


	/**
	 * Uploads a share record in two layers. tesou.getShareJSON(name) is Base64-encoded through
	 * APPDATA.getBASE64String and placed beside name, os, app_version and a millisecond timestamp.
	 * That whole object is then encrypted into the outer "data" field. A null tesou sends nothing,
	 * and a null uid just leaves the uid key out.
	 */
	public void sendMyTesouData(Activity view,HandTesData tesou,String uid,String name,WebAPITesouTask.Callback action) {
		if(tesou != null) {
			JSONObject json_share = tesou.getShareJSON(name);
			JSONObject json_data = new JSONObject();
			JSONObject send_data = new JSONObject();
			String send_base64 = APPDATA.getBASE64String(json_share.toString());
			try{
				if(uid != null){
					json_data.put("uid",uid);
				}
				json_data.put("name", name);
				json_data.put("os","Android");
				json_data.put("app_version",m_app_version);
				json_data.put("data", send_base64);
				json_data.put("time", System.currentTimeMillis());
			}catch(Exception e){
				e.printStackTrace();
			}
			// Kept apart from the first try so that a failure while filling fields still lets the
			// upload go out with whatever fields were set. A failure here means no task is
			// started.
			try {
				send_data.put("data", APPDATA.getAESEnCrypt(json_data.toString()));
				m_task = new WebAPITesouTask(view,WebAPITesouTask.SEND_TYPE_POST,api_tesouupload,action);
				m_task.execute(send_data.toString());						
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * 手相データ削除API
	 */
	public void sendAPITesouDelete(Activity view,String uid,WebAPITesouTask.Callback action) {
		// In this sender and each uid-gated sender below, a null uid returns without creating a
		// task, so the callback is never handed on. Here the body is the encrypted {uid}.
		if(uid != null) {
			JSONObject json_data = new JSONObject();
			JSONObject send_data = new JSONObject();
			try{
				json_data.put("uid",uid);
			}catch(Exception e){
				e.printStackTrace();
			}
			try {
				send_data.put("data", APPDATA.getAESEnCrypt(json_data.toString()));
				m_task = new WebAPITesouTask(view,WebAPITesouTask.SEND_TYPE_POST,api_tesou_delete,action);
				m_task.execute(send_data.toString());						
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends uid and the new name. org.json drops a key whose value is null, so a null name posts
	 * the uid alone.
	 */
	public void sendAPITesouChangeName(Activity view,String uid,String name,WebAPITesouTask.Callback action) {
		if(uid != null) {
			JSONObject json_data = new JSONObject();
			JSONObject send_data = new JSONObject();
			try{
				json_data.put("uid",uid);
				json_data.put("name",name);
			}catch(Exception e){
				e.printStackTrace();
			}
			try {
				send_data.put("data", APPDATA.getAESEnCrypt(json_data.toString()));
				m_task = new WebAPITesouTask(view,WebAPITesouTask.SEND_TYPE_POST,api_tesou_name,action);
				m_task.execute(send_data.toString());						
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The int colr is sent as a JSON number under "color".
	 */
	public void sendAPITesouChangeColor(Activity view,String uid,int colr,WebAPITesouTask.Callback action) {
		if(uid != null) {
			JSONObject json_data = new JSONObject();
			JSONObject send_data = new JSONObject();
			try{
				json_data.put("uid",uid);
				json_data.put("color",colr);
			}catch(Exception e){
				e.printStackTrace();
			}
			try {
				send_data.put("data", APPDATA.getAESEnCrypt(json_data.toString()));
				m_task = new WebAPITesouTask(view,WebAPITesouTask.SEND_TYPE_POST,api_tesou_color,action);
				m_task.execute(send_data.toString());						
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * 自分の手相取得API
	 */
	public void sendAPITesouGetMYTesou(Activity view,String uid,WebAPITesouTask.Callback action) {
		if(uid != null) {
			JSONObject json_data = new JSONObject();
			JSONObject send_data = new JSONObject();
			try{
				json_data.put("uid",uid);
			}catch(Exception e){
				e.printStackTrace();
			}
			try {
				send_data.put("data", APPDATA.getAESEnCrypt(json_data.toString()));
				m_task = new WebAPITesouTask(view,WebAPITesouTask.SEND_TYPE_POST,api_tesou_getmytesou,action);
				m_task.execute(send_data.toString());						
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * 他の方の手相取得API
	 */
	public void sendAPITesouGetUserTesou(Activity view,String uid,String tesouid,WebAPITesouTask.Callback action) {
		// Only uid goes into the encrypted body; tesouid selects the record through the path. For
		// example, "7" posts to users/tesou/7.
		if(uid != null) {
			JSONObject json_data = new JSONObject();
			JSONObject send_data = new JSONObject();
			try{
				json_data.put("uid",uid);
			}catch(Exception e){
				e.printStackTrace();
			}
			try {
				send_data.put("data", APPDATA.getAESEnCrypt(json_data.toString()));
				m_task = new WebAPITesouTask(view,WebAPITesouTask.SEND_TYPE_POST,api_tesou_getusertesou +"/"+tesouid,action);
				m_task.execute(send_data.toString());						
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * SMPLE画像取得API
	 */
	public void sendAPITesouGetSampleTesou(Activity view,String uid,WebAPITesouTask.Callback action) {
		if(uid != null) {
			JSONObject json_data = new JSONObject();
			JSONObject send_data = new JSONObject();
			try{
				json_data.put("uid",uid);
			}catch(Exception e){
				e.printStackTrace();
			}

			try {
				send_data.put("data", APPDATA.getAESEnCrypt(json_data.toString()));
				m_task = new WebAPITesouTask(view,WebAPITesouTask.SEND_TYPE_POST,api_tesou_get_sampletesou,action);
				m_task.execute(send_data.toString());						
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * 指定された手相取得API
	 */
	public void sendAPITesouNotifyGetTesou(Activity view,String uid,String fpid,WebAPITesouTask.Callback action) {
		// As in sendAPITesouGetUserTesou, fpid goes into the path after users/notify and the body
		// carries only the encrypted uid.
		if(uid != null) {
			JSONObject json_data = new JSONObject();
			JSONObject send_data = new JSONObject();
			try{
				json_data.put("uid",uid);
			}catch(Exception e){
				e.printStackTrace();
			}

			try {
				send_data.put("data", APPDATA.getAESEnCrypt(json_data.toString()));
				m_task = new WebAPITesouTask(view,WebAPITesouTask.SEND_TYPE_POST,api_tesou_notify_getesou +"/"+fpid,action);
				m_task.execute(send_data.toString());						
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	/*
	 * 履歴図取得API
	 */
	public void sendAPITesouGetHistory(Activity view,String uid,WebAPITesouTask.Callback action) {
		if(uid != null) {
			JSONObject json_data = new JSONObject();
			JSONObject send_data = new JSONObject();
			try{
				json_data.put("uid",uid);
			}catch(Exception e){
				e.printStackTrace();
			}

			try {
				send_data.put("data", APPDATA.getAESEnCrypt(json_data.toString()));
				m_task = new WebAPITesouTask(view,WebAPITesouTask.SEND_TYPE_POST,api_tesou_history_list,action);
				m_task.execute(send_data.toString());						
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * 解析データ送信API
	 */
	public void sendAPITesouAnalys(Activity view,byte data[],WebAPITesouTask.Callback action) {
		// Posts straight to the engine server. Unlike the other senders, the JSON is neither
		// encrypted nor wrapped in an outer "data" object, and m_app_version is not included.
		JSONObject json_data = new JSONObject();
		try{
			json_data.put("uid","");
			// NO_WRAP keeps the Base64 text on one line, so no newline characters end up inside
			// the JSON string.
			json_data.put("data",Base64.encodeToString(data,Base64.NO_WRAP));
		}catch(Exception e){
			e.printStackTrace();
		}
		try {
			m_task = new WebAPITesouTask(view,WebAPITesouTask.SEND_TYPE_POST,api_tesou_eng_analys,action);
			m_task.execute(json_data.toString());						
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the same kind of image payload as sendAPITesouAnalys but only returns its text.
	 * isLeft is the raw int given, bundle_id is the app's package name, and nothing is sent or
	 * encrypted.
	 */
	public static String getTesouAnalysString(Activity view,int islft,byte data[]){
		JSONObject json_data = new JSONObject();
		try{
			json_data.put("isLeft", islft);
			json_data.put("data",Base64.encodeToString(data,Base64.NO_WRAP));
			json_data.put("os","Android");
			json_data.put("bundle_id",view.getPackageName());
		}catch(Exception e){
			e.printStackTrace();
		}

		return json_data.toString();
	}
}
