package unbalance;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Brings palm files of the older formats (savetesou/*.tes, *.tes2) to the .hand format through
 * HandTesData's own load and save, keeping the file date, and removes the old file. A file that
 * does not load is left as it is.
 */
public class ConvertData {

	public static void Convert( Context context ){
		String dir = context.getFilesDir() + "/savetesou";
		File[] files = new File( dir ).listFiles( new FilenameFilter() {
			public boolean accept( File d, String name ){
				return name.endsWith(".tes") || name.endsWith(".tes2");
			}
		});
		if( files == null ) return;

		for( File old : files ){
			HandTesData hand = HandTesData.LoadData( old.getPath() );
			if( hand == null || hand.getRightTesouJSON() == null ){
				Lib.TRACE( "ConvertData skip " + old.getName() );
				continue;
			}
			// The name holds the current millisecond, so wait for a free one.
			String name = Lib.GetHandSaveFileName();
			while( new File( dir, name ).exists() ){
				name = Lib.GetHandSaveFileName();
			}
			try {
				hand.SaveData( dir, name );
				new File( dir, name ).setLastModified( old.lastModified() );
				old.delete();
				Lib.TRACE( "ConvertData " + old.getName() + " -> " + name );
			} catch ( Exception e ) {
				Lib.TRACE( e.toString() );
			}
		}
	}
}
