package unbalance;

/**
 * A stored palm file (.tes or .tes2) with its modification time, as collected by
 * Lib.AddOtherDeleteTesouAppData.
 */
public class DeleteEditItem {
	String	m_FileName;
	long	m_Date;

	public DeleteEditItem( String fileName, long date ){
		m_FileName = fileName;
		m_Date = date;
	}
}
