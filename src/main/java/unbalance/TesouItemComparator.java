package unbalance;

import java.util.Comparator;

/**
 * Order of the hand lists: the own entry (date -1, mytesou.hand) first, then the others by date,
 * newest first.
 */
public class TesouItemComparator implements Comparator<TesouListItem> {

	public int compare( TesouListItem a, TesouListItem b ){
		long da = ( a.m_Date == -1 ) ? Long.MAX_VALUE : a.m_Date;
		long db = ( b.m_Date == -1 ) ? Long.MAX_VALUE : b.m_Date;
		return Long.compare( db, da );
	}
}
