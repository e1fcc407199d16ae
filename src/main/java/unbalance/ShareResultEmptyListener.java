/*
 * Dialog click listener that ignores every click and only keeps the ShareResult it receives.
 */
package unbalance;

import android.content.DialogInterface;

class ShareResultEmptyListener implements DialogInterface.OnClickListener {

    final ShareResult activity;

    ShareResultEmptyListener(ShareResult activity) {
    	this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
