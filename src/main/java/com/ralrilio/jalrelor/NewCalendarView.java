/*
 * Extends the platform CalendarView with a per-instance array of 35 flags; each of the three
 * constructors just forwards to the matching superclass constructor, covering creation from code
 * and from an XML layout.
 */
package com.ralrilio.jalrelor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;

public class NewCalendarView extends CalendarView {
	// For Marking Dates That represents Task As Available
	boolean[] taskAvailable = new boolean[35];

	public NewCalendarView(Context context) {
		super(context);
	}

	public NewCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewCalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
