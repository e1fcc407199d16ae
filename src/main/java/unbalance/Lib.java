/*
 * Collects static helpers shared across the app: scaling design units to pixels by the screen's
 * scaled density, debug logging switched by one flag, and resized bitmap drawing. It also covers
 * piece-code conversion, listing save files that another installed package keeps in its savetesou
 * folder, reading asset text, building timestamped save file names, package checks, and state-list
 * backed buttons and check boxes. GetScaleVal and the logging methods are the ones other code here
 * leans on, and the file listing methods append into lists the caller owns.
 */
package unbalance;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.StatFs;
import android.util.Log;
import android.widget.CheckBox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.IOUtils;

public class Lib {
	
	/**
	 * Logging is off unless this is set to true; every trace helper here checks it through Trace.
	 */
	public static boolean m_debug = false;
	
	//DPI補正
	public static int GetScaleVal(int val) {
    	// Rounds up after scaling; e.g. at density 1.5, 41 units become 61.5 and then 62 pixels,
    	// and 50 become exactly 75.
    	return  (int)Math.ceil((double)(val * APPDATA.m_scaledDensity));
	}
	
	/**
	 * TRACE, LogI and LogI2 all forward to Trace, so they behave the same and share the one flag.
	 */
	public static void TRACE(String str) {
		Trace(str);
	}
	
	public static void LogI(String str) {
		Trace(str);
	}
	
	public static void LogI2(String str) {
		Trace(str);
	}
	
	static public void Trace(String str){
		// Writes at info level under the tag tesou only when m_debug is true.
		if( m_debug )
			Log.i("tesou",str);
	}
	
	//リサイズ付き描画
	public static void drawBitmap(Canvas canvas,Bitmap bmp, int pos_x, int pos_y, Paint paint) 
	{
	      // The whole bitmap is drawn into a destination whose left/top and right/bottom edges are
	      // each scaled, so the drawn size is the difference of scaled edges; e.g. at density 1.5,
	      // x 10 and width 20 give left 15, right 45, and 30 pixels wide.
	      canvas.drawBitmap(bmp,
	    		  new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
	    		  new Rect(GetScaleVal(pos_x), GetScaleVal(pos_y), GetScaleVal(pos_x + bmp.getWidth()), 
	    				   GetScaleVal(pos_y + bmp.getHeight())), paint);
	}
	
	
	/**
	 * Maps a piece code through two parallel arrays by index; most codes map to themselves, while
	 * e.g. 122 becomes 142, 41, 42 and 43 all become 41, and !1 becomes 312.
	 */
	public static String getConvertTesouType(String pieceCode){
		String[] beforeCode = new String[] {"111", "112", "113", 
											"121", "122", "123", 
											"131", "132", "133", 
											"211", "212", "213", 
											"221", "222", "223", 
											"231", "232", "233", 
											"311", "312", "313", 
											"321", "322", "323", 
											"331", "332", "333", 
											"41", "42", "43", 
											"!1"
											};
		String[] afterCode = new String[] {"111", "112", "113", 
											"141", "142", "143", 
											"131", "132", "133", 
											"211", "212", "213", 
											"241", "242", "243", 
											"231", "232", "233", 
											"311", "312", "313", 
											"341", "342", "343", 
											"331", "332", "333", 
											"41", "41", "41", 
											"312"
											};
		// Linear search with exact string equality; an unknown code falls through to return null,
		// so callers must handle null.
		for(int i=0;i < beforeCode.length;i++){
			if(beforeCode[i].compareTo(pieceCode) == 0 ){
				return afterCode[i];
			}
		}
				return null;
	}

