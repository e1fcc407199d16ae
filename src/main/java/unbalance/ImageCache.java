package unbalance;

import java.util.HashMap;

/**
 * The loaded hand of each list cell, by file path or share URL, so a scrolled-back row is drawn
 * again without reading the file or the server. SelectTesou and ShareSelectTesou clear it when
 * they close.
 */
public class ImageCache {

	static HashMap<String, LoadhandTaskResult> m_cache = new HashMap<String, LoadhandTaskResult>();

	public static LoadhandTaskResult get( String path ){
		return m_cache.get( path );
	}

	public static void put( String path, LoadhandTaskResult result ){
		m_cache.put( path, result );
	}

	public static void clear(){
		m_cache.clear();
	}
}
