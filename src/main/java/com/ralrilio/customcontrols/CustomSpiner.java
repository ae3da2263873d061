package com.ralrilio.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * A Spinner that also reports a selection of the position already selected, which the plain
 * OnItemSelectedListener does not.
 */
public class CustomSpiner extends Spinner {
	private AdapterView.OnItemSelectedListener mUnchangedListener;

	public CustomSpiner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
		mUnchangedListener = listener;
	}

	@Override
	public void setSelection(int position) {
		boolean unchanged = position == getSelectedItemPosition();
		super.setSelection(position);
		if (unchanged)
			notifyUnchanged(position);
	}

	@Override
	public void setSelection(int position, boolean animate) {
		boolean unchanged = position == getSelectedItemPosition();
		super.setSelection(position, animate);
		if (unchanged)
			notifyUnchanged(position);
	}

	private void notifyUnchanged(int position) {
		if (mUnchangedListener != null)
			mUnchangedListener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
	}
}