	public static FilenameFilter getFileExtensionFilter(final String extension) {
	    return new FilenameFilter() {

	        public boolean accept(File dir, String name) {
	            // The suffix match is exact and case-sensitive, so .tes does not match a name
	            // ending in .tes2; that keeps the separate listings below from overlapping.
	            return (name.endsWith(extension));
	        }
	    };
	}
	/**
	 * 他アプリのローカルデータ読み出し
	 * @param context
	 * @param pkg
	 * @param files
	 */
    public static void AddOtherTesouAppData(Context context,String pkg,List<TesouListItem> files){

       // Appends to the caller's list without clearing it: all .tes files first, then .tes2, then
       // .hand, each entry holding the full path in the other package's savetesou folder and its
       // modification time. Order within each group is whatever listFiles gives.
       PackageManager pm = context.getPackageManager();
       Context foreignContext;

       Trace(pkg);
       

       try {
           // Throws NameNotFoundException when the package is not installed, which skips all
           // listing and leaves the list unchanged.
           pm.getApplicationInfo(pkg, 0);
           // The context is created for the other package so that its getFilesDir points at that
           // package's files folder rather than this app's.
           foreignContext = context.createPackageContext(pkg, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
           Trace("!! "+foreignContext.getFilesDir()+"/savetesou/");
           
           	if(null != foreignContext) {
           	
               File src = new File(foreignContext.getFilesDir()+"/savetesou/");
 				File[] src_files = src.listFiles(getFileExtensionFilter(".tes"));
 				// listFiles returns null when the folder is missing or cannot be read, in which
 				// case this extension adds nothing.
 				if(src_files != null){
 					Trace("FILE NUM = "+src_files.length);
 					for (int x = 0; x < src_files.length; x++) {
 						files.add(new TesouListItem(foreignContext.getFilesDir()+"/savetesou/"+src_files[x].getName(),src_files[x].lastModified()));
 					}		
 				}
           	}
           	if(null != foreignContext) {
               	
               File src = new File(foreignContext.getFilesDir()+"/savetesou/");
 				File[] src_files = src.listFiles(getFileExtensionFilter(".tes2"));
 				if(src_files != null){
 					Trace("FILE NUM = "+src_files.length);
 					for (int x = 0; x < src_files.length; x++) {
 						files.add(new TesouListItem(foreignContext.getFilesDir()+"/savetesou/"+src_files[x].getName(),src_files[x].lastModified()));
 					}		
 				}
             	}

           	if(null != foreignContext) {
               	
               File src = new File(foreignContext.getFilesDir()+"/savetesou/");
 				File[] src_files = src.listFiles(getFileExtensionFilter(".hand"));
 				if(src_files != null){
 					LogI("FILE NUM = "+src_files.length);
 					for (int x = 0; x < src_files.length; x++) {
 						LogI("filelist modfi = "+src_files[x].lastModified());
 						files.add(new TesouListItem(foreignContext.getFilesDir()+"/savetesou/"+src_files[x].getName(),src_files[x].lastModified()));
 					}		
 				}
             	}

       } catch (PackageManager.NameNotFoundException e) {
       	 e.printStackTrace();
       }
     }
    
    /**
     * 他アプリのローカルデータ読み出し
     * @param context
     * @param pkg
     * @param files
     */
   public static void AddOtherDeleteTesouAppData(Context context,String pkg,List<DeleteEditItem> files){

      // Same scan as AddOtherTesouAppData but only for .tes and .tes2 files, wrapped as
      // DeleteEditItem, with the package context created without CONTEXT_INCLUDE_CODE.
      PackageManager pm = context.getPackageManager();
      Context foreignContext;

      try {
          pm.getApplicationInfo(pkg, 0);
          foreignContext = context.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
          Trace("!! "+foreignContext.getFilesDir()+"/savetesou/");
          
          	if(null != foreignContext) {
          	
              File src = new File(foreignContext.getFilesDir()+"/savetesou/");
				File[] src_files = src.listFiles(getFileExtensionFilter(".tes"));
				if(src_files != null){
					for (int x = 0; x < src_files.length; x++) {
						files.add(new DeleteEditItem(foreignContext.getFilesDir()+"/savetesou/"+src_files[x].getName(),src_files[x].lastModified()));
					}		
				}
          	}
          	if(null != foreignContext) {
              	
              File src = new File(foreignContext.getFilesDir()+"/savetesou/");
				File[] src_files = src.listFiles(getFileExtensionFilter(".tes2"));
				if(src_files != null){
					for (int x = 0; x < src_files.length; x++) {
					files.add(new DeleteEditItem(foreignContext.getFilesDir()+"/savetesou/"+src_files[x].getName(),src_files[x].lastModified()));
					}		
				}
            	}
      } catch (PackageManager.NameNotFoundException e) {
      	 e.printStackTrace();
      }
    }

	public static long GetFreeDiskSize(String path) {
		
		StatFs stat = new StatFs(path);
		
		// Casting to long before multiplying keeps large volumes from overflowing int; e.g.
		// 1,000,000 free blocks of 4096 bytes is 4,096,000,000, past the int limit.
		long sdAvailSize = (long)stat.getAvailableBlocks() * stat.getBlockSize();

		
        return sdAvailSize;
	}
	
	public static String GetAssetsReadTextFile(Context con,String file) {
	    StringBuilder returnString = new StringBuilder();
	    BufferedReader input = null;
	    try {
	        AssetManager assetManager = con.getAssets();
	        InputStream in = assetManager.open(file);
	        
	        input = new BufferedReader(new InputStreamReader(in));
	        String line = null;
	        // readLine strips line endings and each line is re-terminated with a newline, so CRLF
	        // becomes LF and non-empty text always ends in a newline. On IOException the text read
	        // so far is returned, possibly empty.
	        while ((line = input.readLine()) != null) {
	            returnString.append(line).append("\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        // Closes the reader, and through it the asset stream, whether or not reading failed;
	        // input is still null if open threw.
	        IOUtils.closeQuietly(input);
	    }
		return returnString.toString();
	}

	/**
	 * 手操作保存用にユニークなファイル名を生成する
	 * 
	 * @return
	 */
	public static String GetHandSaveFileName(){
		Random r = new Random(System.currentTimeMillis());
		// Produces tes_<milliseconds>_<random int>.hand; nextInt can be negative, giving a name
		// such as tes_<milliseconds>_-123.hand.
		return "tes_" + System.currentTimeMillis() +  "_" + r.nextInt() + ".hand";
	}
	
	public static String GetTes2SaveFileName(){
        Random r = new Random(System.currentTimeMillis());
        // Same pattern as GetHandSaveFileName, with the .tes2 extension.
        return "tes_" + System.currentTimeMillis() +  "_" + r.nextInt() + ".tes2";
    }

	public static String GetDatSaveFileName(){
		Random r = new Random(System.currentTimeMillis());
		// Same pattern with a dat_ prefix and a .dat extension.
		return "dat_" + System.currentTimeMillis() +  "_" + r.nextInt() + ".dat";
    }
	
	//端末にインストールされているか確認する
	public static boolean InstalledApp(Context context,String targetAppPackage){

		  PackageManager pm = context.getPackageManager();
		  try {
		      // Any failure here, not only a missing package, is reported as not installed.
		      pm.getApplicationInfo(targetAppPackage, PackageManager.GET_META_DATA);
		  } catch (Exception e) {
		      return false;
		  }
		  return true;
		 }
	//現在起動しているアプリと一致するか確認する
	public static boolean NowApp(Context context,String targetAppPackage){

		String applicationPackageName;
		
		applicationPackageName = context.getPackageName();

		// Exact, case-sensitive match against this app's own package name.
		if( applicationPackageName.compareTo(targetAppPackage) == 0)
			return true;
		else
			return false;
		 }
	
	
	public  boolean SaveBitmap(Bitmap cap,String dirName,String saveFile) {
		return true;
	} 

public static String getAssetsFile(Context con,String fileName) {
    
    
    AssetManager assetManager = con.getResources().getAssets();
    String readStr;
    InputStream inputStream = null;
	try {
	    inputStream = assetManager.open(fileName);
	    
	    if( inputStream == null )
	    	return null;
	    
	    TRACE("getAssetsFile() "+fileName);
	    
		// Reads the whole asset into one string; any failure while opening or reading closes the
		// stream and returns null rather than partial text.
		readStr = IOUtils.toString(inputStream);
		inputStream.close();
		
	} catch (Exception e) {
		IOUtils.closeQuietly(inputStream);
		return null;
	} 
	
    return readStr;
}

public static UIButton CreateButton(Context context,int res,int res_touch,int res_disable)
{
	
	// StateListDrawable uses the first state set that matches, so order matters: disabled wins
	// even over pressed, then pressed, then not pressed, and the empty set added last catches
	// anything left.
	StateListDrawable states=new StateListDrawable();  
	
     //ボタン無効時の背景用画像
    states.addState(new int[]{-android.R.attr.state_enabled},  
        new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),  
        res_disable)));  
    
    //ボタンタッチ時の背景用画像
    states.addState(new int[]{android.R.attr.state_pressed},  
        new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),  
        res_touch)));  
  
    //ボタン非タッチ時の背景用画像
    states.addState(new int[]{-android.R.attr.state_pressed},  
        new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),  
        res)));  

    
    //ボタン非タッチ時の背景用画像
    states.addState(new int[]{},  
        new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),  
        res)));  

    UIButton btn = new  UIButton(context);
	
	btn.setBackgroundDrawable(states);

	return btn;
}


