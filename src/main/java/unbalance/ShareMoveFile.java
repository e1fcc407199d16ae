/*
 * Moves every ".tes" file from the app's files directory into its "savetesou" subdirectory,
 * showing progress, then opens the tesou activity. onCreate initialises the native engine with the
 * APK path and starts a worker thread running run(). That thread posts Start, CountUp, Stop and
 * NextStartActivity through a Handler, so each dialog and activity change happens on the main
 * thread, in posting order. Cancelling the progress dialog finishes the activity, which stops both
 * the loop and the final launch.
 */
package unbalance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.io.FilenameFilter;

public class ShareMoveFile extends Activity implements Runnable{
	
	/**
	 * Created when the activity object is constructed, so it posts to the main thread's queue.
	 */
	Handler handler = new Handler();
	boolean m_spr_flag = false;
	ProgressDialog m_progressDialog = null;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
	    // An intent that only brought an existing task to the front finishes at once, so a second
	    // instance never reruns the move.
	    if( (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 ){
			Lib.TRACE("２重起動防止");
			finish();
			return;
	    }

		
		// アプリデータパスを登録
		ApplicationInfo appInfo;
		PackageManager pm = getPackageManager();
		try{
		    appInfo = pm.getApplicationInfo(this.getPackageName(), 0);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		    throw new RuntimeException("Unable to locate assets, aborting...");
		}
		
		// The engine gets the installed APK path. It must be ready before the files dir is
		// registered and before the worker calls ChangeFilePermission.
		tesoueng.nativeInit(appInfo.sourceDir);
		
		tesoueng.CreateSaveTesouDir(this.getFilesDir().getPath());
		
		new Thread(this).start();
	}
	
	
    public void NextStartActivity(){
    	Runnable r = new Runnable(){
			@Override
			public void run() {
				// Skips the launch when the user cancelled the progress dialog and the activity is
				// already finishing.
				if( isFinishing() ) return;
				Lib.Trace("NextStartActivity()");
		        Intent intent = new Intent(ShareMoveFile.this, tesou.class);
		        startActivity(intent);

		        finish();
			}
    	};
    	handler.post(r);
    }

	public static FilenameFilter getFileExtensionFilter(final String _extension)
	{
	    return new FilenameFilter()
	    {
	        public boolean accept(File dir, String filename)
	        {
	            // Plain suffix test, case-sensitive, so "a.TES" is not matched.
	            return filename.endsWith(_extension);
	        }
	    };
	}
	
	
    public void Start(final int count){
    	Runnable r = new Runnable(){
			@Override
			public void run() {
				m_progressDialog = new ProgressDialog(ShareMoveFile.this);
				
				m_progressDialog.setTitle("");
				m_progressDialog.setMessage("手相ファイル処理中");
				m_progressDialog.setIndeterminate(false);
				m_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_progressDialog.setMax(count);
				m_progressDialog.setCancelable(true);
				
				m_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling finishes this activity, which ends the worker loop and
						// keeps NextStartActivity from starting the title.
						Stop();
						finish();
					}
				});
			
				m_progressDialog.show();
			}
    	};
    	handler.post(r);
    }

    public void Stop(){
    	Runnable r = new Runnable(){
			@Override
			public void run() {
				if( m_progressDialog != null ){
					m_progressDialog.dismiss();
				}
			}
    	};
    	handler.post(r);
    }
    
    
    public void CountUp(final int count){
    	Runnable r = new Runnable(){
			@Override
			public void run() {
				if( m_progressDialog != null ){
		    		m_progressDialog.setProgress(count);
				}
			}
    	};
    	handler.post(r);
    }

	
	public void run(){
		File folder = new File(getFilesDir().getPath());
		File[] files = folder.listFiles(getFileExtensionFilter(".tes"));
		// listFiles gives null when the folder cannot be read. Like an empty result, this skips
		// the progress dialog and goes straight to the next activity.
		if( files == null ){
	    	NextStartActivity();
			return;
		}
		if( files.length == 0 ){
	    	NextStartActivity();
			return;
		}
		
		
    	Start(files.length);
		// isFinishing is checked before each file, so a cancel stops the moves after the current
		// one.
		for(int i=0;i<files.length && !isFinishing();i++){
	    	Lib.Trace(""+i);
			// Keeps the file name; only the directory changes.
			File move = new File(getFilesDir().getPath()+"/savetesou/"+files[i].getName());
			files[i].renameTo(move);
			tesoueng.ChangeFilePermission(move.getPath());
			// Posts i + 1, so with 3 files the bar shows 1, 2, 3 before Stop.
			CountUp(i + 1);
		}
		
		Stop();
    	NextStartActivity();
	}
}
