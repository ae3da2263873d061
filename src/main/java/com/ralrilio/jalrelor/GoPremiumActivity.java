/*
 * Shows the premium subscription screen: five benefit rows that open feature screens only for
 * subscribed users, and monthly and yearly buttons that lead, after a network check and a
 * confirmation dialog, to an in-app subscription purchase. The purchase callback checks that the
 * payload carries the current user id, then marks the user subscribed in the shared UserData state
 * and preferences, redraws the screen and sends the receipt token through PremiumAPIs.
 * onActivityResult must forward billing results to the IabHelper created by the subscribe methods.
 * UserSubscriptionhandler turns status codes from a background subscription check into state
 * updates or toasts.
 */
package com.ralrilio.jalrelor;

import DataHandler.ActivateUserSubscriptionHandler;
import DataHandler.AvailableStorageSpaceHandler;
import DataHandler.UserStorageSpaceHandler;
import DataHandler.UserSubscriptionHandler;

import DataHolder.UserData;
import DataHolder.UserPartnerAndInvitation;

import T2Database.T2DBAdapter;

import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelor.inapp.billing.apis.PremiumAPIs;
import com.jalrelor.inapp.billing.util.IabHelper;
import com.jalrelor.inapp.billing.util.IabResult;
import com.jalrelor.inapp.billing.util.Purchase;
import com.jalrelor.vending.billing.Consts;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GoPremiumActivity extends Activity {
	/**
	 * Passed to launchSubscriptionPurchaseFlow, so the purchase result comes back through
	 * onActivityResult and on to mHelper.
	 */
	static final int RC_REQUEST = 10001; // arbitrary request code for the
											// purchase
	IabHelper mHelper;
	Button mMonthlyPremiumLayout = null;
	Button mYearlyPremiumLayout = null;
	/**
	 * Read from the become_premium extra. When true, a completed purchase also inserts the user as
	 * a partner and saves user data, and going back either opens HomeActivity or clears user data.
	 */
	boolean isBecomePremium = false;
	private ProgressDialog mProgressDialog = null;
	ActivateUserSubscriptionHandler mActivateUserSubscriptionhandler = null;
	/**
	 * Set to MONTHLY or YEARLY from the purchased SKU and sent to PremiumAPIs together with the
	 * receipt token.
	 */
	String mSubScriptionType = null;
	UserStorageSpaceHandler mUserStorageSpacehandler = null;
	AvailableStorageSpaceHandler mStorageSpacehandler = null;
	View shareView = null;
	View calSyncView = null;
	View unlimitedView = null;
	View storageView = null;
	View priorityView = null;

	/**
	 * Each benefit row opens its screen only while UserData.isUserSubscribed is true, so for other
	 * users these taps do nothing.
	 */
	View.OnClickListener BenifitsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.share_view) {
				if (UserData.isUserSubscribed) {
					Intent intent = new Intent();
					intent.setClass(GoPremiumActivity.this,
							ManagePartnersActivity.class);
					startActivity(intent);
				}
			} else if (v.getId() == R.id.unlimited_devices_view) {
				if (UserData.isUserSubscribed) {
					Intent intent = new Intent();
					intent.setClass(GoPremiumActivity.this,
							ActiveSignInActivity.class);
					startActivity(intent);
				}

			} else if (v.getId() == R.id.cal_sync_view) {
				if (UserData.isUserSubscribed) {
					// Show calendar sync activity
					Intent intent = new Intent();
					intent.setClass(GoPremiumActivity.this,
							NewCalendarSync.class);
					// Request code 9 sends the result to the calendar branch of onActivityResult
					// instead of to the billing helper.
					startActivityForResult(intent, 9);
				}

			} else if (v.getId() == R.id.storage_view) {
				if (UserData.isUserSubscribed) {
					Intent intent = new Intent();
					intent.setClass(GoPremiumActivity.this,
							UserStorageActivity.class);
					startActivity(intent);
				}

			} else if (v.getId() == R.id.priority_view) {

				if (UserData.isUserSubscribed) {
					// Opens a chooser for an HTML email to the support address with a fixed
					// subject.
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("text/html");
					email.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"JalreLor Premium Support");
					email.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { "support@company.example" });
					startActivity(Intent.createChooser(email, "Send mail..."));
				}
			}
		}
	};

	/**
	 * Both buttons show a toast when no network is available; otherwise they reach
	 * showAlertForPreemium, passing true for monthly and false for yearly.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_monthly_premium) {
				if (!T2Utils.isNetworkAvailable(getApplicationContext())) {
					showNetWorkDialog();
				} else {
					if ("ANDROID".equalsIgnoreCase("ANDROID")) {
						showAlertForPreemium(true);
					} else {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://app.company.example/subscriptionplan.php?email="
										+ UserData.userMail));
						startActivity(browserIntent);
					}
				}
			} else if (v.getId() == R.id.btn_yearly_premium) {
				if (!T2Utils.isNetworkAvailable(getApplicationContext())) {
					showNetWorkDialog();
				} else {
					if ("ANDROID".equalsIgnoreCase("ANDROID")) {
						showAlertForPreemium(false);
					} else {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://app.company.example/subscriptionplan.php?email="
										+ UserData.userMail));
						startActivity(browserIntent);
					}
				}
			}
		}
	};

	/**
	 * Runs after IabHelper handles the purchase result. A failed result ends silently, and a
	 * payload that does not match the current user shows a toast and stops before any state
	 * changes.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				return;
			}

			if (!verifyDeveloperPayload(purchase)) {
				T2Utils.toast(GoPremiumActivity.this, T2Utils.getMessage("A827"));
				return;
			}

			// Only on the become-premium path: records the user as their own partner of type 6,
			// saves UserData and sets up the user's folder.
			if (isBecomePremium) {
				insertUserAsPartner();
				UserData.saveUserData(getApplicationContext());
				T2Utils.initUserFolder(UserData.folderPath);
			}

			// Both SKUs follow the same steps: set the flag, persist it, redraw the screen, show
			// the matching thank-you message and send the purchase token with the plan type to the
			// server task. A SKU that matches neither name changes nothing here.
			if (purchase.getSku().equals("jalrelor_monthly")) {
				UserData.isUserSubscribed = true;
			    T2Utils.updateSubscriptionPref(getApplicationContext());
				updateUIPremiumUser();
				mSubScriptionType = "MONTHLY";
				alert(T2Utils.getMessage("A825"));
				String receiptId = purchase.getToken();
				PremiumAPIs premiumApis = new PremiumAPIs(
						getApplicationContext());
				premiumApis.startSubscriptionTask(mSubScriptionType, receiptId);
			} else if (purchase.getSku().equals("jalrelor_yearly")) {
				UserData.isUserSubscribed = true;
				 T2Utils.updateSubscriptionPref(getApplicationContext());
				updateUIPremiumUser();
				mSubScriptionType = "YEARLY";
				alert(T2Utils.getMessage("A826"));
				String receiptId = purchase.getToken();
				PremiumAPIs premiumApis = new PremiumAPIs(
						getApplicationContext());
				premiumApis.startSubscriptionTask(mSubScriptionType, receiptId);
			}

		}
	};

	/**
	 * Routes by list position in the order of PremiumAdapter.options: 0 partners, 1 calendar sync,
	 * 2 signed-in devices, 3 storage, 4 support email. Each route runs only for subscribed users.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (position == 0) {
				if (UserData.isUserSubscribed) {
					Intent intent = new Intent();
					intent.setClass(GoPremiumActivity.this,
							ManagePartnersActivity.class);
					startActivity(intent);

				}
			} else if (position == 1) {
				if (UserData.isUserSubscribed) {
					// Show calendar sync activity
					 Intent intent = new Intent();
					 intent.setClass(GoPremiumActivity.this, NewCalendarSync.class); startActivityForResult(intent, 9);
				}
			} else if (position == 2) {
				if (UserData.isUserSubscribed) {
					Intent intent = new Intent();
					intent.setClass(GoPremiumActivity.this,
							ActiveSignInActivity.class);
					startActivity(intent);
				}
			} else if (position == 3) {
				if (UserData.isUserSubscribed) {
					Intent intent = new Intent();
					intent.setClass(GoPremiumActivity.this,
							UserStorageActivity.class);
					startActivity(intent);
				}
			} else if (position == 4) {
				if (UserData.isUserSubscribed) {
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("text/html");
					email.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"JalreLor Support");
					email.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { "support@company.example" });
					startActivity(Intent.createChooser(email, "Send mail..."));
				}
			}
		}
	};

	UserSubscriptionHandler mUserSubscriptionhandler = null;

	/**
	 * Created as a field, so it runs on the main thread and can touch views when the background
	 * check posts a status code in msg.what.
	 */
	public Handler UserSubscriptionhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any status other than 200 dismisses the progress dialog before reacting; a 200
			// leaves the dialog as it is.
			if (msg.what != 200) {
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			}
			// A status that is not listed below only dismisses the dialog, with no toast.
			switch (msg.what) {
			case 200:

				// When the server reports no subscription, or the subscription was made on
				// Android, the local flag is cleared and saved. Only the other-platform case turns
				// on the premium UI.
				if (UserData.isServerUserSubscribed) {

					// Subscriptions made on other platforms are taken from the server
					if (!UserData.subscribedPlatform
							.equalsIgnoreCase("Android")
							|| !"ANDROID".equals("ANDROID")) {
						UserData.isUserSubscribed = true;
						T2Utils.updateSubscriptionPref(getApplicationContext());
						updateUIPremiumUser();

					} else {
						UserData.isUserSubscribed = false;
						T2Utils.updateSubscriptionPref(getApplicationContext());
					}
				} else {
					UserData.isUserSubscribed = false;
					T2Utils.updateSubscriptionPref(getApplicationContext());
				}
				break;

			case 417:
				T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A820"));
				break;
			case 401:
				T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A821"));
				break;
			case 503:
				T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A819"));
				break;
			case 500:
				T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A822"));
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProgressDialog = new ProgressDialog(this);
		// become_premium defaults to false when the key is absent, and the field stays false when
		// there are no extras at all.
		if (getIntent().getExtras() != null)
			isBecomePremium = getIntent().getExtras().getBoolean(
					"become_premium");
		setContentView(R.layout.gopremium);

		// Each benefit row is an included layout that reuses the ids feature_name, benefits_icons
		// and rightarrow_menu, so lookups must go through the row view rather than the activity.
		shareView = (View) findViewById(R.id.share_view);
		(((TextView) shareView.findViewById(R.id.feature_name))).setText("Share");
		((ImageView) shareView.findViewById(R.id.benefits_icons))
				.setImageResource(R.drawable.social_group);

		calSyncView = (View) findViewById(R.id.cal_sync_view);
		((TextView) calSyncView.findViewById(R.id.feature_name))
				.setText("Calendar Sync");
		((ImageView) calSyncView.findViewById(R.id.benefits_icons))
				.setImageResource(R.drawable.calendar_sync);

		unlimitedView = (View) findViewById(R.id.unlimited_devices_view);
		((TextView) unlimitedView.findViewById(R.id.feature_name))
				.setText("Unlimited Devices Sync");
		((ImageView) unlimitedView.findViewById(R.id.benefits_icons))
				.setImageResource(R.drawable.unlimited_devices);

		storageView = (View) findViewById(R.id.storage_view);
		((TextView) storageView.findViewById(R.id.feature_name))
				.setText("Storage of 1 GB");
		((ImageView) storageView.findViewById(R.id.benefits_icons))
				.setImageResource(R.drawable.storage);
		priorityView = (View) findViewById(R.id.priority_view);
		((TextView) priorityView.findViewById(R.id.feature_name))
				.setText("Priority Support");
		((ImageView) priorityView.findViewById(R.id.benefits_icons))
				.setImageResource(R.drawable.action_help);

		shareView.setOnClickListener(BenifitsClickListener);
		calSyncView.setOnClickListener(BenifitsClickListener);
		unlimitedView.setOnClickListener(BenifitsClickListener);
		storageView.setOnClickListener(BenifitsClickListener);
		priorityView.setOnClickListener(BenifitsClickListener);

		mMonthlyPremiumLayout = (Button) findViewById(R.id.btn_monthly_premium);
		mYearlyPremiumLayout = (Button) findViewById(R.id.btn_yearly_premium);
		// Subscribers get the thank-you layout, with arrows marking the rows as tappable. Others
		// get the offer with prices and with the arrows hidden. updateUIPremiumUser repeats the
		// subscribed branch after a purchase.
		if (UserData.isUserSubscribed) {
			((ImageView) findViewById(R.id.gopremiumicon))
					.setImageResource(R.drawable.premium_benefits);
			findViewById(R.id.price_layout).setVisibility(View.GONE);
			findViewById(R.id.premium_text2).setVisibility(View.GONE);
			((TextView) findViewById(R.id.premium_text1))
					.setText("Thank you for being a premium user");
			((TextView) findViewById(R.id.user_benefits))
					.setText("Your Benefits");
			((ImageView) shareView.findViewById(R.id.rightarrow_menu))
					.setVisibility(View.VISIBLE);
			((ImageView) calSyncView.findViewById(R.id.rightarrow_menu))
					.setVisibility(View.VISIBLE);
			((ImageView) unlimitedView.findViewById(R.id.rightarrow_menu))
					.setVisibility(View.VISIBLE);
			((ImageView) storageView.findViewById(R.id.rightarrow_menu))
					.setVisibility(View.VISIBLE);
			((ImageView) priorityView.findViewById(R.id.rightarrow_menu))
					.setVisibility(View.VISIBLE);
		} else {

			((ImageView) findViewById(R.id.gopremiumicon))
					.setImageResource(R.drawable.gopremium_benefits);
			((ImageView) shareView.findViewById(R.id.rightarrow_menu))
					.setVisibility(View.GONE);
			((ImageView) calSyncView.findViewById(R.id.rightarrow_menu))
					.setVisibility(View.GONE);
			((ImageView) unlimitedView.findViewById(R.id.rightarrow_menu))
					.setVisibility(View.GONE);
			((ImageView) storageView.findViewById(R.id.rightarrow_menu))
					.setVisibility(View.GONE);
			((ImageView) priorityView.findViewById(R.id.rightarrow_menu))
					.setVisibility(View.GONE);

		}

		mMonthlyPremiumLayout.setOnClickListener(clickListener);
		mYearlyPremiumLayout.setOnClickListener(clickListener);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (requestCode == 9) {
			if(resultCode == 1){
				if(UserData.isCalendarSync)
					new SyncCalendarsTask(this).execute();				
			}
		} else if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("LOGIC TEST", "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Gets the shared IabHelper and shows an error dialog when subscriptions are unsupported.
	 * Otherwise it launches the monthly purchase with a JSON payload holding username set to
	 * UserData.userid, which verifyDeveloperPayload checks when the result returns with
	 * RC_REQUEST.
	 */
	void subscribeForMonthly() {

		mHelper = IabHelper.getInstance(this, Consts.base64EncodedPublicKey);
		mHelper.enableDebugLogging(true); // enable debug logging for
											// development builds

		if (!mHelper.subscriptionsSupported()) {
			complain(T2Utils.getMessage("A828"));
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("username", UserData.userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String payload = jsonObject.toString();
		mHelper.launchSubscriptionPurchaseFlow(this,
				"jalrelor_monthly", RC_REQUEST,
				mPurchaseFinishedListener, payload);
	}

	/**
	 * Same flow as subscribeForMonthly, using the jalrelor_yearly SKU.
	 */
	void subscribeForYearly() {

		mHelper = IabHelper.getInstance(this, Consts.base64EncodedPublicKey);
		mHelper.enableDebugLogging(true); // enable debug logging for
											// development builds

		if (!mHelper.subscriptionsSupported()) {
			complain(T2Utils.getMessage("A828"));
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("username", UserData.userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String payload = jsonObject.toString();
		mHelper.launchSubscriptionPurchaseFlow(this, "jalrelor_yearly",
				RC_REQUEST, mPurchaseFinishedListener, payload);
	}

	/**
	 * Switches the open screen to the subscribed state, matching what onCreate draws for an
	 * existing subscriber.
	 */
	void updateUIPremiumUser() {
		((ImageView) findViewById(R.id.gopremiumicon))
				.setImageResource(R.drawable.premium_benefits);
		findViewById(R.id.price_layout).setVisibility(View.GONE);
		findViewById(R.id.premium_text2).setVisibility(View.GONE);
		((TextView) findViewById(R.id.premium_text1))
				.setText("Thank you for being a premium user");
		((TextView) findViewById(R.id.user_benefits)).setText("Your Benefits");
		((ImageView) shareView.findViewById(R.id.rightarrow_menu))
				.setVisibility(View.VISIBLE);
		((ImageView) calSyncView.findViewById(R.id.rightarrow_menu))
				.setVisibility(View.VISIBLE);
		((ImageView) unlimitedView.findViewById(R.id.rightarrow_menu))
				.setVisibility(View.VISIBLE);
		((ImageView) storageView.findViewById(R.id.rightarrow_menu))
				.setVisibility(View.VISIBLE);
		((ImageView) priorityView.findViewById(R.id.rightarrow_menu))
				.setVisibility(View.VISIBLE);

	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		// Returns true only when the payload parses as JSON whose username equals UserData.userid.
		// A null payload, malformed JSON or a missing key gives false through the catch, as does a
		// different id; a payload with username "42" passes only while userid is "42".
		String payload = p.getDeveloperPayload();
		if (payload != null) {
			try {
				JSONObject jsonObject = new JSONObject(payload);
				String userName = jsonObject.getString("username");
				if (userName.equals(UserData.userid))
					return true;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Logs the message at error level and shows it in a dialog prefixed with "Error: ".
	 */
	void complain(String message) {
		Log.e("LOGIC TEST", "**** JalreLor Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * Builds a plain message dialog whose single OK button just closes it.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	void showAlertForPreemium(boolean isMonthly) {

		// Copied to a final local so the anonymous dialog listener can read it. Confirm starts the
		// matching subscribe method, and cancel does nothing.
		final boolean isMonth=isMonthly;
		String title = getString(R.string.confirm_subscription);
		String msg = isMonthly ? getString(R.string.monthly_subscribe_message)
				: getString(R.string.yearly_subscribe_message);
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							
								if (isMonth) {
									subscribeForMonthly();
								} else {
									subscribeForYearly();
								}
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();

	}

	private void showNetWorkDialog() {
		T2Utils.toast(this, T2Utils.getMessage("A101"));
	}

	@Override
	public void onBackPressed() {

		// super.onBackPressed finishes this activity first. On the become-premium path a
		// subscriber is then sent to HomeActivity, while a non-subscriber has their user data
		// cleared.
		super.onBackPressed();
		if (isBecomePremium) {
			if (UserData.isUserSubscribed) {
				Intent intent = new Intent();
				intent.setClass(this, HomeActivity.class);
				// CLEAR_TASK combined with NEW_TASK removes the existing back stack, so
				// HomeActivity starts as the only activity in its task.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else
				UserData.clearUserData(this);
		}
	}

	/**
	 * Builds one partner entry from the current UserData fields, with first and last name joined
	 * by a space, and returns whatever insertPartner returns.
	 */
	private long insertUserAsPartner() {
		UserPartnerAndInvitation userAspartner = new UserPartnerAndInvitation();
		userAspartner.setId(UserData.userid);
		userAspartner.setMail(UserData.userMail);
		userAspartner.setName(UserData.fName + " " + UserData.lName);
		userAspartner.setPic(UserData.userpic);
		userAspartner.setType(6);
		ArrayList<UserPartnerAndInvitation> partner = new ArrayList<UserPartnerAndInvitation>();
		partner.add(userAspartner);
		long inesert = T2DBAdapter.getInstance().insertPartner(partner);
		return inesert;
	}


	@Override
	protected void onResume() {
		super.onResume();
		Log.d("LOGIC TEST", "OnResume of GoPremiumactivity called");			

			if (!"ANDROID".equals("ANDROID")) {
				isUserSubscribed();
			}
		
		
	}

	void isUserSubscribed() {
		// The network call runs off the main thread. UserSubscriptionHandler parses the response
		// and reports through UserSubscriptionhandler; any exception is printed and otherwise
		// ignored.
		new Thread() {
			public void run() {
				String url = WebAPIs.getUserSubscribedURL(GoPremiumActivity.this);

				try {
					mUserSubscriptionhandler = new UserSubscriptionHandler(
							T2Utils.getJSONResponseString(url),
							UserSubscriptionhandler);
					mUserSubscriptionhandler.parse();
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();

	}

	/**
	 * Serves five fixed feature rows. getItem returns null, so callers work from the position
	 * alone.
	 */
	class PremiumAdapter extends BaseAdapter {
		Context context = null;
		String[] options = new String[] { "Share", "Calendar Sync",
				"Unlimited Devices Sync", "Storage of 1 GB", "Priority Support" };

		public PremiumAdapter(Context _context) {
			context = _context;
		}

		@Override
		public int getCount() {
			return options.length;
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates a new one otherwise. The icon
			// chosen for each position matches the options entry at the same index.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.premium_features_list_item, null);
			}
			TextView optionName = (TextView) view
					.findViewById(R.id.feature_name);
			TextView optionDesc = (TextView) view
					.findViewById(R.id.feature_detail);
			final ImageView icon = (ImageView) view
					.findViewById(R.id.benefits_icons);
			if (pos == 0) {
				icon.setImageResource(R.drawable.social_group);

			} else if (pos == 1) {
				icon.setImageResource(R.drawable.calendar_sync);

			} else if (pos == 2) {
				icon.setImageResource(R.drawable.unlimited_devices);

			} else if (pos == 3) {
				icon.setImageResource(R.drawable.storage);

			} else if (pos == 4) {
				icon.setImageResource(R.drawable.action_help);

			}
			optionName.setText(options[pos]);
			optionName.setTypeface(null, Typeface.BOLD);

			optionDesc.setText("Place holder text");
			return view;
		}
	}

}
