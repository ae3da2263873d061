/*
 * Manages the user's partnerships. It lists pending requests, then active partners, and lets the
 * user invite someone by email, resend or recall a sent request, accept or ignore a received one,
 * or break a partnership. Each server action is handed to InvitationHandler with this activity as
 * the callback, and onResponse reloads both lists from local storage into PartnerAdapter. Contact
 * emails are collected on background threads into a sorted set for the autocomplete field.
 * Purchase confirmations for the current payload send the invite; other payloads are queued in
 * static structures and confirmed by a background sync thread once the server accepts them.
 */
package com.ralrilio.jalrelor;

import DataHandler.InvitationHandler;

import DataHolder.UserData;
import DataHolder.UserPartnerAndInvitation;

import T2Database.T2DBAdapter;

import IxveDor.DateHelper;
import IxveDor.ImageLoader;
import IxveDor.ServerCommunicatorDelegate;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelor.vending.billing.Billing;
import com.jalrelor.vending.billing.BillingResponseListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener passed to Billing and as the delegate given to each InvitationHandler, so
 * both billing and server results come back into the methods below.
 */
public class ManagePartnersActivity extends MainBaseActivity  implements
BillingResponseListener,
ServerCommunicatorDelegate {



	ListView list_pending;
	ListView list_active;

	/**
	 * Pending items (sent and received requests) and active partners; after a successful server
	 * action both are re-read from local storage and assigned into the adapter.
	 */
	ArrayList<UserPartnerAndInvitation> invitationList;
	ArrayList<UserPartnerAndInvitation> partnerList;

	/**
	 * Views of the most recently bound list row; getView reassigns them for each row it builds.
	 */
	TextView name;
	TextView email;
	TextView date_time;

	PartnerAdapter mInvitaionsAdapter;

	ImageView partnerImage;

	ProgressDialog mProgressDialog;

	T2DBAdapter dbAdapter;

	private ImageLoader imageLoader;


    //Members for InApp Billing
    private String TAG = null;
    private Billing mBilling = null;
    private Handler mBillingHandler = null;
    /**
     * Ensures the invitation tied to the current purchase is sent at most once, even if its
     * confirmation arrives more than once.
     */
    private boolean hasSentInvToServer;
    /**
     * Set by any purchase confirmation; the ten-second fallback in onReuestPurchase only acts
     * while this is still false.
     */
    private boolean recvdConfmNot;
    /**
     * Payload of the purchase started from this screen; onReceivedConfm compares incoming payloads
     * with it to tell this purchase apart from other confirmations.
     */
    private String mDeveloperPayload = null;
    /**
     * Trimmed address from the last valid invite; it is used in the invite URL and as the "to"
     * value in generatePayload.
     */
    private String inviteeMail = null;

    //Inner class to handle billing Purchase Confirmation sync with server
    public class BillingPaymentConirmedSyncHandler {
        private String payload;

        private String invitor;
        private String invitee;
        private String randNum;

        /**
         * Becomes true once the worker takes its first item and false when the loop ends, so
         * between start and the first pass it still reads false.
         */
        private boolean isRunning = false;
        private boolean isCancelled = false;

        public boolean isRunning() {
            return isRunning;
        }

        public void stop() {
            isCancelled = true;
        }

        public void start() {
            new Thread() {
                public void run() {
                    // The list is static and shared with onReceivedConfm, which may add to it
                    // while this loop runs; the loop exits once the list is empty.
                    while (mBillingLinkedList.isEmpty() == false) {
                        if(isCancelled) {
                            isRunning = false;
                            break;
                        } else {
                            isRunning = true;
                        }

                        // Each payload is a JSON string as built by generatePayload, with from, to
                        // and rand keys.
                        payload = mBillingLinkedList.getFirst();
                        mBillingLinkedList.removeFirst();

                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(payload);
                            invitor = jsonObj.getString("from");
                            invitee = jsonObj.getString("to");
                            randNum = jsonObj.getString("rand");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The confirmation request identifies the purchase by inviter, invitee and
                        // the random token.
                        String url = WebAPIs.getConfirmPaymentURL(invitor, invitee, randNum);

                        JSONObject jsonRespObj = null;

                        // Without a network the whole drain stops; isRunning is then reset below,
                        // so a later confirmation can start it again.
                        if(T2Utils.isNetworkAvailable(ManagePartnersActivity.this) == false) {
                            break;
                        }

                        String response = T2Utils.getJSONResponseString(url);
                        boolean status = false;
                        if(response != null)
                        {
                            try {
                                jsonRespObj = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                // The server signals success with status "0"; any other value, or
                                // a null response, leaves status false and the transaction
                                // unconfirmed.
                                status = jsonRespObj.getString("status").equals("0");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Billing confirms the transaction only after the server accepts it, using
                        // the bundle stored with the payload; the map entry is then dropped and
                        // the invitations are downloaded again.
                        if(status) {
                            mBilling.confirmTransaction(mBillingConfmMap.get(payload));
                            mBillingConfmMap.remove(payload);

                            //Download Invitations again.
                            downloadInvitations();
                        }
                    }

                    // Allow the sync to be started again for later confirmations
                    isRunning = false;
                }
            }.start();

        }
    }

    /**
     * Static, so queued payloads and their bundles outlive a single instance of this screen and
     * are shared by every instance.
     */
    private static LinkedList<String> mBillingLinkedList = new LinkedList<String>();
    private static HashMap<String,Billing.BillingBundle> mBillingConfmMap = new HashMap<String,Billing.BillingBundle>();
    private BillingPaymentConirmedSyncHandler mBillingPaymentConirmedSyncHandler = null;

    //Inner class to handle billing responses after Purchase Confirmation parallel to server sync
    private class BillingResponseHandler {
        private String payload;

        private String invitor;
        private String invitee;
        private String randNum;

        public BillingResponseHandler(String pload) {
            payload = pload;
        }

        public void paymentDone() {
            new Thread() {
                public void run() {

                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(payload);
                        invitor = jsonObj.getString("from");
                        invitee = jsonObj.getString("to");
                        randNum = jsonObj.getString("rand");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String url = WebAPIs.getPendingInvitationURL(invitor, invitee, randNum);

                    JSONObject jsonRespObj = null;

                    if(T2Utils.isNetworkAvailable(ManagePartnersActivity.this) == false) {
                        return ;
                    }

                    String response = T2Utils.getJSONResponseString(url);
                    boolean status = false;
                    if(response != null)
                    {
                        try {
                            jsonRespObj = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            status = jsonRespObj.getString("status").equals("0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if(status) {
                        // The new row's timestamp is the current time in milliseconds.
                        String time = Long.toString(Calendar.getInstance().getTimeInMillis());
                        final UserPartnerAndInvitation invitation = new UserPartnerAndInvitation();
                        invitation.setMail(invitee + "  ( Pending )");
                        invitation.setDate(time);
                        // Type 4 marks a sent request, so the row shows "Sent on" and opens the
                        // resend/recall dialog when tapped.
                        invitation.setType(4);
                        // The adapter's list is changed and notified on the UI thread rather than
                        // on this worker thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mInvitaionsAdapter.mRequestsInvitations.add(invitation);
                                mInvitaionsAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }.start();

        }
    }

	/**
	 * Reloads both lists from local storage and refreshes the adapter when a message arrives;
	 * onReuestPurchase also posts its delayed fallback through this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			invitationList = UserPartnerAndInvitation.getInvitationsAndRequests(getApplicationContext());
			partnerList = UserPartnerAndInvitation.getActivePartners(getApplicationContext());

			mInvitaionsAdapter.mRequestsInvitations = invitationList;
			mInvitaionsAdapter.mPartners = partnerList;
			mInvitaionsAdapter.notifyDataSetChanged();

		}
	};

    /**
     * Builds the purchase payload as JSON. For user id 42 the rand value is "42_" followed by a
     * random UUID, which makes each payload distinct. "from" is the user's mail and "to" is
     * inviteeMail; both handlers above read these three keys back.
     */
    private String generatePayload() {
        String randnum = String.valueOf(UserData.userid) + "_" + UUID.randomUUID();
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("rand", randnum);
            jObj.put("from", UserData.userMail);
            jObj.put("to", inviteeMail);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObj.toString();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the screen is recreated and the database adapter singleton is gone, the flow
		// restarts at the splash screen and this instance finishes without building its views.
		if( savedInstanceState != null && T2DBAdapter.getInstance() == null){
			Log.d("CRASH LOG", "STATING NEW SPLASH SCREEN AGAIN");
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), NewSplashScreen.class);
			startActivity(intent);
			finish();
		}else{
			Log.d("CRASH LOG", "SAVE INSTANCE NOT NULL && ADAPTER NOT NULL");

			setContentView(R.layout.manage_partners);
			// Starts the contact scan before the views are wired, so suggestions can arrive while
			// the user is still on the screen.
			getEmailIds();

			dbAdapter = T2DBAdapter.getInstance();

            //Initialize the Billing Implementation
            mBillingHandler = new Handler();
            // This activity is passed both as context and as the BillingResponseListener, so
            // Billing callbacks land in the methods below.
            mBilling = new Billing(this, mBillingHandler, this);
            mBillingPaymentConirmedSyncHandler = new BillingPaymentConirmedSyncHandler();


			// A server refresh starts here, while the lists shown right away come from what is
			// already stored locally.
			downloadInvitations();

			invitationList = UserPartnerAndInvitation.getInvitationsAndRequests(getApplicationContext());
			partnerList = UserPartnerAndInvitation.getActivePartners(getApplicationContext());

			list_pending = (ListView)findViewById(R.id.list_pending);
			mInvitaionsAdapter = new PartnerAdapter(this, invitationList, partnerList);
			list_pending.setAdapter(mInvitaionsAdapter);
			// The adapter also handles taps and opens the dialog for the tapped row.
			list_pending.setOnItemClickListener(mInvitaionsAdapter);

			mProgressDialog = new ProgressDialog(this);
			partnerImage = (ImageView) findViewById(R.id.add_partner);
			RelativeLayout addPartner = (RelativeLayout) findViewById(R.id.rlAddPartner);
			addPartner.setVisibility(View.VISIBLE);

			emailTxtView = (AutoCompleteTextView) findViewById(R.id.email_field);
	
			// Subscription decides the add flow. Unsubscribed users get a read-only field whose
			// taps lead to the premium screen; subscribed users type an address inline.
			if(!UserData.isUserSubscribed)
			{
	
				// Not focusable, so a tap reaches the click listener instead of opening the
				// keyboard.
				emailTxtView.setFocusable(false);

				addPartner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Re-checked on each click because the subscription flag may change while
						// the screen stays open; if set, the dialog-based add flow is used.
						if( UserData.isUserSubscribed ) {
							addPartner();
						} else {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), GoPremiumActivity.class);
							startActivity(intent);
						}
					}
				});

				emailTxtView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if( UserData.isUserSubscribed ) {
							addPartner();
						} else {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), GoPremiumActivity.class);
							startActivity(intent);
						}
					}
				});
			}
			else
			{

				ImageView addPartner2 = (ImageView) findViewById(R.id.add_partner);
				addPartner2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The keyboard is hidden whether or not the address turns out to be valid.
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(emailTxtView.getWindowToken(), 0);

						if(T2Utils.isMailValid(emailTxtView.getText().toString()))
						{
							mProgressDialog = new ProgressDialog(ManagePartnersActivity.this);
							mProgressDialog.show();

							inviteeMail = emailTxtView.getText().toString().trim();
							// The invite URL is built from the trimmed address and then escaped
							// before it is handed to InvitationHandler.
							String strUrl = WebAPIs.getInviteUserURL(inviteeMail);
							String esc = WebAPIs.escapedLoginURL(strUrl);
							InvitationHandler invHandler = new InvitationHandler(esc, "ADD_PARTNER", ManagePartnersActivity.this, null);
							invHandler.execute();
						}
						else
						{
							T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A117"));
						}

						// The field is cleared after every attempt, valid or not.
						emailTxtView.setText(null);
					}
				});

			}
		}
	}

    @Override
    protected void onStart() {
        super.onStart();

        // Billing is registered only while the screen is visible; onStop unregisters it.
        mBilling.register();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(mBilling != null) {
            mBilling.unregister();
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

        if(mBilling != null ){
            mBilling.unbind();
        }
	}

	/**
	 * Requests the current invitations under the DOWNLOAD_PARTNER tag; called at start, from the
	 * options menu and after each server-confirmed purchase.
	 */
	private void downloadInvitations() {
		InvitationHandler invHandler = new InvitationHandler(WebAPIs.getDownloadInvitationsURL(), "DOWNLOAD_PARTNER", ManagePartnersActivity.this, null);
		invHandler.execute();
	}

	/**
	 * Shows a dialog with an autocomplete email field, and points emailTxtView at that field so
	 * suggestions that arrive later go to the dialog. ADD validates the address and sends the same
	 * invite request as the inline flow; CANCEL only closes the dialog.
	 */
	public void addPartner() {
		LayoutInflater inflater = getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.manage_partner_add, (ViewGroup)findViewById(R.id.root));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialoglayout);
		emailTxtView = (AutoCompleteTextView)dialoglayout.findViewById(R.id.emailEditText);
		// Suggestions are attached here only if the contact scan has already finished; otherwise
		// AutCompleteHandler attaches them when the scan ends.
		if(contactsArray != null)
		{
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
					contactsArray);
			emailTxtView.setAdapter(adapter);
		}

		builder.setTitle("ADD PARTNER");
		builder.setPositiveButton("ADD",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(emailTxtView.getWindowToken(), 0);


				if(T2Utils.isMailValid(emailTxtView.getText().toString()))
				{
					mProgressDialog = new ProgressDialog(ManagePartnersActivity.this);
					mProgressDialog.show();

					inviteeMail = emailTxtView.getText().toString().trim();
					String strUrl = WebAPIs.getInviteUserURL(inviteeMail);
					String esc = WebAPIs.escapedLoginURL(strUrl);
					InvitationHandler invHandler = new InvitationHandler(esc, "ADD_PARTNER", ManagePartnersActivity.this, null);
					invHandler.execute();
				}
				else
				{
					T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A117"));
				}


			}

		});
		builder.setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Status 0 means success: both lists are re-read and pushed into the adapter, with a toast
	 * when a partnership was broken. Status 2 is treated as an expired session and handled only
	 * once, while the app is running. Any other status only closes the progress dialog.
	 */
	public void onResponse(int status, String identifier) {
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		if(status == 0)
		{
			invitationList = UserPartnerAndInvitation.getInvitationsAndRequests(getApplicationContext());
			partnerList = UserPartnerAndInvitation.getActivePartners(getApplicationContext());
			if(identifier.equals("BREAK_PARTNER")){
				T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A125"));
			}

			mInvitaionsAdapter.mRequestsInvitations = invitationList;
			mInvitaionsAdapter.mPartners = partnerList;
			mInvitaionsAdapter.notifyDataSetChanged();
		}
		else if (status == 2) {
			if(!isSessionExpired && isAppRunning) {
				isSessionExpired = true;
				UserData.handleSessionExpire(this);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "Refresh");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item triggers a refresh; Refresh is the only item added.
		downloadInvitations();
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * Flattens two lists into one ListView with section headers. With 2 pending and 3 active items
	 * the count is 7: position 0 is the PENDING header, 1-2 are pending, 3 is the ACTIVE header
	 * and 4-6 map to partners 0-2. With no pending items, position 0 is the ACTIVE header and
	 * partners start at 1.
	 */
	class PartnerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		public ArrayList<UserPartnerAndInvitation> mRequestsInvitations;
		public ArrayList<UserPartnerAndInvitation> mPartners;
		Context mContext;
		
		LayoutInflater layoutInflater;
		public PartnerAdapter(Context context, ArrayList<UserPartnerAndInvitation> requestsInvitations, ArrayList<UserPartnerAndInvitation> partners) {
			layoutInflater = LayoutInflater.from(context);
			mRequestsInvitations = requestsInvitations;
			mPartners = partners;
			mContext = context;
			
			// Sets the activity's imageLoader, which getView uses for profile pictures.
			imageLoader = new ImageLoader(mContext);
		}

		@Override
		public int getCount() {
			// Each non-empty section adds one header row, so two empty lists give zero rows.
			int numberOfItems = 0;
			if(mRequestsInvitations.size()>0)
				numberOfItems = mRequestsInvitations.size() + 1;
			
			if(mPartners.size()>0)
				numberOfItems += mPartners.size() + 1;
			return numberOfItems;
		}

		@Override
		public Object getItem(int position) {
			Object obj = null;
			// Header rows return an empty string as their item.
			if(position == 0 || (mRequestsInvitations.size()>0 && position == (mRequestsInvitations.size() + 1))) {
				obj = "";
			} else if(position <= mRequestsInvitations.size()){
				obj = mRequestsInvitations.get(position - 1);
			} else {
				// Subtracts the pending rows plus one header when there is no PENDING section, or
				// two headers when there is.
				obj = mPartners.get(position - mRequestsInvitations.size() - (mRequestsInvitations.size()>0 ? 2 : 1));
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if(position == 0 || (mRequestsInvitations.size()>0 && position == (mRequestsInvitations.size() + 1))) {
				// A new view is inflated for every row; convertView is not reused.
				view = layoutInflater.inflate(R.layout.menu_header, null);
			} else {
				view = layoutInflater.inflate(R.layout.manage_partner_list_item, null);
			}
			
			if(position == 0 || (mRequestsInvitations.size()>0 && position == (mRequestsInvitations.size() + 1))) {
				TextView textView = (TextView) view.findViewById(R.id.text_header);

				if(position == 0)
				{
					// The first header reads PENDING when there are pending items, otherwise
					// ACTIVE.
					if(mRequestsInvitations.size()>0)
						textView.setText("PENDING");
					else if(mPartners.size()>0)
						textView.setText("ACTIVE");
				}
				else if(position == (mRequestsInvitations.size() + 1) )
				{
					textView.setText("ACTIVE");
				}
			} else {
				ArrayList<UserPartnerAndInvitation> currentVector = 
							(position <= mRequestsInvitations.size()) ? mRequestsInvitations : mPartners;

				int diff = 1;
				if(mRequestsInvitations.size()>0)
					diff = 2;
				
				// With 2 pending items, position 5 gives 5 - 2 - 2 = 1, the second active partner;
				// position 2 gives 2 - 1 = 1, the second pending item.
				int index = (position > mRequestsInvitations.size()) ? (position - mRequestsInvitations.size() - diff) : (position - 1);
								
				UserPartnerAndInvitation partner = currentVector.get(index);
				
				name = (TextView)view.findViewById(R.id.partner_name);
				email = (TextView)view.findViewById(R.id.partner_email);
				date_time = (TextView)view.findViewById(R.id.partner_date);
				partnerImage = (ImageView)view.findViewById(R.id.partner_pic);

				String date = "";
				try {
					// Stored dates are seconds, hence the multiply by 1000; an unparsable date
					// leaves the text empty rather than failing the row.
					date = DateHelper.getDate(Long.parseLong(partner.getDate())*1000, true);
				} catch(Exception e) {
				}
				// Type 5 is an active partner shown with name and mail, type 3 a received request,
				// and any other type a sent request; the last two hide the email line and show the
				// mail in the name field.
				if(partner.getType() == 5)
				{
					name.setText(partner.getName());
					email.setText(partner.getMail());
					date_time.setText("Partner Since "  + date);
				}
				else if(partner.getType() == 3)
				{
					
					email.setVisibility(View.GONE);
					
					name.setText(partner.getMail());
					date_time.setText("Received on "  + date);
				}
				else
				{
					email.setVisibility(View.GONE);
										
					name.setText(partner.getMail());
					date_time.setText("Sent on "  + date);
				}
				
				String filename = currentVector.get(index).getPic();
	
				// The profile picture is loaded by its file name through the image loader.
				imageLoader.DisplayImage(WebAPIs.getProfilePictureURL(filename), partnerImage, false);
				
			}
			return view;
		}

		@Override
		public boolean isEnabled(int position) {
			boolean isEnabled = false;
			// Header rows are disabled, so they cannot be tapped or selected.
			if(position == 0 || (mRequestsInvitations.size()>0 &&  position == (mRequestsInvitations.size() + 1))) {
			} else {
				isEnabled = super.isEnabled(position);
			}
			return isEnabled;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Maps the position to an item the same way getView does, then builds a dialog by
			// type: type 5 offers BREAK, type 4 RESEND or RECALL, and type 3 ACCEPT or IGNORE; the
			// second button only closes.
			if(position == 0 || (mRequestsInvitations.size()>0 &&  position == (mRequestsInvitations.size() + 1))) {
			} else {
				ArrayList<UserPartnerAndInvitation> currentVector = 
						(position <= mRequestsInvitations.size()) ? mRequestsInvitations : mPartners;
						
				int diff = 1;
				if(mRequestsInvitations.size()>0)
					diff = 2;
						
				int index = (position > mRequestsInvitations.size()) ? (position - mRequestsInvitations.size() - diff) : (position - 1);
				final UserPartnerAndInvitation partner = currentVector.get(index);
				LayoutInflater inflater = getLayoutInflater();
				View dialoglayout = inflater.inflate(R.layout.manage_partner_alert_dialog, (ViewGroup)findViewById(R.id.root));
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setView(dialoglayout);
				String title = "";
				String firstButton = "";
				String secondButton = "";
				if(partner.getType() == 5){
					title = "ACTIVE PARTNER";
					DateHelper.getDate(Long.parseLong(partner.getDate())*1000, true);
					TextView email = (TextView)dialoglayout.findViewById(R.id.email);
					TextView date = (TextView)dialoglayout.findViewById(R.id.date);

					email.setText("Would you like to break with " + partner.getName() + " ?");

                    firstButton = "BREAK";
					secondButton = "CANCEL";					
				}
				else if(partner.getType() == 4) {
					String phoneText = DateHelper.getDate(Long.parseLong(partner.getDate())*1000, true);
					title = "PARTNER REQUEST SENT";
					TextView email = (TextView)dialoglayout.findViewById(R.id.email);
					TextView date = (TextView)dialoglayout.findViewById(R.id.date);

					email.setText(partner.getMail());
					date.setText(phoneText);
					
					firstButton = "RESEND";
					secondButton = "CANCEL";
					
					String thirdButton = "RECALL";
					
					builder.setNeutralButton(thirdButton, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mProgressDialog = new ProgressDialog(mContext);
							mProgressDialog.show();
							// RECALL cancels the sent invitation, identified by its mail, under
							// CANCEL_SENT.
							InvitationHandler invHandler = new InvitationHandler(WebAPIs.getCancelInviteUserURL(partner.getMail()), "CANCEL_SENT", ManagePartnersActivity.this, partner);
							invHandler.execute();
							dialog.dismiss();
						}
					});
				} else if(partner.getType() == 3) {
					String dateMessage = DateHelper.getDate(Long.parseLong(partner.getDate())*1000, true);
					title = "PARTNER REQUEST RECEIVED";
					TextView email = (TextView)dialoglayout.findViewById(R.id.email);
					TextView date = (TextView)dialoglayout.findViewById(R.id.date);
					email.setText(partner.getMail());
					date.setText(dateMessage);
					firstButton = "ACCEPT";
					secondButton = "CANCEL";

					String thirdButton = "IGNORE";
					
					builder.setNeutralButton(thirdButton, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mProgressDialog = new ProgressDialog(mContext);
							mProgressDialog.show();
							// Response value "0" declines the request; ACCEPT below sends "1" for
							// the same id.
							InvitationHandler invHandler = new InvitationHandler(WebAPIs.getRespondInvitionURL(partner.getId(), "0"), "INORE_REQUEST", ManagePartnersActivity.this, partner);
							invHandler.execute();
							dialog.dismiss();
						}
					});
				    }
				
				builder.setTitle(title);
					
				builder.setPositiveButton(firstButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog is shown before the type check, so for BREAK it
						// stays up while the confirmation prompt is open; "No" dismisses it.
						mProgressDialog = new ProgressDialog(mContext);
						mProgressDialog.show();
							if(partner.getType() == 5)
							{

								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										ManagePartnersActivity.this);
								
								// set dialog message
								alertDialogBuilder.setMessage(T2Utils.getMessage("A116"))
								.setCancelable(false)
								.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog,int id) 
									{
										InvitationHandler invHandler = new InvitationHandler(WebAPIs.getBreakPartnershipURL(partner.getId()), "BREAK_PARTNER",ManagePartnersActivity.this, partner);
										invHandler.execute(); 

									}
								})
								.setNegativeButton("No",new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog,int id) 
									{
										dialog.cancel();
										mProgressDialog.dismiss();
									}
								});
								
								// create alert dialog
								AlertDialog alertDialog = alertDialogBuilder.create();
								
								// show it
								alertDialog.show();
							}
							else if(partner.getType() == 4) 
							{
						
								// RESEND reuses the invite URL built from the stored mail.
								InvitationHandler invHandler = new InvitationHandler(WebAPIs.getInviteUserURL(partner.getMail()), "RESEND_SENT", ManagePartnersActivity.this, partner);
								invHandler.execute();
								
							}
							else if(partner.getType() == 3)
							{
								InvitationHandler invHandler = new InvitationHandler(WebAPIs.getRespondInvitionURL(partner.getId(), "1"), "ACCEPT_REQUEST", ManagePartnersActivity.this, partner);
								invHandler.execute();
							}
							
							dialog.dismiss();
					}
				});

				builder.setNegativeButton(secondButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
				
			}
		}
	}

    //Start of Billing Methods
    @Override
    public void onCannotConnectToMarket() {
        // Shows the cannot-connect message with a learn-more link to the help page.
        Dialog dialog = createDialog(R.string.cannot_connect_title,R.string.cannot_connect_message);
        dialog.show();
    }

    @Override
    public void onBillingSupported(boolean isSuppoted) {
        // Unsupported billing gets an explanatory dialog; supported billing leads to the purchase
        // prompt.
        if(false == isSuppoted) {
            Dialog dialog = createDialog(R.string.billing_not_supported_title,R.string.billing_not_supported_message);
            dialog.show();
        } else { //If in-App billing is supported by the device display a dialog before Purchase Request.
            purchaseAlertDialog();
        }
    }

    @Override
    public void onReuestPurchase(final String payload) {
        if(payload != null) {
            //Create a spinner on top
            mProgressDialog = new ProgressDialog(ManagePartnersActivity.this);
            mProgressDialog.show();

            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if(recvdConfmNot == false) {
                        mDeveloperPayload = null;

                        //Simulate PurchaseConfirm Received
                        BillingResponseHandler billinghandler = new BillingResponseHandler(payload);
                        billinghandler.paymentDone();

                        mProgressDialog.dismiss();

                    }
                }
            }, 10000);
        }
    }
    //End of Billing Methods

    //Start BillingResponseListener methods
    @Override
    public void onReceivedConfm(String payload, Billing.BillingBundle bb) {
        // Set before the payload checks, so any confirmation, even one for another purchase,
        // suppresses the ten-second fallback.
        recvdConfmNot = true;
        if(null != payload) {
            // A match with the current purchase sends the invite directly, once. Any other payload
            // is queued with its bundle for the later server confirmation, and payloads already in
            // the queue are skipped.
            if(mDeveloperPayload != null && mDeveloperPayload.equals(payload)) {
                if(hasSentInvToServer == false) {
                    hasSentInvToServer = true;

                    InvitationHandler invHandler = new InvitationHandler(WebAPIs.getInviteUserURL(inviteeMail), "ADD_PARTNER", ManagePartnersActivity.this, null);
                    invHandler.execute();
                }
            } else {
                if(false == mBillingLinkedList.contains(payload)) {
                    mBillingLinkedList.add(payload);
                    mBillingConfmMap.put(payload, bb);


                    //Start Sync Handler if it is not running
                    if(mBillingPaymentConirmedSyncHandler.isRunning() == false) {
                        mBillingPaymentConirmedSyncHandler.start();
                    }
                }
            }
        }
    }
    @Override
    public void onError() {
    }
    //End of BillingResponseListener methods

    private Dialog createDialog(int titleId, int messageId) {
        // Language and region placeholders in the help URL are filled in before the link is built.
        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
        Log.i(TAG, helpUrl);
        final Uri helpUri = Uri.parse(helpUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                        startActivity(intent);
                    }
                });
        return builder.create();
    }

    /** Replaces the language and/or country of the device into the given string.
     * The pattern "%lang%" will be replaced by the device's language code and
     * the pattern "%region%" will be replaced with the device's country code.
     *
     * @param str the string to replace the language/country within
     * @return a string containing the local language and region codes
     */
    private String replaceLanguageAndRegion(String str) {
        // Example: with a default locale of English, United States, "help/%lang%-%region%" becomes
        // "help/en-us"; a string with neither placeholder is returned unchanged.
        if (str.contains("%lang%") || str.contains("%region%")) {
            // Substitute language and or region if present in string
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }

    private void purchaseAlertDialog() {
        android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(this);
        mBuilder.setTitle("Confirm Your In-App Purchase");
        mBuilder.setMessage("Do you want to buy one JalreLor Partner for $0.99?");
        mBuilder.setPositiveButton("BUY", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // The payload is stored before the request so that onReceivedConfm can recognise
                // this purchase.
                mDeveloperPayload = generatePayload();
                mBilling.requestPurchase(mDeveloperPayload);
            }
        });

        mBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });

        android.app.AlertDialog dialog = mBuilder.create();
        dialog.show();
    }
    @Override
    public void didReceiveServerResponse(JSONObject arg0, int arg1,
                                         String arg2) throws JSONException {

    }
	/**
	 * The current email input: the inline field from onCreate, replaced by the dialog field once
	 * addPartner runs.
	 */
	AutoCompleteTextView emailTxtView=null;
    /**
     * TreeSet keeps the addresses sorted and drops duplicates; both scan methods add to it from
     * their threads.
     */
    Set<String> contactsList = new TreeSet<String>();
    String[] contactsArray = null;

    /**
     * Walks every contact and queries its email rows one contact at a time, collecting non-empty
     * addresses, then signals AutCompleteHandler; getEmailIds collects the same data with a single
     * query.
     */
    public void getContactEmails(){
        new Thread(){
            public void run(){

                ContentResolver cr = getContentResolver();
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                        null, null, null, null);
                if (cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String contactName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID  + " = " + id, null, null);
                        while (emails.moveToNext()) {
                            String emailIdOfContact = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                            if(emailIdOfContact != null && !emailIdOfContact.equals("")){
                                Log.i("LOGIC TEST", "...COntact Name ...." +contactName +  "...contact Number..."+emailIdOfContact);
                                contactsList.add(emailIdOfContact);
                            }
                        }
                        emails.close();

                    }

                }
                cur.close();
                AutCompleteHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Created with the activity, so its messages run on the main thread. There the set is copied
     * into contactsArray and attached to whichever field emailTxtView points to.
     */
    Handler AutCompleteHandler = new Handler() {
        public void handleMessage(
                android.os.Message msg) {

            if (contactsList != null) {
                contactsArray = contactsList.toArray(new String[contactsList.size()]);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ManagePartnersActivity.this, android.R.layout.simple_dropdown_item_1line,
                    contactsArray);
            if (emailTxtView != null)
                emailTxtView.setAdapter(adapter);
        };
    };

    /**
     * Reads all email data rows in one query, filtered by the email MIME type and ordered by
     * contact id, and adds each non-empty address to contactsList before signalling
     * AutCompleteHandler.
     */
    void getEmailIds() {
        new Thread(){
            public void run(){
                ContentResolver resolver = getContentResolver();
                Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI,	//Content URI of the whole table

                        null,
                        ContactsContract.Data.MIMETYPE + "=?",						//All rows with the same MIME type value
                        new String[] {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},		//MIME types to search for
                        ContactsContract.Data.CONTACT_ID);

                while(c.moveToNext()){
                    long id = c.getLong(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String emailId = c.getString(c.getColumnIndex(ContactsContract.Data.DATA1));
                        if(emailId  != null && !emailId.equals("")){
                        contactsList.add(emailId);
                        Log.d("LOGIC TEST", "CONTACTS:"+id+":"+name+":"+emailId);
                    }
                }
                c.close();
                // Completion is signalled even when no rows were found, in which case the adapter
                // is set with an empty array.
                AutCompleteHandler.sendEmptyMessage(0);
            }
        }.start();
    }

}
