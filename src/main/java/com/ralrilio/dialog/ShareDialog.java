/*
 * Shows a dialog that lists the user's active partners with checkboxes for choosing whom to share
 * with. Share returns the edited id list, and Cancel returns the original one. A user who is not
 * subscribed sees a button that opens GoPremiumActivity instead. The constructor copies the
 * incoming ids into mNewSharedList and fills a per-row checked array. The inner adapter draws the
 * rows, and its checkbox handler keeps that list and array in step. In single-category mode the
 * creator can toggle every partner, while other users cannot uncheck partners who were already
 * shared.
 */
package com.ralrilio.dialog;

import DataHolder.UserData;
import DataHolder.UserPartnerAndInvitation;

import T2Database.T2DBAdapter;

import IxveDor.ImageLoader;
import IxveDor.WebAPIs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.listeners.OnShareDialogClickListner;
import com.ralrilio.jalrelor.GoPremiumActivity;
import com.ralrilio.jalrelor.R;

import java.util.ArrayList;

public class ShareDialog implements View.OnClickListener {

	private Dialog mDialog;
	private OnShareDialogClickListner mOnShareDialogClickListner;
	
	/**
	 * Shared by show and the row adapter.
	 */
	LayoutInflater inflater;
	private String[] mPartnerNames;
	/**
	 * Parallel to mPartners by index: entry i is partner i's checkbox state.
	 */
	private boolean[] mSharedPartnersValues;
	private Context mContext;
	private ArrayList< UserPartnerAndInvitation > mPartners;
	/**
	 * Ids already shared before the dialog opened; never null after construction, returned on
	 * Cancel and, for a non-creator, used to lock rows.
	 */
	private ArrayList<String> mOldSharedList;
	/**
	 * Working copy edited by checkbox clicks and passed to onShare.
	 */
	private ArrayList<String> mNewSharedList;
	private boolean isSingleCategory;
	/**
	 * Set only by the creator-id constructor; in other cases it stays null, the creator test in
	 * getView fails, and the non-creator rules apply.
	 */
	private String mCreatorId;
	ImageLoader mImageLoader = null;
	
	/**
	 * Plain mode: every row starts unchecked, while sharedList still seeds the list handed to
	 * onShare.
	 */
	public ShareDialog(Context context, ArrayList<String> sharedList, OnShareDialogClickListner onShareDialogClickListner) {
		this(context, sharedList, null, false, onShareDialogClickListner);
	}
	
	/**
	 * Single-category mode; the creator id is assigned after the chained constructor has run.
	 */
	public ShareDialog(Context context, ArrayList<String> sharedList, ArrayList<String> oldSharedList,
			String creatorid, OnShareDialogClickListner onShareDialogClickListner) {
		this (context, sharedList, oldSharedList, true, onShareDialogClickListner);
		mCreatorId = creatorid;
	}
	
	/**
	 * sharedList must not be null because of addAll; a null oldSharedList becomes an empty list.
	 */
	public ShareDialog(Context context, ArrayList<String> sharedList,ArrayList<String> oldSharedList, boolean isForSingleCategory, OnShareDialogClickListner onShareDialogClickListner) {
		mContext = context;
		mImageLoader = new ImageLoader(mContext);
		if(oldSharedList == null)
			mOldSharedList = new ArrayList<String>();
		else
			mOldSharedList = oldSharedList;
		isSingleCategory = isForSingleCategory;
		mOnShareDialogClickListner = onShareDialogClickListner;
		inflater = LayoutInflater.from(mContext);
		mPartners = UserPartnerAndInvitation.getActivePartners(mContext);
		mPartnerNames = new String[mPartners.size()];
		mSharedPartnersValues = new boolean[mPartners.size()];
		mNewSharedList = new ArrayList<String>();
		// A new list is filled so that checkbox edits do not touch the caller's sharedList.
		mNewSharedList.addAll(sharedList);
		int i = 0;
		for(UserPartnerAndInvitation partner : mPartners){
			mPartnerNames[i++] = partner.getName();
		}

		// Example: partners A, B, C with sharedList holding B's id give checked values false,
		// true, false.
		if(isForSingleCategory) {
			i = 0;
			for(UserPartnerAndInvitation partner : mPartners){
				mSharedPartnersValues[i++] = sharedList.contains(partner.getId());
			}
		}
		else {
			for (int j=0; j<mSharedPartnersValues.length; j++) {
				mSharedPartnersValues[j] = false;
			}
		}
		
	}
	
	/**
	 * Builds a new dialog on each call and wires all three buttons to this object's onClick.
	 */
	public void show() {
		View dialogView = inflater.inflate(R.layout.share_dialog, null);				
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(dialogView);
		builder.setTitle("Select Partners");
		
		mDialog = builder.create();
		
		Button shareButton = (Button)dialogView.findViewById(R.id.share_button);
		shareButton.setOnClickListener(this);
		
		Button cancelButton = (Button)dialogView.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);
		
		Button nonPremiumButton = (Button)dialogView.findViewById(R.id.share_buttons_nonpremium_user);
		nonPremiumButton.setOnClickListener(this);
		
