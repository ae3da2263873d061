/*
 * Callback for a share dialog that passes the selected share types on share or cancel.
 */
package com.ralrilio.listeners;

import java.util.ArrayList;

public interface OnShareDialogClickListner {
	public void onShare(ArrayList<String> selected_share_types);
	public void onCancel(ArrayList<String> selected_share_types);
}
