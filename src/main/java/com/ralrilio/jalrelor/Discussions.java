/*
 * Shows and extends the comment thread of the record named by the RECORD_ID and RECORD_CATEGORY
 * extras. The list renders mComments, which populateData reloads from DiscussionNode's local
 * store. The creation path, both download callbacks and posting all end in that reload. Posting
 * from the keyboard builds a DiscussionNode stamped with the current user, saves it, reloads the
 * list and asks SyncManager to upload it. showPicture serves both the header and every row.
 */
package com.ralrilio.jalrelor;

import DataHolder.DiscussionNode;
import DataHolder.UserData;
import DataHolder.UserPartnerAndInvitation;

import T2Database.T2DBAdapter;

import IxveDor.DateHelper;
import IxveDor.SyncManager;
import IxveDor.WebAPIs;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The comment thread of one record. Comments are downloaded as on the edit screens, and a posted
 * comment is stored locally (modified) and sent by the "discussion_upload" refresh.
 */
public class Discussions extends BaseEditActivity implements TextView.OnEditorActionListener {

	/**
	 * These two identify the thread: they are used to load and download comments and to stamp each
	 * posted comment.
	 */
	String mRecordId = null;
	String mCategory = null;
	ListView mCommentsListView = null;
	EditText mCommentField = null;
	ArrayList<DiscussionNode> mComments = new ArrayList<DiscussionNode>();
	CommentsAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// As on the edit screens, a restore without the database adapter builds nothing
		if (savedInstanceState == null || T2DBAdapter.getInstance() != null) {
			setContentView(R.layout.discussions);
			mRecordId = getIntent().getStringExtra("RECORD_ID");
			mCategory = getIntent().getStringExtra("RECORD_CATEGORY");
			// This must run before populateData, which notifies mAdapter and would fail while
			// mAdapter is still null.
			initilizeUIElements();
			prepareLayoutForViewOrEditing();
			populateData();
			downloadDiscussions(mRecordId, mCategory);
			// Also sends comments left unsent by an earlier visit
			registerDownloadNotificationReceiver(SyncManager.KEY_DISCUSSION_UPLOAD);
		}
	}

	@Override
	protected void initilizeUIElements() {
		mCommentsListView = (ListView) findViewById(R.id.comments_listview);
		mCommentField = (EditText) findViewById(R.id.comment_field);
		mCommentField.setOnEditorActionListener(this);
		mAdapter = new CommentsAdapter();
		mCommentsListView.setAdapter(mAdapter);
	}

	/**
	 * The header shows the record's creator, its kind (extra TITLE) and date.
	 */
	@Override
	protected void prepareLayoutForViewOrEditing() {
		String creatorId = getIntent().getStringExtra("CREATOR_ID");
		String date = getIntent().getStringExtra("CATEGORY_DATE");
		String header = getIntent().getStringExtra("TITLE");
		if (date != null && date.length() > 0)
			header += "  " + DateHelper.getDateStringForCategoryItems(date);
		((TextView) findViewById(R.id.record_date)).setText(header);
		showPicture(creatorId, (ImageView) findViewById(R.id.user_image_view));
	}

	@Override
	protected void prepareLayoutForAdding() {
	}

	@Override
	protected void populateData() {
		// This replaces the list object; the adapter reads the field, so the notify shows the new
		// contents.
		mComments = DiscussionNode.getCommentsFor(this, mRecordId);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDownloadSuccess(String key) {
		populateData();
	}

	@Override
	protected void onDiscussionDownloaded() {
		populateData();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// && binds tighter than ||, so this matches either the IME send action or a hardware Enter
		// on key-down only. The matching key-up therefore does not post a second time.
		if (actionId == EditorInfo.IME_ACTION_SEND || event != null
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			postComment(mCommentField.getText().toString().trim());
			return true;
		}
		return false;
	}

	/**
	 * Stores the comment as the user's own and starts its upload.
	 */
	void postComment(String message) {
		// An empty or all-space text posts nothing and leaves the field as it is.
		if (message.length() == 0)
			return;
		DiscussionNode node = new DiscussionNode();
		// The user id plus a random UUID, e.g. "42_" followed by the UUID, keeps locally made ids
		// distinct before the server knows the comment.
		node.setDiscId(UserData.userid + "_" + UUID.randomUUID());
		node.setDiscCategoryId(mRecordId);
		node.setDiscCategoryName(mCategory);
		node.setDiscUserId(UserData.userid);
		node.setDiscUserName(UserData.fName + " " + UserData.lName);
		node.setDiscMessage(message);
		// The date is in seconds since the epoch, not milliseconds.
		node.setDiscDate(String.valueOf(System.currentTimeMillis() / 1000));
		// The server numbers comments; 0 until the thread is downloaded again
		node.setDiscCid("0");
		// The comment is saved before the reload so it shows at once, and before the refresh so
		// the upload can include it.
		DiscussionNode.saveToDB(this, node);
		mCommentField.setText("");
		populateData();
		SyncManager.getInstance(this).refresh(SyncManager.KEY_DISCUSSION_UPLOAD);
	}

	/**
	 * The user's own picture, or the partner's one when the partner is known.
	 */
	void showPicture(String userId, ImageView imageView) {
		String pic = null;
		// A null or unknown userId falls through to the partner lookup; without a partner or a
		// picture, the placeholder is shown.
		if (UserData.userid.equals(userId)) {
			pic = UserData.userpic;
		} else {
			UserPartnerAndInvitation partner = UserPartnerAndInvitation.getPartnerForId(userId, this);
			if (partner != null)
				pic = partner.getPic();
		}
		if (pic != null && pic.length() > 0)
			mImageLoader.DisplayImage(WebAPIs.getProfilePictureURL(pic), imageView);
		else
			imageView.setImageResource(R.drawable.ic_contact_picture);
	}

	class CommentsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mComments.size();
		}

		@Override
		public Object getItem(int position) {
			return mComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null)
				row = getLayoutInflater().inflate(R.layout.discussions_item, parent, false);
			DiscussionNode node = mComments.get(position);
			((TextView) row.findViewById(R.id.discussion_name_view)).setText(node.getDiscUserName());
			((TextView) row.findViewById(R.id.discussion_comment_view)).setText(node.getDiscMessage());
			((TextView) row.findViewById(R.id.discussion_date_view)).setText(node.getDiscDate().length() > 0
					? DateHelper.getDateStringForCategoryItems(node.getDiscDate()) : "");
			// This looks up the partner again for every row drawn.
			showPicture(node.getDiscUserId(), (ImageView) row.findViewById(R.id.discussion_user_image_view));
			return row;
		}
	}
}
