/*
 * Holds one list entry: a file name, a long date, a check flag that starts false, a new flag, and
 * hand data that starts null.
 */
package unbalance;

public class TesouListItem {
    String m_FileName;
    long m_Date;
    boolean m_bCheck = false;
    boolean m_new;
    HandTesData m_hand_data;

    public TesouListItem( String fileName, long date )
    {
        m_FileName = fileName;
        m_Date = date;
        m_hand_data = null;
        m_new = false;
    }

    public TesouListItem( String fileName, long date, boolean new_flag )
    {
        m_FileName = fileName;
        m_Date = date;
        m_hand_data = null;
        m_new = new_flag;
    }
}
