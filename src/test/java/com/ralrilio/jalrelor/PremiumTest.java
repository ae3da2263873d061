/*
 * Drives the Go Premium screen, reached from Home through settings, and checks what it shows and
 * what the server records. The billing helper's test switch decides whether a store purchase
 * counts as paid. subscriber registers a user with passcode 1234, subscribes monthly and waits for
 * the server's confirmation, so later tests start from a premium account. serverSubscription reads
 * intActiveSubscription straight from the server, so the assertions check the server's own record
 * and not just the screen. The last test sets the user's quota on the test ApiServer to zero to
 * reach the app's refusal of new items.
 */
package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.jalrelor.inapp.billing.util.IabHelper;

import DataHolder.UserData;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

	/** Home → settings → the premium row. */
	static Activity openPremium(Activity home) {
		// The shadow fires the settings item as if it had been chosen from Home's options menu.
		shadowOf(home).clickMenuItem(R.id.settings);
		Activity settings = AppDriver.follow(home, AccountSettingsActivity.class);
		AppDriver.click(settings, R.id.premium_layout);
		return AppDriver.follow(settings, GoPremiumActivity.class);
	}

	/** Taps a subscription button and confirms. */
	static void subscribe(Activity premium, int button) {
		AppDriver.click(premium, button);
		// The subscription buttons ask for confirmation first; pressing the positive button is
		// what starts the purchase.
		AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** With the store paying, a new user subscribes monthly; returns GoPremium once the server has the subscription. */
	static Activity subscriber(String mail) {
		// The store's outcome is switched to paid before any purchase starts.
		IabHelper.setPaidForTest(true);
		Activity premium = openPremium(RegistrationTest.register(mail, "1234"));
		subscribe(premium, R.id.btn_monthly_premium);
		// The wait is on UserData.isServerUserSubscribed and not on the screen, so callers get a
		// user the server already counts as subscribed.
		AppDriver.waitFor("the server's activation", () -> UserData.isServerUserSubscribed);
		return premium;
	}

	static String serverSubscription() throws Exception {
		// Makes a blocking request through T2Utils and returns the field as text: "1" after the
		// paid monthly purchase and "0" after the unpaid one, as the tests below assert; a reply
		// without the field makes getString throw.
		return new JSONObject(T2Utils.getJSONResponseString(WebAPIs.getUserSubscribedURL(RuntimeEnvironment.getApplication())))
				.getString("intActiveSubscription");
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void paidPurchaseMakesTheUserPremium() throws Exception {
		Activity premium = subscriber("pp@example.org");
		assertEquals("A825", AppDriver.message(AppDriver.dialog()));
		assertEquals("Thank you for being a premium user", text(premium, R.id.premium_text1));
		assertEquals(View.GONE, premium.findViewById(R.id.price_layout).getVisibility());
		// The arrow on the share row is checked to be visible after the purchase.
		assertEquals(View.VISIBLE, premium.findViewById(R.id.share_view).findViewById(R.id.rightarrow_menu).getVisibility());
		assertEquals("1", serverSubscription());
	}

	@Test
	public void unpaidPurchaseLeavesTheUserFree() throws Exception {
		IabHelper.setPaidForTest(false);
		Activity premium = openPremium(RegistrationTest.register("pu@example.org", "1234"));
		assertEquals(View.VISIBLE, premium.findViewById(R.id.price_layout).getVisibility());
		subscribe(premium, R.id.btn_yearly_premium);
		AppDriver.follow(premium, null);
		// After an unpaid yearly purchase, UserData.isUserSubscribed is still false and the price
		// rows stay visible.
		assertFalse(UserData.isUserSubscribed);
		assertEquals(View.VISIBLE, premium.findViewById(R.id.price_layout).getVisibility());
		AppDriver.click(premium, R.id.unlimited_devices_view);
		// For a free user, tapping the unlimited devices row must start no activity at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("0", serverSubscription());
	}

	/** On a later start, a subscriber signed in on two devices sees both. */
	@Test
	public void subscriberSeesActiveSignIns() throws Exception {
		subscriber("ps@example.org");
		AppDriver.signInElsewhere("ps@example.org", "1234");
		// A fresh launch goes straight to Home because the user is still signed in on this device.
		Activity premium = openPremium(AppDriver.follow(AppDriver.launch(), HomeActivity.class));
		AppDriver.follow(premium, null);
		AppDriver.click(premium, R.id.unlimited_devices_view);
		ListView list = (ListView) AppDriver.follow(premium, ActiveSignInActivity.class).findViewById(R.id.active_signin_list);
		AppDriver.waitFor("the sign-ins", () -> list.getAdapter() != null);
		assertEquals(1 + 2, list.getAdapter().getCount());
	}

	/** The storage row shows used and total space from the server. */
	@Test
	public void subscriberSeesStorage() {
		Activity premium = subscriber("pt@example.org");
		AppDriver.click(premium, R.id.storage_view);
		Activity storage = AppDriver.follow(premium, UserStorageActivity.class);
		// Only the total field is watched; the used field is read once the total has arrived.
		AppDriver.waitFor("the figures", () -> text(storage, R.id.userstorage_space).length() > 0);
		assertEquals("Used: 0.0 GB", text(storage, R.id.availablestorage_space));
		assertEquals("Total: 1.0 GB", text(storage, R.id.userstorage_space));
	}

	/** The storage gate: once the server has no space left for the user, a new task is refused. */
	@Test
	public void newItemIsRefusedWhenNoSpaceIsLeft() {
		RegistrationTest.register("pq@example.org", "1234");
		// The quota is cut only after the app has loaded a positive free space, so the refusal
		// follows the server's new quota of 0.
		AppDriver.waitFor("the free space", () -> UserData.availableUserSpace > 0);
		ApiServer.setQuota("pq@example.org", 0);
		Activity home = AppDriver.follow(AppDriver.follow(AppDriver.launch(), HomeActivity.class), null);
		shadowOf(home).clickMenuItem(R.id.task_menu_new_item);
		assertEquals("A829", ShadowToast.getTextOfLatestToast());
	}
}
