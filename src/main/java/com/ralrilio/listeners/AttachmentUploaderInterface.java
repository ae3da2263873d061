/*
 * Callback reporting whether an attachment upload succeeded, along with the file path.
 */
package com.ralrilio.listeners;

public interface AttachmentUploaderInterface {
	public void uploadCallBack(boolean success,String path);
}
