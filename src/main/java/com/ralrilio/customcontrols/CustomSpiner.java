/*
 * Extends Spinner with two reporting rules. Both setSelection overloads compare the requested
 * position with the current one before delegating. When the two are equal, they call
 * mUnchangedListener themselves, since the base class fires nothing then.
 * setOnItemSelectedListener wraps the given listener so that a position chosen before the first
 * onLayout is filtered out.
 */
package com.ralrilio.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * A Spinner that also reports a selection of the position already selected, which the plain
 * OnItemSelectedListener does not. A position set before the first layout is shown, not reported:
 * the user didn't pick it.
 */
public class CustomSpiner extends Spinner {
	private AdapterView.OnItemSelectedListener mUnchangedListener;
	private boolean mLaidOut = false;
	/**
	 * Position passed to setSelection(int) before the first layout. The wrapper swallows
	 * selections of it and clears it once another position is picked.
	 */
	private int mPreset = INVALID_POSITION;

	public CustomSpiner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
		mUnchangedListener = listener;
	}

	@Override
	public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
		super.setOnItemSelectedListener(listener == null ? null : new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == mPreset)
					return;
				mPreset = INVALID_POSITION;
				listener.onItemSelected(parent, view, position, id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				listener.onNothingSelected(parent);
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mLaidOut = true;
	}

	@Override
	public void setSelection(int position) {
		if (!mLaidOut)
			mPreset = position;
		// This is compared before super.setSelection, since afterwards the check would always be
		// true. Example: with item 2 selected, setSelection(2) reports 2 to mUnchangedListener.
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
