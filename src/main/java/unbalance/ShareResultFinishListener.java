/*
 * Dialog click listener that finishes the ShareResult it was given whenever any dialog button is
 * pressed.
 */
package unbalance;

import android.content.DialogInterface;

class ShareResultFinishListener implements DialogInterface.OnClickListener {

    final ShareResult activity;

    ShareResultFinishListener(ShareResult activity) {
    	this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    	activity.finish();
    }
}
