/*
 * Hosts the main screen: a navigation drawer whose rows open category list fragments, account and
 * notification screens, and a few extra actions, over a content frame holding one category
 * fragment at a time. onCreate builds the drawer, shows the task list, starts worker threads that
 * fetch storage, folder and tag data, and starts a sync whose progress arrives through
 * syncCallBack and syncMsgUpdate. HomeMenuAdapter renders the drawer and shares the search flags,
 * category counts and selection with the click listener, selectItem and onBackPressed. Search mode
 * shrinks the drawer to the six categories with filtered counts until the back key or the cancel
 * button leaves it.
 */
package com.ralrilio.jalrelor;

import DataHandler.AvailableStorageSpaceHandler;
import DataHandler.FolderHandler;
import DataHandler.TagHandler;
import DataHandler.UserStorageSpaceHandler;
import DataHandler.UserSubscriptionHandler;

import DataHolder.T2DiaryHolder;
import DataHolder.T2FileHolder;
import DataHolder.T2ListHolder;
import DataHolder.T2MoneyHolder;
import DataHolder.T2NotificationHolder;
import DataHolder.T2TaskHolder;
import DataHolder.T2VaultHolder;
import DataHolder.UserData;

import T2Database.T2DBAdapter;

import IxveDor.DownloadPDFTask;
import IxveDor.ImageLoader;
import IxveDor.ServerCommunicator;
import IxveDor.ServerCommunicatorDelegate;
import IxveDor.SyncManager;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelor.utils.Utils;
import com.ralrilio.listeners.SyncInterface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, server replies, sync progress and animations; the
 * matching callbacks are defined further down.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ServerCommunicatorDelegate, SyncInterface, Animation.AnimationListener {

	/**
	 * mDrawerChildLayout is the sliding panel inside mDrawerLayout; every open, close and
	 * isDrawerOpen call in this class targets that child.
	 */
	public DrawerLayout mDrawerLayout;
	public LinearLayout mDrawerChildLayout = null;
	public ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	ListView List_main;

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] mCategoryTitles = { "Tasks", "Vaults", "Checklists", "Files", "Expenses", "Diary" };
	/**
	 * True while the search bar is shown. populateSearch and the search branch of onBackPressed
	 * always change it together with hideNavigationImg and mHomeAdapter.mSearchMode; the adapters
	 * also flip it briefly while building category rows.
	 */
	private boolean searchOn = false;
	/**
	 * When true, setListItemValues hides the right-hand arrow on every row it builds.
	 */
	private boolean hideNavigationImg = false;

	RelativeLayout mSearchLayout;
	/**
	 * Current query, trimmed by the text watcher and cleared when search closes; a blank value
	 * makes initializeCategoryCount use totals instead of filtered counts.
	 */
	private String 	mSearchString = "";

	/**
	 * Key for the search string, used both as a fragment argument in selectItem and as an intent
	 * extra in onItemClick.
	 */
	public static final String EXTRA_SEARCH = "searchString";

	/**
	 * Filled by initializeCategoryCount and read by setListItemValues, which shows them as "(n)"
	 * next to each category row.
	 */
	public int mTaskCount = 0;
	public int mVaultCount = 0;
	public int mListCount = 0;
	public int mFilesCount = 0;
	public int mExpenseCount = 0;
	public int mDiaryCount = 0;

	// Private Class Variables
	private ImageLoader imageLoader;

	// Objects
	DownloadPDFTask 	mDownloadPDFTask = null;

	private TextView t_name;
	private TextView t_email;

	private ImageView userImage;
	private EditText	mSearchEditText;

	/**
	 * cat_icons, cat_strings and categoryFragments are parallel arrays indexed by category 0 to 5.
	 * The same index selects the count in setListItemValues, and selectItem stores that index plus
	 * 5 in position, so Tasks is 5 and Diary is 10.
	 */
	private int[] cat_icons	= new int[]{
			R.drawable.taskicon_menu,
			R.drawable.vaulticon_menu,
			R.drawable.checklisticon_menu,
			R.drawable.filesicon_menu,
			R.drawable.expenseicon_menu,
			R.drawable.diaryicon_menu};
	private String[] cat_strings = new String[]{
			"Tasks",
			"Vault",
			"Checklists",
			"Files",
			"Expenses",
			"Diary"};

	private Class<?> categoryFragments[] = new Class<?>[]{
			TaskListFragment.class,
			VaultListFragment.class,
			ChecklistFragment.class,
			FilesListFragment.class,
			ExpensesListFragment.class,
			DiaryListFragment.class};

	// Static values
	private static final String CONTACT = "CONTACT";
	private static final String REFER_FRIEND = "REFER_FRIEND";
	private static final String MARKET = "REVIEW";
	private static final String USER_GUIDE = "GUIDE";

	/**
	 * more_icons, more_strings and more_activities are parallel; the adapters read them with the
	 * same index for the extra rows.
	 */
	private int[] more_icons = new int[]{
			R.drawable.social_group
	};

	private String[] more_strings = "ANDROID".equals("ANDROID") ? new String[]{
			"Manage Partners"
	} : new String[]{
			"Manage Partners"
	};

	/**
	 * Row tags for the extra rows: a Class is opened as a screen, a String is passed to launchFor.
	 * The literal comparison is always true, so the first array is the one used.
	 */
	private Object[] more_activities = "ANDROID".equals("ANDROID") ? new Object[]{
			ManagePartnersActivity.class , "REFER_FRIEND"
	} : new Object[]{
			ManagePartnersActivity.class ,"REFER_FRIEND"
	};

	/**
	 * The only adapter this code sets on mDrawerList; every count or search change ends with
	 * notifyDataSetChanged on it.
	 */
	HomeMenuAdapter mHomeAdapter = null;

	boolean mIsPremiumUser = false;
	/**
	 * Only MainMenuAdapter sets this to 1, when it builds the premium row; onResume sets it back
	 * to 0. The adapters subtract it from the row position, so with 0 the row index is used as is.
	 */
	int mPremiumCount = 0;

	UserSubscriptionHandler 	mUserSubscriptionhandler = null;
	UserStorageSpaceHandler		mUserStorageSpacehandler = null;
	AvailableStorageSpaceHandler	mStorageSpacehandler = null;

        /**
         * Static, so it is shared by every instance; HomeMenuAdapter clears it after six animation
         * ends and onDestroy sets it back to true.
         */
        static boolean IS_FIRST_TIME = true;
        
	/**
	 * Holds 5 to 10 while a category fragment is shown, set by selectItem; onBackPressed relies on
	 * it. A category row click first stores the raw row.
	 */
	int position = -1;
	/**
	 * Rotated while a sync runs; syncCallBack clears the animation when the sync reports back.
	 */
	ImageView syncImage = null;
	LinearLayout mSyncLayout = null;

	// Closes the navigation drawer on any message
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDrawerLayout.closeDrawer(mDrawerChildLayout);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance whose database adapter singleton is gone cannot show its data, so it
		// relaunches the splash screen and finishes without building any views.
		if((savedInstanceState != null) && (T2DBAdapter.getInstance() == null)){
			Log.d("CRASH LOG", "STATING NEW SPLASH SCREEN AGAIN");
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), NewSplashScreen.class);
			startActivity(intent);
			finish();
		}else{
			Log.d("CRASH LOG", "SAVE INSTANCE NOT NULL && ADAPTER NOT NULL");
			// Normal start: build the drawer, load the first fragment, start background work, then
			// open the drawer.
			setContentView(R.layout.home_activity);

			mTitle = mDrawerTitle = getTitle();
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerChildLayout = (LinearLayout) findViewById(R.id.slidingdrawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);
			syncImage = (ImageView) findViewById(R.id.syncImage);
			mSyncLayout = (LinearLayout) findViewById(R.id.sync_layout);

			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);

			// On close the toggle restores the screen title and hides the sync bar; on open it
			// shows the drawer title, shows the sync bar and slides it in with animateSyncLayout.
			mDrawerToggle = new ActionBarDrawerToggle(this,
					mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, 
					R.string.drawer_close) {
				@Override
				public void onDrawerClosed(View view) {
					getActionBar().setTitle(mTitle);
					// invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again,
					// which clears and reinflates the menu.
					invalidateOptionsMenu();
					mSyncLayout.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					ActionBar actionBar = getActionBar() ;

					actionBar.setDisplayOptions( ActionBar.DISPLAY_SHOW_TITLE| ActionBar.DISPLAY_SHOW_HOME );
					actionBar.setDisplayHomeAsUpEnabled( true);
					actionBar.setHomeButtonEnabled( true);
					actionBar.setTitle(mDrawerTitle);

					invalidateOptionsMenu();
					mSyncLayout.setVisibility(View.VISIBLE);
					animateSyncLayout();
				}
			};

			// Registering the toggle as drawer listener is what runs the onDrawerOpened and
			// onDrawerClosed overrides above.
			mDrawerLayout.setDrawerListener(mDrawerToggle);


			// No fragment state is saved, so a recreated screen adds its first fragment again.
			Class<?> cls = TaskListFragment.class;
			selectItem(0, cls, mSearchString);

			// Snapshot of the subscription flag taken once at creation; the adapters read
			// UserData.isUserSubscribed directly on each render.
			mIsPremiumUser = UserData.isUserSubscribed;

			// Each of these four calls starts its own worker thread and returns at once, so
			// onCreate does not wait for the network.
			checkUserStorage();
			checkUserAvailableStorage();
			downloadFolders();
			downloadTags();

			mSearchLayout = (RelativeLayout)findViewById(R.id.search_layout);
			mSearchEditText = (EditText)findViewById(R.id.et_search);
			// Tapping the sync bar starts a manual sync only when a network is available;
			// otherwise it shows the no-connection text and starts nothing.
			mSyncLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!T2Utils.isNetworkAvailable(HomeActivity.this)){
						((TextView)findViewById(R.id.sync_time)).setText("Sync Failed - No Internet Connection");
					} else{
						((TextView)findViewById(R.id.sync_time)).setText("Syncing..");
						Animation clockwise_rotation = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.rotate_around_center_point);
						syncImage.startAnimation(clockwise_rotation);
						SyncManager.getInstance(HomeActivity.this).startInitialSync(HomeActivity.this);
					}
				}
			});
			
				// The adapter is created after selectItem has run; selectItem does not touch it,
				// so the order is allowed.
				mHomeAdapter = new HomeMenuAdapter(this);
			mDrawerList.setAdapter( mHomeAdapter );
			mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

			mDrawerList.setSelection(5);
			// Matches the value selectItem already stored for TaskListFragment, so onBackPressed
			// can find the first fragment by its tag.
			position = 5;
			
			//=== Getting the Database adapter for further use
			T2DBAdapter.getInstance();

			findViewById(R.id.search_cancel).setOnClickListener(HomeActivity.this);

			// Startup sync follows the same rule as the sync bar: with no network only the status
			// text changes; otherwise the sync starts, the icon rotates and syncCallBack later
			// stops it.
			if(!T2Utils.isNetworkAvailable(this)){
				((TextView)findViewById(R.id.sync_time)).setText("Sync Failed - No Internet Connection");
			} else {
				Log.d("CRASH LOG", "startInitialSync from homeactivity");
				SyncManager.getInstance(this).startInitialSync(this);
				Animation clockwise_rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point);
				syncImage.startAnimation(clockwise_rotation);
				((TextView)findViewById(R.id.sync_time)).setText("Syncing..");
			}
			// Opening the drawer at launch fires onDrawerOpened, which is what reveals and
			// animates the sync bar.
			mDrawerLayout.openDrawer(mDrawerChildLayout);
		}
	}

	/**
	 * This method call the search functionality 
	 */
	@Override
	public boolean onSearchRequested() {	
		// Search is shown in the drawer first; the result of the default handling is returned as
		// is.
		populateSearch();
		return super.onSearchRequested();
	}
	
	/**
	 * Slides the sync bar up from one of its own heights below into place over 300 ms after a 100
	 * ms delay; the activity is the listener, and its callbacks only log.
	 */
	void animateSyncLayout(){
    		final int ANIMATION_DURATION = 300;
    		final int START_OFFSET = 100;
	    	TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
		    		  Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);					
	    	translateAnimation.setDuration(ANIMATION_DURATION);
	    	translateAnimation.setStartOffset(START_OFFSET);
	    	translateAnimation.setAnimationListener(this);
			mSyncLayout.setAnimation(translateAnimation);
			mSyncLayout.startAnimation(translateAnimation);
			Log.d("ANIMATION", "ANIMATION CODE EXECUTED");
	}
	@Override
	protected void onResume(){
		super.onResume();
		initializeCategoryCount();
		downloadNotificationCount();
		// Resetting mPremiumCount before the refresh makes row offsets start from zero again.
		mPremiumCount = 0;
		mHomeAdapter.notifyDataSetChanged();
	}
	
	void downloadNotificationCount(){
		String url = WebAPIs.getNotificationCountDownloadURL();
		// The "inappcount" request reports back through didReceiveServerResponse, which stores the
		// counts and refreshes the badge.
		ServerCommunicator communicator = new ServerCommunicator(url, null, "inappcount", this);
		communicator.start();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		Log.d("LOGIC TEST", "ON CREATE OPTIONS MENU IN HOME ACTIVITY");
		menu.clear();
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d("LOGIC TEST", "ON PREPARE OPTIONS MENU IN HOME ACTIVITY");
		// The menu is cleared and reinflated on every prepare, so it never collects duplicate
		// items across invalidateOptionsMenu calls.
		menu.clear();

		ActionBar actionBar = getActionBar();
        // Display options, up button and launcher icon are reapplied on each prepare, undoing any
        // change made while the drawer was open.
        actionBar.setDisplayOptions( android.app.ActionBar.DISPLAY_SHOW_TITLE| android.app.ActionBar.DISPLAY_SHOW_HOME );
        actionBar.setDisplayHomeAsUpEnabled( true);
        actionBar.setHomeButtonEnabled( true);
        actionBar.setIcon(R.drawable.ic_launcher);
		getMenuInflater().inflate(R.menu.main, menu);
        return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		
		switch (item.getItemId()) {
		case R.id.search:
			populateSearch();
			break;

		case R.id.settings:		
			Intent intent = new Intent();
			intent.setClass(this, AccountSettingsActivity.class);
			startActivity(intent);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}				
		return true;
	}

	/**
	 * Alternative drawer adapter with a profile row, an optional premium row for users without a
	 * subscription, notifications, a CATEGORIES header, six categories, a MORE header and extra
	 * rows. Row positions after row 1 shift by mPremiumCount.
	 */
	class MainMenuAdapter extends BaseAdapter implements Animation.AnimationListener{

		boolean mSearchMode 			=	false;
		HomeActivity						mMenuActivity 		=	null;

		private static final int  ANIMATION_DURATION	= 	500;
		private static final int  RANGE 				=	5;
		private static final int START_OFFSET = 	100;


		LayoutInflater layoutInflater; 

		// Animation	
		private TranslateAnimation translateAnimation	=	null;		
		private Random rand = null;


		public MainMenuAdapter(Context context){
			layoutInflater	=	LayoutInflater.from(context);
			mMenuActivity	=	(HomeActivity)context;
			imageLoader = new ImageLoader(HomeActivity.this);
			rand		=	new Random();
		}

		@Override
		public int getCount() {		
			// "ANDROID".equals("ANDROID") is always true, so outside search this gives 16 rows for
			// subscribed users and 17 for others; search mode gives the six categories.
			return mSearchMode ? 6 : ( UserData.isUserSubscribed && !"ANDROID".equals("ANDROID")  ? 15 : (( (! UserData.isUserSubscribed) && "ANDROID".equals("ANDROID") ) ? 17 : 16 ));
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View viewToAnimate = null;

			if( mSearchMode ){
				viewToAnimate= setListItemValues( layoutInflater,
						cat_icons[position],
						cat_strings[position],
						position,
						categoryFragments[position] );
			}
			else{	

				// Profile row: name, email, a premium icon that opens GoPremiumActivity for
				// subscribers or a forward arrow for others, and the user picture loaded from the
				// server when a file name is set.
				if( position == 0 ){

					viewToAnimate		=	layoutInflater.inflate(R.layout.menu_header_list_item, null);

					t_name = (TextView)viewToAnimate.findViewById(R.id.name);
					t_email = (TextView)viewToAnimate.findViewById(R.id.email);
					t_name.setText(UserData.fName + " " + UserData.lName);
					t_email.setText(UserData.userMail);

					if ( UserData.isUserSubscribed) {
						ImageView premiumImage = (ImageView) viewToAnimate.findViewById(R.id.premium_menu);
						ImageView navigationImage = (ImageView) viewToAnimate.findViewById(R.id.rightarrow_menu);
						
						premiumImage.setVisibility(View.VISIBLE);
						navigationImage.setVisibility(View.GONE);
						premiumImage.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(HomeActivity.this, GoPremiumActivity.class);
								startActivity(intent);
							}
						});
					} else {
						ImageView navigationImage = (ImageView) viewToAnimate.findViewById(R.id.rightarrow_menu);
						navigationImage
								.setImageResource(R.drawable.navigation_forward);
					}
					userImage = (ImageView)viewToAnimate.findViewById(R.id.existingImage1);
					Log.d("ImageLoader", "In MenuAdapter: userpic:" + UserData.userpic);
					String filename = UserData.userpic;
					if( filename != null && filename.length() != 0 ){
						String url = WebAPIs.getProfilePictureURL( filename );								
						imageLoader.DisplayImage(url, userImage, false);



					}		
					else{
						userImage.setBackgroundResource(R.drawable.ic_contact_picture);
					}

					viewToAnimate.setTag(AccountSettingsActivity.class);

				}
				else if( position == 1 && ! UserData.isUserSubscribed ){
					mPremiumCount	=	1;

					viewToAnimate		=	layoutInflater.inflate(R.layout.menu_header_list_item, null);
					ImageView im = (ImageView)viewToAnimate.findViewById(R.id.existingImage1);
					im.setImageResource(R.drawable.premium);
					im.getLayoutParams().width =ViewGroup.LayoutParams.WRAP_CONTENT;
					im.getLayoutParams().height =ViewGroup.LayoutParams.WRAP_CONTENT;

					t_name = (TextView)viewToAnimate.findViewById(R.id.name);
					t_email = (TextView)viewToAnimate.findViewById(R.id.email);
					t_name.setText(R.string.go_premium);

					t_name.setTypeface(null, Typeface.BOLD);
					t_name.setTextSize(20);
					t_email.setText(R.string.premium_features);

					viewToAnimate.setTag(GoPremiumActivity.class);

				} 
				else if( position == mPremiumCount + 1){
					int i = position - mPremiumCount;		
					viewToAnimate = setListItemValues( layoutInflater, R.drawable.social_chat, "Notifications", i, NotificationActivity.class );
				}
				else if( position == mPremiumCount + 2 ){
					int i = position - mPremiumCount;
					viewToAnimate	=	layoutInflater.inflate(R.layout.menu_header, null);
					((TextView)viewToAnimate.findViewById(R.id.text_header)).setText("CATEGORIES");
				}
				else if( position > mPremiumCount + 2
						&& position < mPremiumCount + 9 ){
					int i = position - mPremiumCount;
					searchOn = true;			
					viewToAnimate= setListItemValues( layoutInflater,
							cat_icons[i-3],
							cat_strings[i-3],
							i-3,categoryFragments[i-3] );
					searchOn = false;				
				}

				else if( position == mPremiumCount + 9){
					int i = position - mPremiumCount;
					viewToAnimate	=	layoutInflater.inflate(R.layout.menu_header, null);
					((TextView)viewToAnimate.findViewById(R.id.text_header)).setText("MORE");
				}

				else if( position > mPremiumCount + 9
						&& position < mPremiumCount + 17){
					int i = position - mPremiumCount;

					viewToAnimate = setListItemValues( layoutInflater,
							more_icons[i-10],
							more_strings[i-10], i, more_activities[i-10] );			

				}
				// Every non-search row gets a new slide-in from one row width to the left, 500 ms
				// long after a 100 ms delay, with this adapter as listener.
				translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, 
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);					
				translateAnimation.setDuration(ANIMATION_DURATION);
				translateAnimation.setStartOffset(START_OFFSET );
				translateAnimation.setAnimationListener(this);
				viewToAnimate.setAnimation(translateAnimation);
			}

			return viewToAnimate;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}

	/**
	 * The drawer adapter in use. Outside search it has eleven rows: 0 profile, 1 Notifications, 2
	 * Manage Partners, 3 CATEGORIES header, 4 to 9 the six categories, and 10 a hidden header. In
	 * search mode it lists only the six categories with filtered counts.
	 */
	class HomeMenuAdapter extends BaseAdapter implements Animation.AnimationListener{

		private static final int  ANIMATION_DURATION	= 	300;
		private static final int  RANGE 				=	5;
		private static final int START_OFFSET = 	100;

		boolean mSearchMode 			=	false;
		HomeActivity						mMenuActivity 		=	null;



		LayoutInflater layoutInflater; 


		HomeMenuAdapter(Context context){
			layoutInflater	=	LayoutInflater.from(context);
			mMenuActivity	=	(HomeActivity)context;
			imageLoader = new ImageLoader(HomeActivity.this);

		}

		/**
		 * Stores the row to highlight; the caller must call notifyDataSetChanged for the new
		 * background to show.
		 */
		void setSelection(int position){
			selectPosition = position;
		}

		@Override
		public int getCount() {		
			return mSearchMode ? 6: 11;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		int count = 0;

		// Animation	
		private TranslateAnimation translateAnimation	=	null;


		/**
		 * Row index of the highlighted category. The default of 4 is the Tasks row, matching the
		 * fragment shown at start.
		 */
		private int selectPosition = 4;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View viewToAnimate = null;

			// In search mode row n is category n directly, and the tag is the fragment class, so a
			// tap goes through selectItem.
			if( mSearchMode ){
				viewToAnimate= setListItemValues( layoutInflater,
						cat_icons[position],
						cat_strings[position],
						position,
						categoryFragments[position]);
				viewToAnimate.findViewById(R.id.home_list_divider).setVisibility(View.VISIBLE);
			}
			else{
				// The profile row is tagged AccountSettingsActivity.class, which selectItem does
				// not match as a fragment, so its pos 0 branch opens account settings.
				if( position == 0 ){

					viewToAnimate		=	layoutInflater.inflate(R.layout.menu_header_list_item, null);

					t_name = (TextView)viewToAnimate.findViewById(R.id.name);
					t_email = (TextView)viewToAnimate.findViewById(R.id.email);
					t_name.setText(UserData.fName + " " + UserData.lName);
					t_email.setText(UserData.userMail);

					if ( UserData.isUserSubscribed) {
						ImageView premiumImage = (ImageView) viewToAnimate.findViewById(R.id.premiumbadge);					
						premiumImage.setVisibility(View.VISIBLE);						
					} else {
						ImageView premiumImage = (ImageView) viewToAnimate.findViewById(R.id.premiumbadge);					
						premiumImage.setVisibility(View.GONE);	
					}
					userImage = (ImageView)viewToAnimate.findViewById(R.id.existingImage1);
					Log.d("ImageLoader", "In MenuAdapter: userpic:" + UserData.userpic);
					String filename = UserData.userpic;
					if( filename != null && filename.length() != 0 ){
						String url = WebAPIs.getProfilePictureURL( filename );								
						imageLoader.DisplayImage(url, userImage, false);
					}		
					else{
						userImage.setImageResource(R.drawable.ic_contact_picture);
					}

					viewToAnimate.setTag(AccountSettingsActivity.class);

				}
				else if( position == 1 ){
					int i = position - mPremiumCount;		
					viewToAnimate = setListItemValues( layoutInflater, R.drawable.social_chat, "Notifications", i, NotificationActivity.class );
					viewToAnimate.findViewById(R.id.home_list_divider).setVisibility(View.GONE);

				} else if( position == 2 ){
					int i = position - mPremiumCount;
					viewToAnimate = setListItemValues( layoutInflater,
							more_icons[i-2],
							more_strings[i-2], i, more_activities[i-2] );		
					viewToAnimate.findViewById(R.id.home_list_divider).setVisibility(View.GONE);

				}
				else if( position == 3 ){
					int i = position - mPremiumCount;
					viewToAnimate	=	layoutInflater.inflate(R.layout.menu_header, null);
					((TextView)viewToAnimate.findViewById(R.id.text_header)).setText("CATEGORIES");
					viewToAnimate.findViewById(R.id.home_list_divider).setVisibility(View.VISIBLE);
				}
				else if( position > 3
						&& position < 10 ){
					int i = position - mPremiumCount;
					searchOn = true;			
					viewToAnimate= setListItemValues( layoutInflater,
							cat_icons[i-4],
							cat_strings[i-4],
							i-4,categoryFragments[i-4] );
					viewToAnimate.findViewById(R.id.home_list_divider).setVisibility(View.VISIBLE);
					// For example, after tapping Vaults, selectPosition is 5, so row 5 (category
					// 1) gets the selected background and every other row keeps the default.
					if( i == selectPosition){
						viewToAnimate.setBackgroundColor(getResources().getColor(R.color.list_selected_bg));		    				
					}
					searchOn = false;				
				}

				else if( position == 10){
					int i = position - mPremiumCount;
					viewToAnimate	=	layoutInflater.inflate(R.layout.menu_header, null);
					((TextView)viewToAnimate.findViewById(R.id.text_header)).setText("CATEGORIES");
					viewToAnimate.setVisibility(View.INVISIBLE);
				}
			}			
			
			return viewToAnimate;
		}

		/**
		 * count belongs to this adapter instance and is never reset, so IS_FIRST_TIME becomes
		 * false after the sixth reported animation end.
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			Log.d( "LOGIC TEST", "ANIMATION ENDS" );
			count++;
			if( count == 6 ){
				IS_FIRST_TIME = false;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}


	/**
	 * These values line up with the first three rows of HomeMenuAdapter and with the pos branches
	 * in selectItem.
	 */
	interface MenuOptions{
		public static final int PROFILE_INFO 	= 0;
		public static final int NOTIFICATIONS 	= 1;
		public static final int MANAGE_PARTNERS = 2;
	}

	/*
	 * The click listener for ListView in the navigation drawer
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int _position, long id) {

			// In search mode the list holds only categories, so 4 is added to map a tap onto the
			// normal row layout. For example, tapping row 1 (Vaults) while searching gives row 5,
			// the same highlight as tapping Vaults normally.
			int row = mHomeAdapter.mSearchMode ? _position + 4 : _position;
			if( row > 3 
					&& row < 10){
				mHomeAdapter.setSelection(row);
				mHomeAdapter.notifyDataSetChanged();
				position = _position;
			}
			
			Object obj = view.getTag();			
			if( obj != null ){					
				if( obj instanceof Class<?> ){		     

					// The query must be copied first: onBackPressed below runs its search branch
					// while the drawer is open and clears mSearchString, yet the chosen fragment
					// should open already filtered.
					String tempSearchStr = mSearchString;
					if( searchOn )			// if search is on turn it off before moving to the next activity
						onBackPressed();

					// selectItem starts activities for the profile, notification and partner rows,
					// which is why a missing activity is caught here.
					try {
						selectItem( _position, obj, tempSearchStr );
					} catch (ActivityNotFoundException e) {

					}									
				}
				else if( obj instanceof String ) {
					launchFor((String)obj);
				}
			}
		}
	}

	/** Swaps fragments in the main content view */
	private void selectItem(int pos, Object obj, String searchStr) {
		// Create the fragment for the selected category
		Class<?> cls = (Class<?>)obj;
		// Fragment classes are matched by simple name; the same name becomes the transaction tag
		// that onBackPressed uses to find the fragment again.
		Fragment fragment = null;
		String fragName = cls.getSimpleName();
		Log.d("LOGIC TEST", "CLASS NAME IS : " + fragName);
		if( fragName.equals("TaskListFragment") ){			
			fragment = new TaskListFragment();	
			position = 5;
		}
		else if( fragName.equals("VaultListFragment") ){
			fragment = new VaultListFragment();	
			position = 6;
		}
		else if( fragName.equals("ChecklistFragment") ){
			fragment = new ChecklistFragment();	
			position = 7;
		}		
		else if( fragName.equals("FilesListFragment") ){
			fragment = new FilesListFragment();	
			position = 8;
		}		
		else if( fragName.equals("ExpensesListFragment") ){
			fragment = new ExpensesListFragment();	
			position = 9;
		}		
		else if( fragName.equals("DiaryListFragment") ){
			fragment = new DiaryListFragment();	
			position = 10;
		}		
		else if( pos == 0 ){			
			Intent intent = new Intent();		
			intent.setClass(getApplicationContext(), AccountSettingsActivity.class);
			startActivity(intent);
		}
		else if( pos == 1 ){			
			Intent intent = new Intent();		
			intent.setClass(getApplicationContext(), NotificationActivity.class);
			startActivity(intent);
		}
		else if( pos == 2 ){			
			Intent intent = new Intent();		
			intent.setClass(getApplicationContext(), ManagePartnersActivity.class);
			startActivity(intent);
		}
		// The drawer closes for every selection, including those that start another activity.
		mDrawerLayout.closeDrawer(mDrawerChildLayout);
		
		if ( fragment != null ){			
			// Insert the fragment by replacing any existing fragment
			Bundle args = new Bundle();
			// The fragment receives the query under EXTRA_SEARCH; an empty string means no filter.
			args.putString(EXTRA_SEARCH, searchStr);
			fragment.setArguments(args);

			FragmentManager fragmentManager = getFragmentManager();
			// replace leaves only one category fragment in content_frame. Without addToBackStack,
			// the back key never returns to the previous category.
			fragmentManager.beginTransaction()
			.replace(R.id.content_frame, fragment, fragName)
			.commit();
			

			// Highlight the selected item
			mDrawerList.setItemChecked(pos-4, true);
			mDrawerList.setSelection(pos-4);
		} 
	}

	@Override
	public void setTitle(CharSequence title) {
		// Kept in mTitle so onDrawerClosed can restore it after the drawer title was shown.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);		
	}

	/**
	 * Empty and without a call to super, so outState stays empty and no view or fragment state is
	 * saved for a recreated activity.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	// implementing this method for refreshing the ui
	@Override
	public void refreshUI(String key) {
		// Sync callback refresh: recomputes the counts and redraws the drawer rows.
		Log.d("LOGIC TEST", "ON REFRESH UI OF HOME ACTIVITY");
		initializeCategoryCount();
		mHomeAdapter.notifyDataSetChanged();

	}


	/**
	 * Uses reflection to set the private static field sHasPermanentMenuKey to false, so the
	 * framework reports no hardware menu key. Any reflection error is only printed.
	 */
	private void getOverflowMenu() {

		try {
			ViewConfiguration config = ViewConfiguration.get(this);

			java.lang.reflect.Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Drawer closed: back goes first to the shown category fragment when it is editing,
		// searching or has its own back handling enabled; otherwise the activity handles it
		// normally.
		if(!mDrawerLayout.isDrawerOpen(mDrawerChildLayout)){
			BaseFragment fragment = null;
			// Each case must map to the number selectItem assigns and to the tag used in
			// replace(). Any other position leaves fragment null and falls through to the default
			// back handling.
			switch(position){
			case 5:
				fragment = (TaskListFragment)getFragmentManager().findFragmentByTag("TaskListFragment");
				break;
			case 6:
				fragment = (VaultListFragment)getFragmentManager().findFragmentByTag("VaultListFragment");
				break;
			case 7:
				fragment = (ChecklistFragment)getFragmentManager().findFragmentByTag("ChecklistFragment");
				break;
			case 8:
				fragment = (FilesListFragment)getFragmentManager().findFragmentByTag("FilesListFragment");
				break;

			case 9:
				fragment = (ExpensesListFragment)getFragmentManager().findFragmentByTag("ExpensesListFragment");
				break;

			case 10:
				fragment = (DiaryListFragment)getFragmentManager().findFragmentByTag("DiaryListFragment");
				break;	
			}

			if(fragment != null && (fragment.mIsEditing || fragment.mIsSearching || fragment.mIsBackEnabled)){
				fragment.onCustomBackPressed();
			}else{				
				super.onBackPressed();	    
			}
		}else if(searchOn){
	    	
	    	// Drawer open while searching: back hides the keyboard and search bar, clears the
	    	// query, restores the full drawer and recomputes unfiltered counts.
	    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(findViewById(R.id.et_search).getWindowToken(), 0);	    	
	    	mSearchLayout.setVisibility(View.GONE);
	    	mSearchString = "";
	    	// The watcher is removed here because populateSearch adds it each time search opens.
	    	mSearchEditText.removeTextChangedListener(mSearchWtcher);
	    	searchOn = false;
	    	hideNavigationImg = searchOn;
	    	mHomeAdapter.mSearchMode = searchOn;
	    	initializeCategoryCount();
	    	mHomeAdapter.notifyDataSetChanged();
		}else if (T2Utils.deviceApiLevel() < 11){
			// Log the user out and exit the app on old devices
			Utils.setUserLoginStatus(HomeActivity.this, false);
			UserData.clearUserData(HomeActivity.this);
			System.exit(0);
		}
		else{
			super.onBackPressed();	    
		}
	}

	@Override
	public void didReceiveServerResponse(JSONObject  response, int status,
			String requestIdentifier) throws JSONException {

		// Status 2 is treated as an expired session: the shared flag is set and UserData handles
		// it.
		if( status == 2 ){

			Log.d("SESSION", "didReceiveServerResponse In MenuActivity : " + MainBaseActivity.isSessionExpired);
			MainBaseActivity.isSessionExpired = true;
			Log.d("SESSION", "MenuActivity called handleSessionExpire ");			
			UserData.handleSessionExpire( HomeActivity.this );
		}

		/*
		 * On successful fetch of response from the server
		 */
		else if( status == 0 ){
			// Status 0 expects a "count" object with three string fields; a missing field throws
			// JSONException, which this method declares.
			JSONObject obj = response.getJSONObject("count");
			String shareCount = obj.getString("sharecount");
			String partnerCount = obj.getString("partnercount");
			String discussCount = obj.getString("discussioncount");
			
			// Counts are stored as strings in the private "APP" preferences, keyed by notification
			// type plus "_COUNT".
			SharedPreferences preferences = getSharedPreferences("APP", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(T2NotificationHolder.kSharingNotification + "_COUNT", shareCount);
			editor.putString(T2NotificationHolder.kPartnershipNotification + "_COUNT", partnerCount);
			editor.putString(T2NotificationHolder.kDiscussionNotification + "_COUNT", discussCount);
			editor.commit();
			// Redrawing the drawer makes the Notifications row read the badge count again.
			mHomeAdapter.notifyDataSetChanged();
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
    	// Starts the activity named by a Class tag with the current query as an extra, or sends a
    	// String tag to launchFor.
    	Object obj = view.getTag();			
		if( obj != null ){					

			if( obj instanceof Class<?> ){		     
				Class<?> cls = (Class<?>)obj;
				Intent intent = new Intent(this, (Class<?>)obj);
				
				intent.putExtra(EXTRA_SEARCH, mSearchString);
				
				// The extra is added before onBackPressed because closing search clears
				// mSearchString.
				if( searchOn )
					onBackPressed();
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {

				}
			}
			else if( obj instanceof String ) {
				launchFor((String)obj);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The search cancel button acts like the back key, which closes search while the drawer is
		// open.
		switch( v.getId() ){
		case R.id.search_cancel :
			this.onBackPressed();
			break;
		}
	}

	private TextWatcher	mSearchWtcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit stores the trimmed query and recomputes the filtered counts shown beside
			// each category.
			mSearchString = s.toString().trim();
			initializeCategoryCount();
			mHomeAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Dispatches String row tags: CONTACT and REFER_FRIEND build email intents shown through a
	 * chooser, MARKET opens the store listing, and USER_GUIDE opens or downloads the PDF guide.
	 * Any other tag does nothing.
	 */
	private void launchFor( String tag ){
		if( tag.equals( CONTACT ) ){
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/html");			
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "JalreLor Support" ); 
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"} );
			HomeActivity.this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} 
		else if( tag.equals( REFER_FRIEND ) ){
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/html");			
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Try out JalreLor" ); 
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml( T2Utils.getMessage( "A817" ) ) );
			HomeActivity.this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		}
		else if( tag.equals( MARKET ) ){
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id=com.ralrilio.jalrelor"));
			startActivity(i);
		}
		else if( tag.equals( USER_GUIDE ) ){

			File path = getFilesDir();
			File f = new File( path, "androiduserguide.pdf" );
			// An empty file counts as missing, so a partial download is fetched again instead of
			// opened.
			if( f.exists() && f.length() != 0){
				launchPDFAtivity();
			}else{
				// A new download task is created each time the guide is missing.
				mDownloadPDFTask = new DownloadPDFTask( HomeActivity.this );
				mDownloadPDFTask.execute( new String[] { "http://api.docs.example/androiduserguide.pdf" } );			
			}			
		}
	}
	void launchPDFAtivity(){
		// getFileStreamPath resolves into getFilesDir, the same place launchFor checks for the
		// guide. The viewer reads it through the app's FileProvider.
		Uri uri = FileProvider.getUriForFile(this, "com.ralrilio.jalrelor.fileprovider", getFileStreamPath("androiduserguide.pdf"));
		try{
			Intent intentUrl = new Intent(Intent.ACTION_VIEW);
			intentUrl.setDataAndType(uri, "application/pdf");
			// FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the content URI for this one
			// request.
			intentUrl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intentUrl);			
		}
		catch( ActivityNotFoundException exc )
		{
			Toast.makeText(HomeActivity.this, "No PDF Viewer Installed", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Created on the thread that builds the activity, so messages sent from the storage worker
	 * thread are handled there and the toasts run on the UI thread.
	 */
	public Handler UserStorageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each listed code shows its matching message text; any other code is ignored.
			switch (msg.what) {			
			case 401:
				T2Utils.toast(getApplicationContext(),T2Utils.getMessage("A821"));
				break;
			case 417:
				T2Utils.toast(getApplicationContext(),T2Utils.getMessage("A820"));
				break;
			case 500:
				T2Utils.toast(getApplicationContext(),T2Utils.getMessage("A822"));
				break;
			case 503:
				T2Utils.toast(getApplicationContext(),T2Utils.getMessage("A819"));
				break;
			}//switch
		}
	};

	/**
	 * Same code-to-message mapping as UserStorageHandler, used by the available-storage request.
	 */
	public Handler UserAvailableStorageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {			
			case 401:
				T2Utils.toast(getApplicationContext(),T2Utils.getMessage("A821"));
				break;
			case 417:
				T2Utils.toast(getApplicationContext(),T2Utils.getMessage("A820"));
				break;
			case 500:
				T2Utils.toast(getApplicationContext(),T2Utils.getMessage("A822"));
				break;
			case 503:
				T2Utils.toast(getApplicationContext(),T2Utils.getMessage("A819"));
				break;
			}//switch
		}
	};


	/**
	 * Fetches the storage response on a worker thread and gives it to the parser along with
	 * UserStorageHandler; any exception, including a failed fetch, is only printed.
	 */
	void checkUserStorage(){
		Thread   getHeader = new Thread() {
			@Override
			public void run() {    			
				String header = WebAPIs.getUserStorageSpace(HomeActivity.this);
				try {
					mUserStorageSpacehandler = new UserStorageSpaceHandler(T2Utils.getJSONResponseString(header), UserStorageHandler);
					mUserStorageSpacehandler.parse();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		getHeader.start();
	}

	void checkUserAvailableStorage(){
		Thread   getHeader = new Thread() {
			@Override
			public void run() {    			
				// Same pattern as checkUserStorage, using the available-storage request and its
				// own handler.
				String header = WebAPIs.getUserAvailableStorage(HomeActivity.this);
				try {
					mStorageSpacehandler = new AvailableStorageSpaceHandler (T2Utils.getJSONResponseString(header), UserAvailableStorageHandler);
					mStorageSpacehandler.parse();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		getHeader.start();
	}
	
	//======================================================================================//
	// Downloads folders.
	//======================================================================================//

	private synchronized void downloadFolders() {		
		// Fetches the folder list on a worker thread and parses it only when a response came back;
		// synchronized covers only starting the thread.
		Thread downloadCards = new Thread() {
			@Override
			public void run() {					

				String urlStr = WebAPIs.getViewFolderURL();
				String jsonStr = T2Utils.getJSONResponseString(urlStr, null);

				if (jsonStr != null) {
					FolderHandler folderHandler = new FolderHandler(jsonStr, HomeActivity.this);
					try {
						folderHandler.parse();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		downloadCards.start();
	}

	/**
	 * Blank query: each count is the holder's total. Otherwise each count is the size of the
	 * filtered list; the 1 passed to three of the lookups is passed through unchanged.
	 */
	private void initializeCategoryCount(){
		if( mSearchString.trim().length() == 0 ){
			mTaskCount 		= T2TaskHolder.getTotalCount();
			mVaultCount 	= T2VaultHolder.getTotalCount();
			mListCount   	= T2ListHolder.getTotalCount();
			mFilesCount 	= T2FileHolder.getTotalCount();		
			mExpenseCount	= T2MoneyHolder.getTotalCount();	
			mDiaryCount		= T2DiaryHolder.getTotalCount();
		} else{
			mTaskCount 		= T2TaskHolder.getTaskList( 1, mSearchString ).size();
			mVaultCount 	= T2VaultHolder.getVaultList(mSearchString).size();
			mListCount   	= T2ListHolder.getAllList( 1, mSearchString ).size();
			mFilesCount 	= T2FileHolder.getFileList(mSearchString ).size();		
			mExpenseCount	= T2MoneyHolder.getMoneyList( 1, mSearchString).size();	
			mDiaryCount	= T2DiaryHolder.getDiaryList(mSearchString).size();
		}
		Log.d("LOGIC TEST", "COUNTS ARE:: " + mTaskCount + ":" + mVaultCount + ":" + mListCount + ":" + mFilesCount + ":" + mExpenseCount + ":" + mDiaryCount);
	}

	// Utility
	private View setListItemValues( LayoutInflater inflater, int image_id, 
			String itemText, int pos, Object activity ){

		// Inflate the customize view
		View view = inflater.inflate(R.layout.menu_list_item, null);

		// Image view for the item icon
		ImageView imageView	=	(ImageView)view.findViewById(R.id.image_list_item);
		// Builds one drawer row: icon, text, optional notification badge, optional count, and a
		// tag that the click listeners dispatch on.
		imageView.setBackgroundResource(image_id);

		// Text View
		TextView textView	=	(TextView)view.findViewById(R.id.text_list_item);
		textView.setText(itemText);

		TextView count 	= (TextView)view.findViewById(R.id.item_count);
		ImageView navigationImage = (ImageView) view.findViewById(R.id.navigation_image);
		if(hideNavigationImg){
			navigationImage.setVisibility(View.GONE);
		}
		// Only the Notifications row shows a badge, and only when the total badge count is above
		// zero; every other row hides it.
		if(itemText.equals("Notifications")){
			TextView badgeView = (TextView)view.findViewById(R.id.notificationCountView);
			
			int totalCount = T2NotificationHolder.getBadgeCount(this);
			if(totalCount > 0){
				badgeView.setText(String.valueOf(totalCount));
				badgeView.setVisibility(View.VISIBLE);
			}	
			else{
				badgeView.setVisibility(View.GONE);			
			}
		} else{
			TextView badgeView = (TextView)view.findViewById(R.id.notificationCountView);
			badgeView.setVisibility(View.GONE);
		}
		// The count shows only while searchOn is true; pos 0 to 5 picks the category count, and
		// any other pos leaves the text unchanged but visible.
		if(searchOn){
			count.setVisibility(View.VISIBLE);
			switch( pos ){
			case 0:
				count.setText("(" + mTaskCount + ")");
				break;
			case 1:
				count.setText("(" + mVaultCount + ")");
				break;
			case 2:
				count.setText("(" + mListCount + ")");
				break;
			case 3:
				count.setText("(" + mFilesCount + ")");
				break;
			case 4:
				count.setText("(" + mExpenseCount + ")");
				break;
			case 5:
				count.setText("(" + mDiaryCount + ")");
				break;
			}
		} else{
			count.setVisibility(View.GONE);	
		}

		// The tag is a Class or a String from the callers, and it decides what a tap on the row
		// does.
		view.setTag(activity);
		return view;
	}
	
	@Override
		protected void onDestroy(){
			super.onDestroy();
			// Resets the shared flag so the next instance starts with IS_FIRST_TIME true.
			IS_FIRST_TIME = true;
		}

	/**
	 * Turns on search mode, recomputes the counts, and shows the search bar with keyboard focus.
	 */
	public void populateSearch(){
		searchOn = true;
		hideNavigationImg = searchOn;
		mHomeAdapter.mSearchMode = searchOn;
		initializeCategoryCount();
		mHomeAdapter.notifyDataSetChanged();

		mSearchLayout.setVisibility(View.VISIBLE);
		mSearchEditText.addTextChangedListener(mSearchWtcher);
		// The watcher is already attached, so setting the stored query fires afterTextChanged and
		// recomputes the counts once more.
		mSearchEditText.setText(mSearchString);
		mSearchEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so it opens the keyboard only if the keyboard
		// was hidden.
		imm.toggleSoftInput(0, 0);
	}

	// Sync call back method
	@Override
	public void syncCallBack(final boolean isSuccess){
		// Posted to the UI thread because it changes views. On success the text shows month
		// abbreviation, day and 24-hour time; on failure it tells a lost network from other
		// failures.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d("LOGIC TEST", "IN SYNC CALL BACK OF HOME ACTIVITY " + isSuccess);
			    if (isSuccess) {
			    	long currentTime = System.currentTimeMillis();
					SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd HH:mm");
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(currentTime);
					((TextView)findViewById(R.id.sync_time)).setText("Last Sync Time : " + formatter.format(calendar.getTime()));
			    } else {
			    	if(!T2Utils.isNetworkAvailable(HomeActivity.this)){
						((TextView)findViewById(R.id.sync_time)).setText("Sync Failed - No Internet Connection");
					} else{
						((TextView)findViewById(R.id.sync_time)).setText("Sync Failed");
					}
			    }
			    // Stops the sync icon rotation in both the success and failure cases.
			    syncImage.clearAnimation();
			}
		});
	}

	@Override
	public void syncMsgUpdate(final String message){
		// Progress text from the sync replaces the status line on the UI thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {			
				((TextView)findViewById(R.id.sync_time)).setText(message);
			}
		});
	}
	/**
	 * The activity listens to the sync bar slide-in from animateSyncLayout; these callbacks only
	 * log.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		Log.d("ANIMATION", "ANIMATION END");
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		Log.d("ANIMATION", "ANIMATION REPEAT");
	}
	@Override
	public void onAnimationStart(Animation animation) {
		Log.d("ANIMATION", "ANIMATION START");
	}

	private synchronized void downloadTags() {		
		// Same worker-thread pattern as downloadFolders, fetching and parsing the tag list
		// instead.
		Thread downloadCards = new Thread() {
			@Override
			public void run() {					

				String urlStr = WebAPIs.getViewTagURL();
				String jsonStr = T2Utils.getJSONResponseString(urlStr, null);

				if (jsonStr != null) {
					TagHandler tagHandler = new TagHandler(jsonStr, HomeActivity.this);
					try {
						tagHandler.parse();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		downloadCards.start();
	}
}