		ListView sharedListView = (ListView)dialogView.findViewById(R.id.share_listview);
		sharedListView.setAdapter(new ItemsAdapter());
		
		// Only one of the two button groups is visible, chosen by the subscription flag.
		if (UserData.isUserSubscribed) {
			dialogView.findViewById(R.id.share_buttons_nonpremium_user).setVisibility(View.GONE);
			dialogView.findViewById(R.id.share_buttons_premium_user).setVisibility(View.VISIBLE);
		}
		else {
			dialogView.findViewById(R.id.share_buttons_nonpremium_user).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.share_buttons_premium_user).setVisibility(View.GONE);
		}
		mDialog.show();
	}
	 
	
	@Override
	public void onClick(View v) {
		// Each branch dismisses the dialog before acting.
		switch (v.getId()) {
			case R.id.cancel_button:
				mDialog.dismiss();
				mOnShareDialogClickListner.onCancel(mOldSharedList);
				break;
				
			case R.id.share_button:
				mDialog.dismiss();
				mOnShareDialogClickListner.onShare(mNewSharedList);
				break;
				
			// This path calls neither onShare nor onCancel on the listener.
			case R.id.share_buttons_nonpremium_user:
				mDialog.dismiss();
				Intent premiumIntent = new Intent();
				premiumIntent.setClass(mContext, GoPremiumActivity.class);
				mContext.startActivity(premiumIntent);
				break;
		}
	}
	
	/**
	 * Also serves as the click listener for every row checkbox; the row's partner is stored as the
	 * checkbox tag.
	 */
	class ItemsAdapter extends BaseAdapter
	implements View.OnClickListener {		
		
		@Override
		public int getCount() {
			return mPartners.size();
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
		 * Rows may be recycled through convertView, so every branch sets the checked state again.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			if (itemView == null) {
				itemView = inflater.inflate(R.layout.share_dialog_list_item, null);
			}
			
			UserPartnerAndInvitation partner = mPartners.get(position);
			TextView partnerNameTextView = (TextView)itemView.findViewById(R.id.textview);
			partnerNameTextView.setText(partner.getName());
			
			ImageView partnerImageView = (ImageView)itemView.findViewById(R.id.partnerImageView);
			String userid = partner.getId();
			// The picture name is looked up in the local database by partner id and turned into a
			// profile URL before loading.
			T2DBAdapter db = T2DBAdapter.getInstance();
			String picName = db.getPicName(userid);
			String picUrl = WebAPIs.getProfilePictureURL(picName);
			mImageLoader.DisplayImage(picUrl, partnerImageView, false);
			
			CheckBox checkBox = (CheckBox)itemView.findViewById(R.id.checkbox);
			
			if(ShareDialog.this.isSingleCategory){
				// The creator may toggle every partner; checked state comes from the working list.
				if(UserData.userid.equals(ShareDialog.this.mCreatorId)){
					if(ShareDialog.this.mNewSharedList.contains(partner.getId()))
						checkBox.setChecked(true);
					else
						checkBox.setChecked(false);
					checkBox.setEnabled(true);
					checkBox.setOnClickListener(this);
					checkBox.setTag(partner);
				}
				else{
					// For a non-creator, a partner who was already shared is shown checked and
					// disabled, so it cannot be unshared here.
					if(ShareDialog.this.mOldSharedList.contains(partner.getId())){
						checkBox.setChecked(true);
						checkBox.setEnabled(false);
					}
					else{
						checkBox.setChecked(false);
						checkBox.setEnabled(true);
						checkBox.setOnClickListener(this);
						checkBox.setTag(partner);
					}
					// A partner checked during this dialog stays shown as checked even when the
					// row is redrawn.
					if(ShareDialog.this.mNewSharedList.contains(partner.getId())){
						checkBox.setChecked(true);
					}
				}
			}
			else{
				// Plain mode reads the per-row array kept up to date by onClick.
				checkBox.setChecked(ShareDialog.this.mSharedPartnersValues[position]);
				checkBox.setEnabled(true);
				checkBox.setOnClickListener(this);
				checkBox.setTag(partner);
			}
			return itemView;
		}

		@Override
		public void onClick(View v) {
			// Only checkboxes that were given a listener and a partner tag reach here.
			CheckBox checkBox = (CheckBox)v;
			switch (checkBox.getId()) {
				case R.id.checkbox:
					UserPartnerAndInvitation partner = (UserPartnerAndInvitation)checkBox.getTag();
					// indexOf maps the tagged partner back to its row; for example, toggling the
					// second partner on sets array entry 1 to true.
					ShareDialog.this.mSharedPartnersValues[mPartners.indexOf(partner)] = checkBox.isChecked();
					if(checkBox.isChecked()){
						// The contains check keeps an id from being added twice.
						if(!ShareDialog.this.mNewSharedList.contains(partner.getId())){
							ShareDialog.this.mNewSharedList.add(partner.getId());
						}
					}
					else{
						// Removes the id if present; unchecking a partner who is not in the list
						// changes nothing.
						ShareDialog.this.mNewSharedList.remove(partner.getId());
					}
					break;
			}
		}
	};
}
