/*
 * A UIButton that keeps the GestureDetector given to its constructor in gesDetect.
 */
package unbalance;

import android.content.Context;
import android.view.GestureDetector;

public class MenuButton extends UIButton
{
	GestureDetector gesDetect = null;
	
	public MenuButton(Context context,GestureDetector detect) {
		super(context);
		
		gesDetect = detect;
	}

}
