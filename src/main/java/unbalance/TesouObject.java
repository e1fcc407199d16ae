/*
 * Keeps one hand's analysis results and the point lists of its outline and four palm lines, and
 * draws those lines scaled onto an Android Canvas. The data arrives by one of two paths.
 * SetJSONData parses a JSONObject. Otherwise the caller sets the size fields and calls
 * alloc_line_buf, which hands the buffers to tesoueng.GetLineData; once m_json is set,
 * alloc_line_buf does nothing. Each line is a flat float array of interleaved x,y pairs in a base
 * space of m_base_width by m_base_height. The drawing methods and get_calc_line_xy stretch those
 * points to a target width and height, and the overloads without w and h take that size from the
 * Canvas itself.
 */
package unbalance;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TesouObject {
    /**
     * Gates TRACE; Print overwrites it with its own argument before it logs anything.
     */
    public boolean m_debug = false;

    /**
     * Logs msg at info level under the tag "tesou", but only while m_debug is true.
     */
    public void TRACE(String msg) {
        if (m_debug == true) {
            Log.i("tesou", msg);
        }
    }

    /**
     * Line indexes shared by get_calc_line_xy, the DrawLine overloads and tesoueng.GetLineData;
     * index 0 is the outline, and each index also picks its colour from m_line_color.
     */
    static public final int LINE_LIFE = 1;
    static public final int LINE_HEAD = 2;
    static public final int LINE_HEART = 3;
    static public final int LINE_SIMIAN = 4;

    static public final int OUT_LIFE = 0;

    public float m_image_scale;
    /**
     * Each size counts floats, not points, so a size of 10 holds five x,y points; a size of 0
     * leaves the matching array unallocated.
     */
    public int m_outline_size = 0;
    public int m_lifeline_size = 0;
    public int m_headline_size = 0;
    public int m_heartline_size = 0;
    public int m_simianline_size = 0;

    public float[] m_outline_xy = null;
    public float[] m_lifeline_xy = null;
    public float[] m_headline_xy = null;
    public float[] m_heartline_xy = null;
    public float[] m_simianline_xy = null;

    /**
     * Indexed by line index: outline yellow, life red, head green, heart blue, simian cyan.
     */
    static public final int[] m_line_color = {Color.YELLOW, Color.RED, Color.GREEN, Color.BLUE, Color.CYAN};

    /**
     * Base coordinate space of the stored points; every scale factor divides by these, so they
     * must be nonzero before drawing or scaling, and only SetJSONData assigns them here.
     */
    public int m_base_width;
    public int m_base_height;

    public int image_is_flipped;
    /**
     * Starts at -1 until SetJSONData or another caller assigns it.
     */
    public int hand_match_error = -1;
    public int m_num_marriage_lines = 0;
    public int m_fateline_strength = 0;

    public int m_status_head_life_join;
    public int m_status_head_bottom_location;
    public int m_status_heart_top;
    public int m_status_simian;
    public int m_status_recognised;

    /**
     * Five slots, filled from status_finger_length by SetJSONData and logged as yubi_0 to yubi_4
     * by Print.
     */
    public int [] m_status_finger_length = new int[5];
    /**
     * Non-null once SetJSONData has run; alloc_line_buf checks it so it does not replace the
     * parsed arrays.
     */
    public JSONObject m_json = null;

    /**
     * Sets m_debug from the argument first, so the traces below log only when debug is true; array
     * lengths are logged only for arrays that are not null.
     */
    public void Print(boolean debug)
    {
        m_debug = debug;

        TRACE("m_image_scale = " + m_image_scale);
        TRACE("m_outline_size = " + m_outline_size);
        TRACE("m_lifeline_size = " + m_lifeline_size);
        TRACE("m_headline_size = " + m_headline_size);
        TRACE("m_heartline_size = " + m_heartline_size);
        TRACE("m_simianline_size = " + m_simianline_size);

        if( m_outline_xy != null ) TRACE( "m_outline_xy = " + m_outline_xy.length );
        if( m_lifeline_xy != null ) TRACE( "m_lifeline_xy = " + m_lifeline_xy.length );
        if( m_headline_xy != null ) TRACE( "m_headline_xy = " + m_headline_xy.length );
        if( m_heartline_xy != null ) TRACE( "m_heartline_xy = " + m_heartline_xy.length );
        if( m_simianline_xy != null ) TRACE( "m_simianline_xy = " + m_simianline_xy.length );

        TRACE( "image_is_flipped = " + image_is_flipped );
        TRACE( "hand_match_error = " + hand_match_error );
        TRACE( "num_marriage_lines = " + m_num_marriage_lines );
        TRACE( "fateline_strength = " + m_fateline_strength );

        TRACE( "yubi_0 = " + m_status_finger_length[0] );
        TRACE( "yubi_1 = " + m_status_finger_length[1] );
        TRACE( "yubi_2 = " + m_status_finger_length[2] );
        TRACE( "yubi_3 = " + m_status_finger_length[3] );
        TRACE( "yubi_4 = " + m_status_finger_length[4] );
    }

    public void alloc_line_buf()
    {
        // Buffers already parsed from JSON are kept, and the engine is not asked for anything.
        if( m_json != null )
            return;

        // Arrays are sized from the size fields, which must be set before this call; a size of 0
        // allocates nothing, and that field is still passed to GetLineData below.
        if( m_outline_size > 0 )
            m_outline_xy = new float[m_outline_size];
        if( m_lifeline_size > 0 )
            m_lifeline_xy = new float[m_lifeline_size];
        if( m_headline_size > 0 )
            m_headline_xy = new float[m_headline_size];
        if( m_heartline_size > 0 )
            m_heartline_xy = new float[m_heartline_size];
        if( m_simianline_size > 0 )
            m_simianline_xy = new float[m_simianline_size];

        tesoueng.GetLineData( 0, m_outline_size, m_outline_xy );
        tesoueng.GetLineData( LINE_LIFE, m_lifeline_size, m_lifeline_xy );
        tesoueng.GetLineData( LINE_HEAD, m_headline_size, m_headline_xy );
        tesoueng.GetLineData( LINE_HEART, m_heartline_size, m_heartline_xy );

        // reverse the point order of the heart line
        if( m_heartline_size > 0 ) {
            // Reads from a clone while the field is overwritten, so each point keeps its x,y pair.
            // Point i takes point n-1-i, where n is the point count: with points A, B, C (six
            // floats) the result is C, B, A.
            float[] heart_line_pre = m_heartline_xy.clone();
            for( int i = 0; i < heart_line_pre.length / 2; i++ ) {
                m_heartline_xy[i*2+0] = heart_line_pre[(heart_line_pre.length / 2 - 1 - i)*2+0];
                m_heartline_xy[i*2+1] = heart_line_pre[(heart_line_pre.length / 2 - 1 - i)*2+1];
            }
        }

        tesoueng.GetLineData( LINE_SIMIAN, m_simianline_size, m_simianline_xy );
    }

    public float [] get_calc_line_xy(int index, int w, int h)
    {
        float[] buf = null;

        // Scale factors from base space to the target size: with m_base_width 640 and w 320, mag_x
        // is 0.5, so a stored x of 100 becomes 50.
        float mag_x = (float)w / m_base_width;
        float mag_y = (float)h / m_base_height;

        // Index 0 is the outline. An index outside 0 to 4, or a line whose array is null, returns
        // null. The result is a copy, so the stored arrays are never changed.
        switch( index ) {
            case 0: {
                if( m_outline_xy != null )
                    buf = m_outline_xy.clone();
            }
            break;
            case LINE_LIFE:     // life line
            {
                if( m_lifeline_xy != null )
                    buf = m_lifeline_xy.clone();
            }
            break;
            case LINE_HEAD:     // head line
            {
                if( m_headline_xy != null )
                    buf = m_headline_xy.clone();
            }
            break;
            case LINE_HEART:     // heart line
            {
                if( m_heartline_xy != null )
                    buf = m_heartline_xy.clone();
            }
            break;
            case LINE_SIMIAN:     // simian
            {
                if( m_simianline_xy != null )
                    buf = m_simianline_xy.clone();
            }
            break;
        }

        // Even slots are x and odd slots are y, so each pair is scaled by the factor for its own
        // axis.
        if( buf != null ) {
            float[] buf_pre = buf.clone();
            for (int i = 0; i < buf.length / 2; i++) {
                buf[i * 2 + 0] = mag_x * buf_pre[i * 2 + 0];
                buf[i * 2 + 1] = mag_y * buf_pre[i * 2 + 1];
            }
        }

        return buf;
    }

    /**
     * Draws each line as a chain of segments joining consecutive points, so an array of six floats
     * holds three points and gives two segments; the stroke width is weight plus 2.
     */
    public void DrawLine(Canvas c, int weight, int w, int h)
    {
        float tmp_x, tmp_y, tmp_x2, tmp_y2, mag_x, mag_y;

        Paint paint = new Paint();

        mag_x = (float)w / m_base_width;
        mag_y = (float)h / m_base_height;

        paint.setStrokeWidth(weight+2);
        paint.setColor(m_line_color[0]);
        paint.setStyle(Paint.Style.FILL);

        // The outline is drawn first in yellow whenever it exists, so the palm lines are painted
        // over it.
        if( m_outline_xy != null ) {
            for (int i = 0; i < m_outline_xy.length/2-1; i++) {
                tmp_x = mag_x * m_outline_xy[i*2+0];
                tmp_y = mag_y * m_outline_xy[i*2+1];
                tmp_x2 = mag_x * m_outline_xy[i*2+2];
                tmp_y2 = mag_y * m_outline_xy[i*2+3];

                c.drawLine(tmp_x, tmp_y, tmp_x2, tmp_y2, paint);
            }
        }

        // When a simian line exists, only the life line and the simian line are drawn after the
        // outline; otherwise the life, head and heart lines are drawn.
        if( m_simianline_xy != null ) {
            paint.setColor(m_line_color[LINE_LIFE]);

            if( m_lifeline_xy != null ) {
                for (int i = 0; i < m_lifeline_xy.length / 2 - 1; i++) {
                    tmp_x = mag_x * m_lifeline_xy[i * 2 + 0];
                    tmp_y = mag_y * m_lifeline_xy[i * 2 + 1];
                    tmp_x2 = mag_x * m_lifeline_xy[i * 2 + 2];
                    tmp_y2 = mag_y * m_lifeline_xy[i * 2 + 3];

                    c.drawLine(tmp_x, tmp_y, tmp_x2, tmp_y2, paint);
                }
            }

            paint.setColor(m_line_color[LINE_SIMIAN]);

            if( m_simianline_xy != null ) {
                for (int i = 0; i < m_simianline_xy.length / 2 - 1; i++) {
                    tmp_x = mag_x * m_simianline_xy[i * 2 + 0];
                    tmp_y = mag_y * m_simianline_xy[i * 2 + 1];
                    tmp_x2 = mag_x * m_simianline_xy[i * 2 + 2];
                    tmp_y2 = mag_y * m_simianline_xy[i * 2 + 3];

                    c.drawLine(tmp_x, tmp_y, tmp_x2, tmp_y2, paint);
                }
            }
        }
        else {
            // life line
            paint.setColor(m_line_color[LINE_LIFE]);

            if( m_lifeline_xy != null ) {
                for (int i = 0; i < m_lifeline_xy.length / 2 - 1; i++) {
                    tmp_x = mag_x * m_lifeline_xy[i * 2 + 0];
                    tmp_y = mag_y * m_lifeline_xy[i * 2 + 1];
                    tmp_x2 = mag_x * m_lifeline_xy[i * 2 + 2];
                    tmp_y2 = mag_y * m_lifeline_xy[i * 2 + 3];

                    c.drawLine(tmp_x, tmp_y, tmp_x2, tmp_y2, paint);
                }
            }

            // head line
            paint.setColor(m_line_color[LINE_HEAD]);

            if( m_headline_xy != null ) {
                for (int i = 0; i < m_headline_xy.length / 2 - 1; i++) {
                    tmp_x = mag_x * m_headline_xy[i * 2 + 0];
                    tmp_y = mag_y * m_headline_xy[i * 2 + 1];
                    tmp_x2 = mag_x * m_headline_xy[i * 2 + 2];
                    tmp_y2 = mag_y * m_headline_xy[i * 2 + 3];

                    c.drawLine(tmp_x, tmp_y, tmp_x2, tmp_y2, paint);
                }
            }

            // heart line
            paint.setColor(m_line_color[LINE_HEART]);

            if( m_heartline_xy != null ) {
                for (int i = 0; i < m_heartline_xy.length / 2 - 1; i++) {
                    tmp_x = mag_x * m_heartline_xy[i * 2 + 0];
                    tmp_y = mag_y * m_heartline_xy[i * 2 + 1];
                    tmp_x2 = mag_x * m_heartline_xy[i * 2 + 2];
                    tmp_y2 = mag_y * m_heartline_xy[i * 2 + 3];

                    c.drawLine(tmp_x, tmp_y, tmp_x2, tmp_y2, paint);
                }
            }
        }
    }

    /**
     * Uses the Canvas's own width and height as the target size.
     */
    public void DrawLine(Canvas c, int weight)
    {
        int w, h;
        w = c.getWidth();
        h = c.getHeight();
        DrawLine( c, weight, w, h );
    }

    /**
     * Draws only the outline, with the same scaling, colour and stroke width as DrawLine.
     */
    public void DrawOutLine(Canvas c, int weight, int w, int h)
    {
        float tmp_x, tmp_y, tmp_x2, tmp_y2, mag_x, mag_y;

        Paint paint = new Paint();

        mag_x = (float)w / m_base_width;
        mag_y = (float)h / m_base_height;

        paint.setStrokeWidth(weight+2);
        paint.setColor(m_line_color[0]);
        paint.setStyle(Paint.Style.FILL);

        if( m_outline_xy != null ) {
            for (int i = 0; i < m_outline_xy.length/2-1; i++) {
                tmp_x = mag_x * m_outline_xy[i*2+0];
                tmp_y = mag_y * m_outline_xy[i*2+1];
                tmp_x2 = mag_x * m_outline_xy[i*2+2];
                tmp_y2 = mag_y * m_outline_xy[i*2+3];

                c.drawLine(tmp_x, tmp_y, tmp_x2, tmp_y2, paint);
            }
        }
    }

    public void DrawOutLine(Canvas c, int weight)
    {
        int w, h;
        w = c.getWidth();
        h = c.getHeight();
        DrawOutLine( c, weight, w, h );
    }

    /**
     * Draws only the line named by line_index, in that line's colour, and only the leading
     * fraction per of its points; line_index must be 0 to 4 because it indexes m_line_color, and 0
     * matches no branch, so nothing is drawn. The float bound length/2*per - 1 sets the segment
     * count. With ten floats (five points) and per 0.5 the bound is 1.5, so i runs 0 and 1 and two
     * segments are drawn. With per 1.0 the bound is 4, which draws the full line.
     */
    public void DrawLine(Canvas c, int weight, int w, int h, float per, int line_index)
    {
        float tmp_x, tmp_y, tmp_x2, tmp_y2, mag_x, mag_y;

        Paint paint = new Paint();

        mag_x = (float)w / m_base_width;
        mag_y = (float)h / m_base_height;

        paint.setStrokeWidth(weight+2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(m_line_color[line_index]);

        if( line_index == LINE_LIFE )     // life line
        {
            if( m_lifeline_xy != null ) {
                for (int i = 0; i < m_lifeline_xy.length / 2 * per - 1; i++) {
                    tmp_x = mag_x * m_lifeline_xy[i * 2 + 0];
                    tmp_y = mag_y * m_lifeline_xy[i * 2 + 1];
                    tmp_x2 = mag_x * m_lifeline_xy[i * 2 + 2];
                    tmp_y2 = mag_y * m_lifeline_xy[i * 2 + 3];
                    c.drawLine(tmp_x, tmp_y, tmp_x2, tmp_y2, paint);
                }
            }
        }

        if( line_index == LINE_HEAD )     // head line
        {
            if( m_headline_xy != null ) {
                for( int i = 0; i < m_headline_xy.length/2*per - 1; i++ ) {
                    tmp_x = mag_x * m_headline_xy[i*2+0];
                    tmp_y = mag_y * m_headline_xy[i*2+1];
                    tmp_x2 = mag_x * m_headline_xy[i*2+2];
                    tmp_y2 = mag_y * m_headline_xy[i*2+3];

                    c.drawLine(tmp_x, tmp_y, tmp_x2, tmp_y2, paint);
                }
            }
        }

        if( line_index == LINE_HEART )     // heart line
        {
            if( m_heartline_xy != null ) {
                for( int i = 0; i < m_heartline_xy.length/2*per - 1; i++ ) {
                    tmp_x = mag_x * m_heartline_xy[i*2+0];
                    tmp_y = mag_y * m_heartline_xy[i*2+1];
                    tmp_x2 = mag_x * m_heartline_xy[i*2+2];
                    tmp_y2 = mag_y * m_heartline_xy[i*2+3];

                    c.drawLine(tmp_x, tmp_y, tmp_x2, tmp_y2, paint);
                }
            }
        }

        if( line_index == LINE_SIMIAN )     // simian line
        {
            if( m_simianline_xy != null ) {
                for( int i = 0; i < m_simianline_xy.length/2*per - 1; i++ ) {
                    tmp_x = mag_x * m_simianline_xy[i*2+0];
                    tmp_y = mag_y * m_simianline_xy[i*2+1];
                    tmp_x2 = mag_x * m_simianline_xy[i*2+2];
                    tmp_y2 = mag_y * m_simianline_xy[i*2+3];

                    c.drawLine(tmp_x, tmp_y, tmp_x2, tmp_y2, paint);
                }
            }
        }
    }

    /**
     * Caps per at 1.0 so the loop bound never passes the last point; a per of zero or less draws
     * nothing.
     */
    public void DrawLine(Canvas c, int weight, float per, int line_index)
    {
        int w, h;
        if( per >= 1.0f )
            per = 1.0f;

        w = c.getWidth();
        h = c.getHeight();
        DrawLine( c, weight, w, h, per, line_index );
    }

    /**
     * Stores json first, so alloc_line_buf will skip engine loading even if the parsing below
     * stops early.
     */
    public void SetJSONData( JSONObject json )
    {
        m_json = json;
        int i;

        // A missing key or a wrong type throws JSONException, which is caught with no action;
        // fields read before the failure keep their new values, and the rest stay as they were.
        try {
            m_image_scale = (float)m_json.getDouble("m_image_scale");

            m_base_width = m_json.getInt("m_base_width");
            m_base_height = m_json.getInt("m_base_height");

            image_is_flipped = m_json.getInt("image_is_flipped");
            hand_match_error = m_json.getInt("hand_match_error");
            m_num_marriage_lines = m_json.getInt("num_marriage_lines");
            m_fateline_strength = m_json.getInt("fateline_strength");

            m_status_head_life_join = m_json.getInt("status_head_life_join");
            m_status_head_bottom_location = m_json.getInt("status_head_bottom_location");
            m_status_heart_top = m_json.getInt("status_heart_top");

            m_status_simian = m_json.getInt("status_simian");
            m_status_recognised = m_json.getInt("status_recognised");

            JSONArray json_finger = m_json.getJSONArray("status_finger_length");

            // status_finger_length must hold at most five entries, the size of
            // m_status_finger_length.
            for( i = 0; i < json_finger.length(); i++ ) {
                m_status_finger_length[i] = json_finger.getInt(i);
            }

            JSONArray json_out_line = m_json.getJSONArray("outline");
            JSONArray json_life_line = m_json.getJSONArray("lifeline");
            JSONArray json_head_line = m_json.getJSONArray("headline");
            JSONArray json_heart_line = m_json.getJSONArray("heartline");
            JSONArray json_simian_line = m_json.getJSONArray("simianline");

            // Sizes are JSON array lengths, that is, float counts, in the same units that
            // alloc_line_buf expects.
            m_outline_size = json_out_line.length();
            m_lifeline_size = json_life_line.length();
            m_headline_size = json_head_line.length();
            m_heartline_size = json_heart_line.length();
            m_simianline_size = json_simian_line.length();

            // An empty JSON array allocates nothing, so that field keeps its previous value (null
            // by default) and its fill loop below runs zero times.
            if (m_outline_size > 0)
                m_outline_xy = new float[m_outline_size];
            if (m_lifeline_size > 0)
                m_lifeline_xy = new float[m_lifeline_size];
            if (m_headline_size > 0)
                m_headline_xy = new float[m_headline_size];
            if (m_heartline_size > 0)
                m_heartline_xy = new float[m_heartline_size];
            if (m_simianline_size > 0)
                m_simianline_xy = new float[m_simianline_size];

            for (i = 0; i < json_out_line.length(); i++)
                m_outline_xy[i] = (float) json_out_line.getDouble(i);
            for (i = 0; i < json_life_line.length(); i++)
                m_lifeline_xy[i] = (float) json_life_line.getDouble(i);
            for (i = 0; i < json_head_line.length(); i++)
                m_headline_xy[i] = (float) json_head_line.getDouble(i);
            // Unlike in alloc_line_buf, the heart line is stored in JSON order with no reversal.
            for (i = 0; i < json_heart_line.length(); i++)
                m_heartline_xy[i] = (float) json_heart_line.getDouble(i);
            for (i = 0; i < json_simian_line.length(); i++)
                m_simianline_xy[i] = (float) json_simian_line.getDouble(i);
        }
        catch( JSONException ex ) {
        }
    }
}