public static CheckBox CreateCheckBox(Context context,int res,int res_touch,int res_disable)
{
	
	// Same state order as CreateButton; the background has no entry for the checked state, so
	// checking the box does not change it.
	StateListDrawable states=new StateListDrawable();  
	
     //ボタン無効時の背景用画像
    states.addState(new int[]{-android.R.attr.state_enabled},  
        new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),  
        res_disable)));  
    
    //ボタンタッチ時の背景用画像
    states.addState(new int[]{android.R.attr.state_pressed},  
        new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),  
        res_touch)));  
  
    //ボタン非タッチ時の背景用画像
    states.addState(new int[]{-android.R.attr.state_pressed},  
        new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),  
        res)));  

    
    //ボタン非タッチ時の背景用画像
    states.addState(new int[]{},  
        new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),  
        res)));  

    CheckBox btn = new  CheckBox(context);
	
	btn.setBackgroundDrawable(states);

	return btn;
}

/**
 * Page 0 gets the plain new-data name; on other pages an index of 0 or below appends 1 and
 * anything higher appends 2, e.g. page 3 with index 4 gives the name ending in 2.
 */
public static String GetAutoSaveName(int page,int index) {
	
	//新規データ
	if( page == 0 ){
		return "新規データ";
	}else{
		
		if( index < 1 )
			return "新規データ1";
		else
			return "新規データ2";
	}
	
}

}
