/*
 * Callback for sync that reports success or failure and passes status messages.
 */
package com.ralrilio.listeners;

public interface SyncInterface {
	public void syncCallBack(boolean success);
	public void syncMsgUpdate(String message);
}
