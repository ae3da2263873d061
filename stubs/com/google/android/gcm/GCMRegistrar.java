// Stand-in for the GCM client library's GCMRegistrar (no GCM server: register() hands out a local registration id).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	/** Throws when the manifest does not declare GCMBroadcastReceiver. */
	public static void checkManifest(Context context) {
		try {
			ActivityInfo[] receivers = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
			if (receivers != null)
				for (ActivityInfo receiver : receivers)
					if (GCMBroadcastReceiver.class.getName().equals(receiver.name))
						return;
		} catch (PackageManager.NameNotFoundException e) {
		}
		throw new IllegalStateException("No receiver " + GCMBroadcastReceiver.class.getName() + " in the manifest");
	}

	/** The stored registration id, or "" when not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	/** Hands out a new registration id through the app's GCMIntentService, as a registration reply would. */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(KEY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
