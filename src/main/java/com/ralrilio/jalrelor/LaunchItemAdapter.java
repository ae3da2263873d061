package com.ralrilio.jalrelor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * adapter to show the top 3 items in the launch screen
 *
 */
class LaunchItemAdapter extends BaseAdapter{
	// Context object
	Context mContext;
	// LayoutInflater object
	LayoutInflater mInflater;
	
	public LaunchItemAdapter(Context inContext){
		
		mContext = inContext;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		// Always three rows; getView maps positions 0, 1 and 2 to existing user, new user and
		// about.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Icon and title are set on every call, so a recycled row never keeps another position's
	 * content.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// reference to the view
		View cell = convertView;
		// check for null
		if(cell == null){
			// inflate the XML for row view
			cell = mInflater.inflate(R.layout.launch_activity_item, null);
		}
		
		// text and image Id to be set
		int iconImageId = 0;
		int titleId = 0;
		
		// switch case for position
		switch (position) {
		// The case order fixes the row order on the launch screen; adding a row needs a case here
		// and a larger count.
		case 0:
			iconImageId = R.drawable.content_email;
			titleId = R.string.launch_existing_user;
			break;
		
		case 1:
			iconImageId = R.drawable.content_new_email;
			titleId = R.string.launch_new_user;
			break;
			
		case 2:
			iconImageId = R.drawable.images_slideshow;
			titleId = R.string.launch_about;
			break;
		default:
			break;
		}
		
		// icon
		ImageView itemIcon = (ImageView)cell.findViewById(R.id.item_icon);
		itemIcon.setImageDrawable(mContext.getResources().getDrawable(iconImageId));
		
		//title
		TextView title = (TextView) cell.findViewById(R.id.item_title);
		title.setText(mContext.getResources().getString(titleId));
	
		return cell;
	}

}
