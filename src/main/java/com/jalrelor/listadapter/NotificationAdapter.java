/*
 * Renders T2NotificationHolder entries into notification_item rows with a name, an optional
 * message line, a formatted time and a profile picture. setNotify must be called before the list
 * draws, because getCount and getView read mNotify directly. Partnership notifications show the
 * sender and hide the message line, while every other type shows the category name and the title.
 * The picture is the signed-in user's own when they are the sender; otherwise its name comes from
 * the local database.
 */
package com.jalrelor.listadapter;

import DataHolder.T2NotificationHolder;
import DataHolder.UserData;

import T2Database.T2DBAdapter;

import IxveDor.DateHelper;
import IxveDor.ImageLoader;
import IxveDor.WebAPIs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilio.jalrelor.R;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
	ArrayList<T2NotificationHolder> mNotify = null;
	Context mContext = null;
	LayoutInflater mInflater = null;
	ImageLoader mImageLoader = null;

	public NotificationAdapter(Context inContext) {
		mContext = inContext;
		mInflater = LayoutInflater.from(inContext);
		mImageLoader = new ImageLoader(mContext);
	}

	public void setNotify(ArrayList<T2NotificationHolder> notify) {
		mNotify = notify;
	}

	@Override
	public int getCount() {
		return mNotify.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows may hold another notification's content, so every view below is set again.
		View cell = convertView;
		if (cell == null) {
			cell = mInflater.inflate(R.layout.notification_item, null);
		}

		cell.invalidate();
		ImageView pic = (ImageView) cell.findViewById(R.id.profileImageView);
		TextView nameField = (TextView) cell
				.findViewById(R.id.notification_name_view);
		TextView msgField = (TextView) cell
				.findViewById(R.id.notification_comment_view);
		TextView dateField = (TextView) cell
				.findViewById(R.id.notification_date_view);

		T2NotificationHolder notify = mNotify.get(position);

		// An empty time is never passed to DateHelper and leaves the date field blank.
		String dateString = "";
		String notifyTime = notify.getNotifyTime();
		if (notifyTime.length() > 0) {
			dateString = DateHelper.getDateStringForCategoryItems(notifyTime);
		}

		String type = notify.getNotifyType();
		
		String picName = null;
		String creatorId = null;
		
		// Both branches set the date text, so recycled rows are always overwritten.
		if (type.equals(T2NotificationHolder.kPartnershipNotification)) {
			nameField.setText(notify.getNotifySender());
			msgField.setVisibility(View.GONE);
			dateField.setText(dateString);
		} else {
			nameField.setText(notify.getNotifyCategoryname());
			// a recycled partnership cell may have hidden the message field
			msgField.setVisibility(View.VISIBLE);
			msgField.setText(notify.getNotifyTitle());
			dateField.setText(dateString);
		}
		
		// The sender id decides whether the picture is the signed-in user's own.
		creatorId = notify.getNotifySenderId();
		if (creatorId.equals(UserData.userid)) {
			picName = UserData.userpic;
		} else {
			// Partnership pictures are looked up by sender name through getPicFile, and other
			// types by sender id through getPicName.
			if (type.equals(T2NotificationHolder.kPartnershipNotification)) {
				picName = T2DBAdapter.getInstance().getPicFile(
						notify.getNotifySender());
			} else {

				picName = T2DBAdapter.getInstance().getPicName(creatorId);
			}

		}

		String url = WebAPIs.getProfilePictureURL(picName);
		mImageLoader.DisplayImage(url, pic, false);
		return cell;
	}
}
