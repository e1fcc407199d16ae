package unbalance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Rows of the hand lists. Each row is a OneCellView filled by a LoadHandTask for its item; a hand
 * already loaded for the same path is taken from ImageCache instead of loading it again.
 * delete mode shows each guest row's check (TesouListItem.m_bCheck), edit mode the edit icon.
 */
public class TesouListArrayAdapter extends ArrayAdapter<TesouListItem> {

	boolean m_edit;
	boolean m_delete;

	public TesouListArrayAdapter( Context context, List<TesouListItem> items, boolean edit, boolean delete ){
		super( context, 0, items );
		m_edit = edit;
		m_delete = delete;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ){
		final TesouListItem item = getItem( position );
		OneCellView cell = ( convertView instanceof OneCellView ) ? (OneCellView)convertView : new OneCellView( getContext() );

		// A reused row may still be loading the item it showed before.
		if( cell.getTag() instanceof LoadHandTask ){
			((LoadHandTask)cell.getTag()).cancel( false );
		}
		cell.release();

		LoadHandTask task = new LoadHandTask( getContext(), cell, item, position, m_edit, m_delete ){
			@Override
			protected void onPostExecute( LoadhandTaskResult result ){
				if( result.m_hand_data != null ){
					ImageCache.put( item.m_FileName, result );
				}
				super.onPostExecute( result );
			}
		};
		cell.setTag( task );

		LoadhandTaskResult cached = ImageCache.get( item.m_FileName );
		if( cached != null ){
			task.onPostExecute( cached );
		}else{
			task.execute( item.m_FileName );
		}
		return cell;
	}
}
