/*
 * Callback for a date-time pick; overriding cancel is optional.
 */
package mappen.android.juxtalab.com.mappen.views;

import java.util.Date;

public abstract class SlideDateTimeListener {
	
	public abstract void onDateTimeSet(Date date);
	
	public void onDateTimeCancel() {
		
	}
}
