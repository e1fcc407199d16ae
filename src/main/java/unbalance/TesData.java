/*
 * Holds, reads, writes and draws hand-line records: a name, a type string, encoded image bytes and
 * optional flat x,y coordinate arrays for an outline and several lines. Records exist in two
 * on-disk forms, a binary one (header bytes, length-prefixed name and type, raw image) and a JSON
 * text one, and m_version 0 marks a record read from the binary form. The JSON loaders build a
 * record from an already parsed object and draw a placeholder image when none is present. The JSON
 * writers compute line coordinates from a TesouObject, and the drawing helpers paint the stored
 * lines onto a mutable copy of the decoded image.
 */
package unbalance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TesData {
	/**
	 * Stays -1 unless LoadTesouTesData reads the binary form, where it becomes the file's
	 * last-modified time in milliseconds.
	 */
	public long		m_lastModfy;
	public String	m_TesouName;
	public String	m_TesouType;
	/**
	 * Index into the six fallback colours used when a JSON record has no image; only the
	 * constructor assigns it in this class.
	 */
	public int		m_select_color;
	/**
	 * Encoded image bytes handed to BitmapFactory by getImage; null makes getImage return a blank
	 * bitmap.
	 */
	public byte[]	m_ImageData;
	/**
	 * Path used by SaveTesData and getJSONObject; only LoadTesouTesData sets it, so those two need
	 * a record loaded from a file.
	 */
	public String	m_FileName;

	/**
	 * 0 for the binary form, otherwise the stored "ver" (or "version") value; the JSON loaders
	 * handle 100, 200 and 300 as distinct cases.
	 */
	public int		m_version;
	/**
	 * Nonzero selects the out/life/simian line set when reading and drawing; zero selects
	 * out/life/head/heart.
	 */
	public int		m_simian;
	/**
	 * Each line array is flat pairs, [x0, y0, x1, y1, ...], or null when its key was missing or
	 * unreadable.
	 */
	public float[]	m_out_line;
	public float[]	m_life_line;
	public float[]	m_head_line;
	public float[]	m_heart_line;
	public float[]	m_simian_line;
	
	/**
	 * Read only from version 300 JSON or the JSON file form; null otherwise.
	 */
	public int []m_status_finger_length;
	/**
	 * -1 for this and m_fateline_strength means the value was not present in the source.
	 */
	public int m_num_marriage_lines;
	public int m_fateline_strength;

	public TesData()
	{
		m_lastModfy = -1;
		m_select_color = 0;
		m_version = 0;
		m_simian = 0;
		m_ImageData = null;
		m_out_line = null;
		m_life_line = null;
		m_head_line = null;
		m_heart_line = null;
		m_simian_line = null;
		
		m_num_marriage_lines = -1;
		m_fateline_strength = -1;
		m_status_finger_length = null;
	}
	
	/**
	 * Drops the image and line arrays so they can be collected and restores the "absent" markers;
	 * name, type, file name, colour index and timestamp are kept.
	 */
	public void release()
	{
		m_version = 0;
		m_simian = 0;
		m_ImageData = null;
		m_out_line = null;
		m_life_line = null;
		m_head_line = null;
		m_heart_line = null;
		m_simian_line = null;
		
		m_num_marriage_lines = -1;
		m_fateline_strength = -1;
		m_status_finger_length = null;
	}
	
	
	/**
	 * Reads the version from "ver", falling back to "version", then branches: 100 returns name,
	 * type and image only; 200 also reads an optional name; 300 reads the three extra fields.
	 * Lines and image follow for 200, 300 and any other version. A missing required key (version,
	 * type, simian, or base_width when mirroring) is caught by the outer handler, so the method
	 * logs it and returns null rather than throwing.
	 */
	public static TesData LoadTesouTesDataFromJSON( JSONObject tes_info, boolean gesture_dir) throws Exception
	{
		TesData tesou_tes = new TesData();
		Lib.LogI("LoadTesouTesDataFromJSON()");
		try {
			// Set only when "ver" is absent and "version" supplies the number; combined with
			// gesture_dir it triggers the x mirroring further down.
			boolean export_version_old = false;
			try {
				tesou_tes.m_version = tes_info.getInt("ver");
				Lib.LogI( "ver = " + tesou_tes.m_version);
			} catch ( Exception e ) {
				// If neither key exists this throws into the outer catch and the method returns
				// null.
				tesou_tes.m_version = tes_info.getInt("version");
				Lib.LogI( "version = " + tesou_tes.m_version);
				export_version_old = true;
			}
			
			
			// Early return: line arrays stay null and m_simian stays 0 for version 100.
			if ( tesou_tes.m_version == 100 ) {
				//version 100 == old version 
				tesou_tes.m_TesouName = tes_info.getString("filename");
				
				tesou_tes.m_TesouType = tes_info.getString("type");
				tesou_tes.m_ImageData = Base64.decode( (String)tes_info.get("image") , Base64.DEFAULT);
				return tesou_tes;
			}
			
			// For any version other than 100 and 200, m_TesouName is never assigned here and stays
			// null.
			if ( tesou_tes.m_version == 200 ) {
				try {
					tesou_tes.m_TesouName = tes_info.getString("filename");
				} catch ( Exception e ) {
					tesou_tes.m_TesouName = "";
				}
			} else if ( tesou_tes.m_version == 300 ) {
				
				//(1) num_marriage_line
				try {
					tesou_tes.m_num_marriage_lines = tes_info.getInt("num_marriage_lines");
				} catch ( Exception e ) {
				}
				//(2) fateline_strength
				try {
					tesou_tes.m_fateline_strength = tes_info.getInt("fateline_strength");
				} catch ( Exception e ) {
				}
				//(3) finger_length
				try {
					// org.json's getJSONArray throws on a missing key, so absence lands in the
					// catch and m_status_finger_length stays null.
					JSONArray json = tes_info.getJSONArray("finger_length");
					if ( json != null ) {
						tesou_tes.m_status_finger_length = new int[json.length()];
						for ( int ii=0; ii<json.length(); ii++) {
							tesou_tes.m_status_finger_length[ii] = json.getInt(ii);
						}
					}
				} catch ( Exception e ) {
				}
			}

			
			// Accepts either key name; if both are missing the whole load returns null.
			try {
				tesou_tes.m_TesouType = tes_info.getString("type");
			} catch ( Exception e ) {
				tesou_tes.m_TesouType = tes_info.getString("tesou_type");
			}
			
			// Same two-key fallback; the result decides which line keys are read below.
			try {
				tesou_tes.m_simian = tes_info.getInt("simian");
			} catch ( Exception e ) {
				tesou_tes.m_simian = tes_info.getInt("status_simian");
			}
			Lib.LogI2("READ LineDATA");
			
			if ( tesou_tes.m_simian != 0 ) {
				
				//simian line
				try {
					// A missing key leaves the array null; a non-numeric element throws mid-loop,
					// leaving the array allocated with zeros from that index on.
					JSONArray json = tes_info.getJSONArray("out_line");
					if ( json != null ) {
						tesou_tes.m_out_line = new float[json.length()];
						for ( int ii=0; ii<json.length(); ii++) {
							tesou_tes.m_out_line[ii] = (float)json.getDouble(ii);
						}
					}
				} catch ( Exception e ) {
					Lib.LogI2( e.toString() );
				}
				try {
					JSONArray json = tes_info.getJSONArray("life_line");
					if ( json != null ) {
						tesou_tes.m_life_line = new float[json.length()];
						for ( int ii=0; ii<json.length(); ii++) {
							tesou_tes.m_life_line[ii] = (float)json.getDouble(ii);
						}
					}
				} catch ( Exception e ) {
					Lib.LogI2( e.toString() );
				}
				// simian_line replaces head_line and heart_line in this branch, which stay null.
				try {
					JSONArray json = tes_info.getJSONArray("simian_line");
					if ( json != null ) {
						tesou_tes.m_simian_line = new float[json.length()];
						for ( int ii=0; ii<json.length(); ii++) {
							tesou_tes.m_simian_line[ii] = (float)json.getDouble(ii);
						}
					}
				} catch ( Exception e ) {
					Lib.LogI2( e.toString() );
				}
				
			} else {
			
				//normal line
				try {
					JSONArray json = tes_info.getJSONArray("out_line");
					if ( json != null ) {
						tesou_tes.m_out_line = new float[json.length()];
						for ( int ii=0; ii<json.length(); ii++) {
							tesou_tes.m_out_line[ii] = (float)json.getDouble(ii);
						}
					}
				} catch ( Exception e ) {
					Lib.LogI2( e.toString() );
				}
				try {
					JSONArray json = tes_info.getJSONArray("life_line");
					if ( json != null ) {
						tesou_tes.m_life_line = new float[json.length()];
						for ( int ii=0; ii<json.length(); ii++) {
							tesou_tes.m_life_line[ii] = (float)json.getDouble(ii);
						}
					}
				} catch ( Exception e ) {
					Lib.LogI2( e.toString() );
				}
				try {
					JSONArray json = tes_info.getJSONArray("head_line");
					if ( json != null ) {
						tesou_tes.m_head_line = new float[json.length()];
						for ( int ii=0; ii<json.length(); ii++) {
							tesou_tes.m_head_line[ii] = (float)json.getDouble(ii);
						}
					}
				} catch ( Exception e ) {
					Lib.LogI2( e.toString() );
				}
				try {
					JSONArray json = tes_info.getJSONArray("heart_line");
					if ( json != null ) {
						tesou_tes.m_heart_line = new float[json.length()];
						for ( int ii=0; ii<json.length(); ii++) {
							tesou_tes.m_heart_line[ii] = (float)json.getDouble(ii);
						}
					}
				} catch ( Exception e ) {
					Lib.LogI2( e.toString() );
				}
			}
			
			
			//REVERSE
			if ( export_version_old == true && gesture_dir == true) {
				// Mirrors only the x of each out_line pair: with base_width 600, x 150 becomes
				// 450; y values and the other lines are unchanged, and an odd trailing value is
				// skipped by the length/2 bound. A missing base_width or null out_line throws into
				// the outer catch and yields null.
				int basew = tes_info.getInt("base_width");
				for ( int ii=0; ii<(tesou_tes.m_out_line.length/2); ii++) {
					tesou_tes.m_out_line[(ii * 2)+0] = basew - tesou_tes.m_out_line[(ii * 2)+0];
				}
			}
			
			
			Lib.LogI2("READ imageDATA");
			try {
				// A missing "image", a non-string value (ClassCastException) or invalid Base64
				// (IllegalArgumentException) all fall through to the placeholder below.
				tesou_tes.m_ImageData = Base64.decode( (String)tes_info.get("image") , Base64.DEFAULT);
			} catch ( Exception e ) {
				// tesou_tes is freshly built and nothing above sets m_select_color, so index 0 is
				// the entry used here.
				String []str_color = {
						"#a2a2a2",
						"#cb9191",
						"#91becb",
						"#cb925b",
						"#92bf72",
						"#bab09e",
					};
				// Fills a 602 by 802 canvas with the chosen colour, then strokes and fills the
				// outline in opaque white; with a null out_line both draw calls do nothing and the
				// image is plain colour.
				Bitmap bmp = Bitmap.createBitmap( 602, 802, Bitmap.Config.ARGB_8888 );
				Canvas drawCanvas = new Canvas(bmp);
				Paint drawPaint = new Paint();
				drawPaint.setColor(Color.parseColor(str_color[tesou_tes.m_select_color]));
				Rect r = new Rect(0,0,602,802);
				drawCanvas.drawRect( r , drawPaint);
				DrawLine( drawCanvas, tesou_tes.m_out_line, 3, 0xFFFFFFFF );
				DrawLineEnd( drawCanvas, tesou_tes.m_out_line, 3, 0xFFFFFFFF );
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument has no effect; the bitmap is recycled
				// only after its bytes are copied out.
				bmp.compress(Bitmap.CompressFormat.PNG, 100 , stream);
				tesou_tes.m_ImageData = stream.toByteArray();
				bmp.recycle();
			}
			
			return tesou_tes;
		} catch ( Exception e ) {
			// Every failure inside the try ends here, so callers get null instead of an exception
			// for bad input.
			Lib.LogI("!! " + e.toString());
		}
		return null;
	}
	
	
	
	
	
	/**
	 * Same parsing as LoadTesouTesDataFromJSON; the only difference is that the placeholder colour
	 * comes from select_color, which must be 0 to 5 or the out-of-range index sends the method to
	 * its null return. The tes2 argument is not read.
	 */
	public static TesData LoadTesouTesDataFromJSONShare( JSONObject tes_info, boolean gesture_dir, int select_color, boolean tes2 ) throws Exception
	{
		TesData tesou_tes = new TesData();
		Lib.LogI("LoadTesouTesDataFromJSON()");
		try {
			boolean export_version_old = false;
			try {
				tesou_tes.m_version = tes_info.getInt("ver");
				Lib.LogI( "ver = " + tesou_tes.m_version);
			} catch ( Exception e ) {
				tesou_tes.m_version = tes_info.getInt("version");
				Lib.LogI( "version = " + tesou_tes.m_version);
				// Same old-export marker as the other loader; it only matters when gesture_dir is
				// also true.
				export_version_old = true;
			}
			
			
			if ( tesou_tes.m_version == 100 ) {
				//version 100 == old version 
				tesou_tes.m_TesouName = tes_info.getString("filename");
				
				tesou_tes.m_TesouType = tes_info.getString("type");
				tesou_tes.m_ImageData = Base64.decode( (String)tes_info.get("image") , Base64.DEFAULT);
				return tesou_tes;
			}
			
			if ( tesou_tes.m_version == 200 ) {
				try {
					tesou_tes.m_TesouName = tes_info.getString("filename");
				} catch ( Exception e ) {
					tesou_tes.m_TesouName = "";
				}
			} else if ( tesou_tes.m_version == 300 ) {
				
				//(1) num_marriage_line
				try {
					tesou_tes.m_num_marriage_lines = tes_info.getInt("num_marriage_lines");
				} catch ( Exception e ) {
				}
				//(2) fateline_strength
				try {
					tesou_tes.m_fateline_strength = tes_info.getInt("fateline_strength");
				} catch ( Exception e ) {
				}
				//(3) finger_length
				try {
					JSONArray json = tes_info.getJSONArray("finger_length");
					if ( json != null ) {
						tesou_tes.m_status_finger_length = new int[json.length()];
						for ( int ii=0; ii<json.length(); ii++) {
							tesou_tes.m_status_finger_length[ii] = json.getInt(ii);
						}
					}
				} catch ( Exception e ) {
				}
			}

			
			try {
				tesou_tes.m_TesouType = tes_info.getString("type");
			} catch ( Exception e ) {
				tesou_tes.m_TesouType = tes_info.getString("tesou_type");
			}
			
			try {
				tesou_tes.m_simian = tes_info.getInt("simian");
			} catch ( Exception e ) {
				tesou_tes.m_simian = tes_info.getInt("status_simian");
			}
			Lib.LogI2("READ LineDATA");
			
			if ( tesou_tes.m_simian != 0 ) {
				
				//simian line
				try {
					JSONArray json = tes_info.getJSONArray("out_line");
					if ( json != null ) {
						tesou_tes.m_out_line = new float[json.length()];
						for ( int ii=0; ii<json.length(); ii++) {
							tesou_tes.m_out_line[ii] = (float)json.getDouble(ii);
						}
					}
				} catch ( Exception e ) {
					Lib.LogI2( e.toString() );
				}
				try {
					JSONArray json = tes_info.getJSONArray("life_line");
					if ( json != null ) {
						tesou_tes.m_life_line = new float[json.length()];
						for ( int ii=0; ii<json.length(); ii++) {
							tesou_tes.m_life_line[ii] = (float)json.getDouble(ii);
						}
					}
				} catch ( Exception e ) {
					Lib.LogI2( e.toString() );
				}
				try {
					JSONArray json = tes_info.getJSONArray("simian_line");
					if ( json != null ) {
						tesou_tes.m_simian_line = new float[json.length()];
						for ( int ii=0; ii<json.length(); ii++) {
							tesou_tes.m_simian_line[ii] = (float)json.getDouble(ii);
						}
					}
				} catch ( Exception e ) {
					Lib.LogI2( e.toString() );
				}
				
			} else {
			
				//normal line
				try {
					JSONArray json = tes_info.getJSONArray("out_line");
					if ( json != null ) {
						tesou_tes.m_out_line = new float[json.length()];
						for ( int ii=0; ii<json.length(); ii++) {
							tesou_tes.m_out_line[ii] = (float)json.getDouble(ii);
						}
					}
				} catch ( Exception e ) {
					Lib.LogI2( e.toString() );
				}
				try {
					JSONArray json = tes_info.getJSONArray("life_line");
					if ( json != null ) {
						tesou_tes.m_life_line = new float[json.length()];
						for ( int ii=0; ii<json.length(); ii++) {
							tesou_tes.m_life_line[ii] = (float)json.getDouble(ii);
						}
					}
				} catch ( Exception e ) {
					Lib.LogI2( e.toString() );
				}
				try {
					JSONArray json = tes_info.getJSONArray("head_line");
					if ( json != null ) {
						tesou_tes.m_head_line = new float[json.length()];
						for ( int ii=0; ii<json.length(); ii++) {
							tesou_tes.m_head_line[ii] = (float)json.getDouble(ii);
						}
					}
				} catch ( Exception e ) {
					Lib.LogI2( e.toString() );
				}
				try {
					JSONArray json = tes_info.getJSONArray("heart_line");
					if ( json != null ) {
						tesou_tes.m_heart_line = new float[json.length()];
						for ( int ii=0; ii<json.length(); ii++) {
							tesou_tes.m_heart_line[ii] = (float)json.getDouble(ii);
						}
					}
				} catch ( Exception e ) {
					Lib.LogI2( e.toString() );
				}
			}
			
			
			//REVERSE
			if ( export_version_old == true && gesture_dir == true) {
				// Same mirroring as the other loader: x becomes base_width minus x for each pair.
				int basew = tes_info.getInt("base_width");
				for ( int ii=0; ii<(tesou_tes.m_out_line.length/2); ii++) {
					tesou_tes.m_out_line[(ii * 2)+0] = basew - tesou_tes.m_out_line[(ii * 2)+0];
				}
			}
			
			
			Lib.LogI2("READ imageDATA");
			try {
				tesou_tes.m_ImageData = Base64.decode( (String)tes_info.get("image") , Base64.DEFAULT);
			} catch ( Exception e ) {
				String []str_color = {
						"#a2a2a2",
						"#cb9191",
						"#91becb",
						"#cb925b",
						"#92bf72",
						"#bab09e",
					};
				Bitmap bmp = Bitmap.createBitmap( 602, 802, Bitmap.Config.ARGB_8888 );
				Canvas drawCanvas = new Canvas(bmp);
				Paint drawPaint = new Paint();
				// The caller-supplied index picks the placeholder colour here instead of
				// m_select_color.
				drawPaint.setColor(Color.parseColor(str_color[select_color]));
				Rect r = new Rect(0,0,602,802);
				drawCanvas.drawRect( r , drawPaint);
				DrawLine( drawCanvas, tesou_tes.m_out_line, 3, 0xFFFFFFFF );
				DrawLineEnd( drawCanvas, tesou_tes.m_out_line, 3, 0xFFFFFFFF );
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100 , stream);
				tesou_tes.m_ImageData = stream.toByteArray();
				bmp.recycle();
			}
			
			return tesou_tes;
		} catch ( Exception e ) {
			Lib.LogI("!! " + e.toString());
		}
		return null;
	}
	
	
	
	
	/**
	 * Reads the leading header-sized bytes to choose between the binary form and the JSON text
	 * form. Only JSONException in the JSON branch is turned into a null result; file errors and
	 * other decoding failures propagate to the caller.
	 */
	public static TesData LoadTesouTesData( String filename ) throws Exception {
		TesData out = new TesData();
		Lib.LogI(filename);
		out.m_FileName = new String(filename);
		RandomAccessFile fp = new RandomAccessFile( filename , "r");
		long len = fp.length();
		Lib.LogI("FILE NAME " + filename + " FILE SIZE = " + len );
		
		// The header length comes from APPDATA.m_scrHead_100; a shorter file leaves the trailing
		// bytes of this buffer at zero.
		byte []read_kokan = new byte[ APPDATA.m_scrHead_100.length ];
		Lib.LogI("READ SIZE = " + fp.read(read_kokan));

		boolean new_save_data = false;
		// The JSON branch is taken only when at least one leading byte is nonzero and no position
		// holds the same byte as the header at that position; an all-zero start or a single
		// matching position selects the binary branch.
		for ( int ii=0; ii<read_kokan.length; ii++ ) {
			if( read_kokan[ii] != 0 ) {
				new_save_data = true;
			}
		}
		for ( int ii=0; ii<read_kokan.length; ii++ ) {
			if ( read_kokan[ii] != APPDATA.m_scrHead_100[ii] ) {
			} else {
				new_save_data = false;
			}
		}
		
		
		if( new_save_data == false ) {
			//-----------------------------------------------
			byte []temp = new byte[fp.readInt()];
			Lib.LogI("READ SIZE = " + fp.read(temp));
			out.m_TesouName = new String( temp );
			Lib.LogI( out.m_TesouName );

			//-----------------------------------------------
			temp = new byte[ fp.readInt() ];
			Lib.LogI("READ SIZE = " + fp.read(temp));
			out.m_TesouType = new String( temp );
			Lib.LogI( out.m_TesouType );

			//-----------------------------------------------
			temp = new byte[(int) (len - fp.getFilePointer())];
			Lib.LogI("READ SIZE = " + fp.read(temp));
			out.m_ImageData = temp;
			fp.close();
			
			File file = new File(filename);
			// Set only in this branch; the JSON branch leaves m_lastModfy at -1.
			out.m_lastModfy = file.lastModified();
		} else {
			Lib.LogI2("NEW VERSION SAVE DATA");
			// Rewinds because the header bytes are part of the JSON text and must be parsed too.
			fp.seek(0);
			byte []temp = new byte[(int) (len)];
			fp.read(temp);
			fp.close();

			try {
				JSONObject tes_info = new JSONObject( new String(temp) );
				
				// ver, filename, type, simian and image are required here; a missing one throws
				// JSONException and the method returns null. No mirroring is applied in this
				// branch.
				out.m_version = tes_info.getInt("ver");
				out.m_TesouName = tes_info.getString("filename");
				out.m_TesouType = tes_info.getString("type");
				out.m_simian = tes_info.getInt("simian");
				
				Lib.LogI2("READ LineDATA");

				//(1) num_marriage_line
				try {
					out.m_num_marriage_lines = tes_info.getInt("num_marriage_lines");
				} catch ( Exception e ) {
				}
				//(2) fateline_strength
				try {
					out.m_fateline_strength = tes_info.getInt("fateline_strength");
				} catch ( Exception e ) {
				}
				//(3) finger_length
				try {
					JSONArray json = tes_info.getJSONArray("finger_length");
					if ( json != null ) {
						out.m_status_finger_length = new int[json.length()];
						for ( int ii=0; ii<json.length(); ii++) {
							out.m_status_finger_length[ii] = json.getInt(ii);
						}
					}
				} catch ( Exception e ) {
				}

				
				if ( out.m_simian != 0 ) {

					//simian line
					try {
						JSONArray json = tes_info.getJSONArray("out_line");
						if ( json != null ) {
							out.m_out_line = new float[json.length()];
							for ( int ii=0; ii<json.length(); ii++) {
								out.m_out_line[ii] = (float)json.getDouble(ii);
							}
						}
					} catch ( Exception e ) {
						Lib.LogI2( e.toString() );
					}
					try {
						JSONArray json = tes_info.getJSONArray("life_line");
						if ( json != null ) {
							out.m_life_line = new float[json.length()];
							for ( int ii=0; ii<json.length(); ii++) {
								out.m_life_line[ii] = (float)json.getDouble(ii);
							}
						}
					} catch ( Exception e ) {
						Lib.LogI2( e.toString() );
					}
					try {
						JSONArray json = tes_info.getJSONArray("simian_line");
						if ( json != null ) {
							out.m_simian_line = new float[json.length()];
							for ( int ii=0; ii<json.length(); ii++) {
								out.m_simian_line[ii] = (float)json.getDouble(ii);
							}
						}
					} catch ( Exception e ) {
						Lib.LogI2( e.toString() );
					}

				} else {

					//normal line
					try {
						JSONArray json = tes_info.getJSONArray("out_line");
						if ( json != null ) {
							out.m_out_line = new float[json.length()];
							for ( int ii=0; ii<json.length(); ii++) {
								out.m_out_line[ii] = (float)json.getDouble(ii);
							}
						}
					} catch ( Exception e ) {
						Lib.LogI2( e.toString() );
					}
					try {
						JSONArray json = tes_info.getJSONArray("life_line");
						if ( json != null ) {
							out.m_life_line = new float[json.length()];
							for ( int ii=0; ii<json.length(); ii++) {
								out.m_life_line[ii] = (float)json.getDouble(ii);
							}
						}
					} catch ( Exception e ) {
						Lib.LogI2( e.toString() );
					}
					try {
						JSONArray json = tes_info.getJSONArray("head_line");
						if ( json != null ) {
							out.m_head_line = new float[json.length()];
							for ( int ii=0; ii<json.length(); ii++) {
								out.m_head_line[ii] = (float)json.getDouble(ii);
							}
						}
					} catch ( Exception e ) {
						Lib.LogI2( e.toString() );
					}
					try {
						JSONArray json = tes_info.getJSONArray("heart_line");
						if ( json != null ) {
							out.m_heart_line = new float[json.length()];
							for ( int ii=0; ii<json.length(); ii++) {
								out.m_heart_line[ii] = (float)json.getDouble(ii);
							}
						}
					} catch ( Exception e ) {
						Lib.LogI2( e.toString() );
					}
				}

				Lib.LogI2("READ imageDATA");
				// A non-string image value or invalid Base64 is not a JSONException, so it escapes
				// to the caller rather than yielding null.
				out.m_ImageData = Base64.decode( (String)tes_info.get("image") , Base64.DEFAULT);
			} catch ( JSONException e ) {
				Lib.LogI2("DATA BROKEN");
				out = null;
			}
		}
		Lib.LogI2( "LOAD DATA" );
		return out;
	}

	/**
	 * Rewrites the file at m_FileName: version 0 writes the whole binary layout from the fields,
	 * otherwise the existing JSON is reread and only "filename" is replaced, so in-memory line or
	 * image changes are not saved in that case.
	 */
	public void SaveTesData() throws Exception {
		RandomAccessFile fp = new RandomAccessFile( m_FileName , "rw");
		if ( m_version == 0 ) {
			fp.write( APPDATA.m_scrHead_100 );
			fp.writeInt( m_TesouName.getBytes().length );
			fp.write( m_TesouName.getBytes() );
			fp.writeInt( m_TesouType.getBytes().length );
			fp.write( m_TesouType.getBytes() );
			fp.write( m_ImageData );
		} else {
			long len = fp.length();

			fp.seek(0);
			byte []temp = new byte[(int) (len)];
			fp.read(temp);
			JSONObject tes_info = new JSONObject( new String(temp) );
			tes_info.put("filename", m_TesouName);

			fp.seek(0);
			fp.write( tes_info.toString().getBytes() );
		}
		// Truncates to the bytes just written so a shorter new content leaves no stale tail, e.g.
		// 1000 old bytes and 990 new ones give a 990-byte file.
		fp.setLength( fp.getFilePointer() );
		fp.close();
	}


	/**
	 * For a binary record, builds a version 100 object with exactly the three keys the version 100
	 * path of the JSON loaders reads back; otherwise returns the file's JSON as stored.
	 */
	public JSONObject getJSONObject() throws Exception
	{
		JSONObject out;
		if ( m_version == 0 ) {
			out = new JSONObject();
			out.put("ver", 100);
			out.put("filename", m_TesouName);
			out.put("type", m_TesouType);
			out.put("image", Base64.encodeToString( m_ImageData, Base64.DEFAULT ) );
		} else {
			RandomAccessFile fp = new RandomAccessFile( m_FileName , "r");
			byte []temp = new byte[(int) (fp.length())];
			fp.read(temp);
			out = new JSONObject( new String(temp) );
			fp.close();
		}
		return out;
	}

	/**
	 * Loads, renames and saves in place. All errors are swallowed; a broken JSON file makes the
	 * loader return null, the following field access throws, and nothing is written.
	 */
	public static void RenameTesouTesData( String fullpath , String new_name )
	{
		try {
			TesData out = LoadTesouTesData( fullpath );
			out.m_TesouName = new_name;
			out.SaveTesData();
			out.release();
		} catch( Exception e ) {
		}
	}

	/**
	 * Writes the binary layout that LoadTesouTesData's binary branch reads back; errors surface as
	 * IOException and the return value is always true.
	 */
	public static boolean SaveTesouTesData( String dir , String filename , String tesouName , String typeStr , byte []data ) throws IOException
	{
		Lib.LogI2( "SaveTesData() " + dir + "/" + filename );
		RandomAccessFile fp = new RandomAccessFile( dir + "/" + filename , "rw");
		fp.write( APPDATA.m_scrHead_100 );
		fp.writeInt( tesouName.getBytes().length );
		fp.write( tesouName.getBytes() );
		fp.writeInt( typeStr.getBytes().length );
		fp.write( typeStr.getBytes() );
		fp.write( data );
		fp.setLength( fp.getFilePointer() );
		fp.close();
		return true;
	}

	/**
	 * Builds a version 300 object with an empty filename. Line coordinates come from
	 * tesou_obj.get_calc_line_xy(index, width, height), index 0 giving the outline; a null result
	 * omits that key, which the loaders then treat as a null array. m_status_finger_length must be
	 * non-null because its length is read directly.
	 */
	public static JSONObject getTesouTes2DataJSON( String typeStr, int width, int height, byte []data , TesouObject tesou_obj ) throws IOException, JSONException
	{
		JSONObject tes = new JSONObject();
		tes.put("ver", 300);
		tes.put("filename", "");
		tes.put("type", typeStr);
		
		tes.put("simian", tesou_obj.m_status_simian);

		tes.put("num_marriage_lines", tesou_obj.m_num_marriage_lines);
		tes.put("fateline_strength", tesou_obj.m_fateline_strength);
		JSONArray tmp_json_array = new JSONArray();
		for ( int ii=0; ii<tesou_obj.m_status_finger_length.length; ii++ ) {
			tmp_json_array.put(ii, tesou_obj.m_status_finger_length[ii]);
		}
		tes.put("finger_length", tmp_json_array);

		JSONArray tmp = new JSONArray();
		float[] line_calc_plot = tesou_obj.get_calc_line_xy( 0, width, height );
		if ( line_calc_plot != null ) {
			for ( int ii=0; ii<line_calc_plot.length; ii++ ) {
				tmp.put(ii, line_calc_plot[ii]);
			}
			tes.put("out_line", tmp);
		}

		// Zero simian writes life, head and heart lines; nonzero writes life and simian lines,
		// matching the two branches the loaders read.
		if ( tesou_obj.m_status_simian == 0 ) {
			tmp = new JSONArray();
			line_calc_plot = tesou_obj.get_calc_line_xy( TesouObject.LINE_LIFE, width, height );
			if ( line_calc_plot != null ) {
				for ( int ii=0; ii<line_calc_plot.length; ii++ ) {
					tmp.put(ii, line_calc_plot[ii]);
				}
				tes.put("life_line", tmp);
			}

			tmp = new JSONArray();
			line_calc_plot = tesou_obj.get_calc_line_xy( TesouObject.LINE_HEAD, width, height );
			if ( line_calc_plot != null ) {
				for ( int ii=0; ii<line_calc_plot.length; ii++ ) {
					tmp.put(ii, line_calc_plot[ii]);
				}
				tes.put("head_line", tmp);
			}

			tmp = new JSONArray();
			line_calc_plot = tesou_obj.get_calc_line_xy( TesouObject.LINE_HEART, width, height );
			if ( line_calc_plot != null ) {
				for ( int ii=0; ii<line_calc_plot.length; ii++ ) {
					tmp.put(ii, line_calc_plot[ii]);
				}
				tes.put("heart_line", tmp);
			}
		} else {
			tmp = new JSONArray();
			line_calc_plot = tesou_obj.get_calc_line_xy( TesouObject.LINE_LIFE, width, height );
			if ( line_calc_plot != null ) {
				for ( int ii=0; ii<line_calc_plot.length; ii++ ) {
					tmp.put(ii, line_calc_plot[ii]);
				}
				tes.put("life_line", tmp);
			}
			tmp = new JSONArray();
			line_calc_plot = tesou_obj.get_calc_line_xy( TesouObject.LINE_SIMIAN, width, height );
			if ( line_calc_plot != null ) {
				for ( int ii=0; ii<line_calc_plot.length; ii++ ) {
					tmp.put(ii, line_calc_plot[ii]);
				}
				tes.put("simian_line", tmp);
			}
		}

		// Base64.DEFAULT inserts line breaks, which Base64.decode in the loaders accepts.
		tes.put("image", Base64.encodeToString( data, Base64.DEFAULT ) );
		return tes;
	}
	
	/**
	 * Builds the same version 300 object as getTesouTes2DataJSON, except that "filename" carries
	 * tesouName, and writes it as text to dir/filename; this is the JSON form LoadTesouTesData
	 * later detects.
	 */
	public static boolean SaveTesouTes2Data( String dir , String filename , String tesouName , String typeStr , int width , int height, byte []data , TesouObject tesou_obj ) throws IOException, JSONException
	{
		Lib.LogI("SaveTesouTes2Data = " + dir + "/" + filename );

		JSONObject tes = new JSONObject();
		tes.put("ver", 300);
		tes.put("filename", tesouName);
		tes.put("type", typeStr);
		
		tes.put("simian", tesou_obj.m_status_simian);

		tes.put("num_marriage_lines", tesou_obj.m_num_marriage_lines);
		tes.put("fateline_strength", tesou_obj.m_fateline_strength);
		JSONArray tmp_json_array = new JSONArray();
		for ( int ii=0; ii<tesou_obj.m_status_finger_length.length; ii++ ) {
			tmp_json_array.put(ii, tesou_obj.m_status_finger_length[ii]);
		}
		tes.put("finger_length", tmp_json_array);

		JSONArray tmp = new JSONArray();
		float[] line_calc_plot = tesou_obj.get_calc_line_xy( 0, width, height );
		if ( line_calc_plot != null ) {
			for ( int ii=0; ii<line_calc_plot.length; ii++ ) {
				tmp.put(ii, line_calc_plot[ii]);
			}
			tes.put("out_line", tmp);
		}

		if ( tesou_obj.m_status_simian == 0 ) {
			tmp = new JSONArray();
			line_calc_plot = tesou_obj.get_calc_line_xy( TesouObject.LINE_LIFE, width, height );
			if ( line_calc_plot != null ) {
				for ( int ii=0; ii<line_calc_plot.length; ii++ ) {
					tmp.put(ii, line_calc_plot[ii]);
				}
				tes.put("life_line", tmp);
			}

			tmp = new JSONArray();
			line_calc_plot = tesou_obj.get_calc_line_xy( TesouObject.LINE_HEAD, width, height );
			if ( line_calc_plot != null ) {
				for ( int ii=0; ii<line_calc_plot.length; ii++ ) {
					tmp.put(ii, line_calc_plot[ii]);
				}
				tes.put("head_line", tmp);
			}

			tmp = new JSONArray();
			line_calc_plot = tesou_obj.get_calc_line_xy( TesouObject.LINE_HEART, width, height );
			if ( line_calc_plot != null ) {
				for ( int ii=0; ii<line_calc_plot.length; ii++ ) {
					tmp.put(ii, line_calc_plot[ii]);
				}
				tes.put("heart_line", tmp);
			}
		} else {
			tmp = new JSONArray();
			line_calc_plot = tesou_obj.get_calc_line_xy( TesouObject.LINE_LIFE, width, height );
			if ( line_calc_plot != null ) {
				for ( int ii=0; ii<line_calc_plot.length; ii++ ) {
					tmp.put(ii, line_calc_plot[ii]);
				}
				tes.put("life_line", tmp);
			}
			tmp = new JSONArray();
			line_calc_plot = tesou_obj.get_calc_line_xy( TesouObject.LINE_SIMIAN, width, height );
			if ( line_calc_plot != null ) {
				for ( int ii=0; ii<line_calc_plot.length; ii++ ) {
					tmp.put(ii, line_calc_plot[ii]);
				}
				tes.put("simian_line", tmp);
			}
		}

		tes.put("image", Base64.encodeToString( data, Base64.DEFAULT ) );
		String json_str = tes.toString();
		Lib.LogI( json_str );

		RandomAccessFile fp = new RandomAccessFile( dir + "/" + filename , "rw");
		fp.write( json_str.getBytes() );
		// Truncation keeps a shorter rewrite from leaving bytes of a previous, longer file.
		fp.setLength( fp.getFilePointer() );
		fp.close();
		tesoueng.ChangeFilePermission( dir + "/" + filename );
		return true;
	}


	//-------------------------------------------------------------------------------
	//描画まわり
	public static void DrawLine(Canvas canvas, float lines[] , int wide , int col )
	{
		// Joins consecutive points with segments of stroke width wide+2: 8 floats are 4 points and
		// 3 segments, and fewer than 4 floats draw nothing.
		if ( lines != null ) {
			Paint paint = new Paint();
			paint.setStrokeWidth(wide+2);
			paint.setColor(col);
			paint.setStyle(Paint.Style.FILL);
			for ( int ii=0; ii<(lines.length/2)-1; ii++ ) {
				canvas.drawLine(lines[(ii*2)+0], lines[(ii*2)+1], lines[((ii+1)*2)+0], lines[((ii+1)*2)+1], paint);
			}
		}
	}
	public static void DrawLineEnd(Canvas canvas, float lines[] , int wide , int col )
	{
		// Closes the outline back to its first point and fills the enclosed area; at least 2
		// floats are needed or lines[1] is out of range, e.g. 6 floats give a filled triangle.
		if ( lines != null ) {
			Paint paint = new Paint();
			paint.setStrokeWidth(wide+2);
			paint.setColor(col);
			paint.setStyle(Paint.Style.FILL);

			// closed outline polygon, filled
			Path path = new Path();
			path.moveTo(lines[0], lines[1]);
			for ( int ii=1; ii<(lines.length/2); ii++ ) {
				path.lineTo(lines[(ii*2)+0], lines[(ii*2)+1]);
			}
			path.lineTo( lines[0], lines[1]);
			canvas.drawPath(path, paint);
		}
	}

	//-------------------------------------------------------------------------------

	public Bitmap getImage( BitmapFactory.Options options )
	{
		// With no image bytes, returns an empty transparent 602 by 802 bitmap; BitmapFactory
		// returns null for bytes it cannot decode.
		if ( m_ImageData == null ) {
			return Bitmap.createBitmap( 602, 802, Bitmap.Config.ARGB_8888 );
		}
		if ( options != null ) {
			return BitmapFactory.decodeByteArray( m_ImageData, 0, m_ImageData.length, options );
		}
		return BitmapFactory.decodeByteArray( m_ImageData, 0, m_ImageData.length );
	}

	public Bitmap getTesouLineBitmap( BitmapFactory.Options options )
	{
		// Decodes the image, copies it to a mutable ARGB_8888 bitmap because a Canvas needs a
		// mutable target, recycles the decoded original, then overlays the stored lines with
		// stroke width 3. Returns null when decoding fails.
		Bitmap temp = getImage( options );

		if ( temp != null ) {
			Bitmap bitmap = temp.copy( Bitmap.Config.ARGB_8888, true );
			temp.recycle();

			Canvas drawCanvas = new Canvas(bitmap);

			// Line colours come from TesouObject.m_line_color, index 0 for the outline; null
			// arrays are skipped by DrawLine, so the extra simian draw in the second branch does
			// nothing when that line is absent.
			if(m_simian != 0) {
				DrawLine( drawCanvas, m_out_line, 1, TesouObject.m_line_color[0] );
				DrawLine( drawCanvas, m_life_line, 1, TesouObject.m_line_color[TesouObject.LINE_LIFE] );
				DrawLine( drawCanvas, m_simian_line, 1, TesouObject.m_line_color[TesouObject.LINE_SIMIAN] );
			} else {
				DrawLine( drawCanvas, m_out_line, 1, TesouObject.m_line_color[0] );
				DrawLine( drawCanvas, m_life_line, 1, TesouObject.m_line_color[TesouObject.LINE_LIFE] );
				DrawLine( drawCanvas, m_head_line, 1, TesouObject.m_line_color[TesouObject.LINE_HEAD] );
				DrawLine( drawCanvas, m_heart_line, 1, TesouObject.m_line_color[TesouObject.LINE_HEART] );
				DrawLine( drawCanvas, m_simian_line, 1, TesouObject.m_line_color[TesouObject.LINE_SIMIAN] );
			}
			return bitmap;
		}
		return null;
	}
}
