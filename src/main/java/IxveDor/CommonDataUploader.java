package IxveDor;

import DataHandler.DataUploaderHandler;
import DataHolder.T2AttachmentHolder;
import DataHolder.T2DiaryHolder;
import DataHolder.T2FileHolder;
import DataHolder.T2MoneyHolder;
import DataHolder.T2VaultHolder;

import android.content.Context;

import com.ralrilio.listeners.AttachmentUploaderInterface;

/**
 * Uploads one queued local attachment. On success the item gets the stored name the server
 * returned and the attachments row is dropped; on failure the row stays for the next sync.
 * Blocking; call it on a worker thread.
 */
public class CommonDataUploader implements AttachmentUploaderInterface {

	private Context mContext;
	private T2AttachmentHolder mAttachment;

	public CommonDataUploader(Context context, T2AttachmentHolder attachment) {
		mContext = context;
		mAttachment = attachment;
	}

	public void uploadAttachmentFile() {
		String path = T2Utils.getAttachmentFileLocation(mAttachment.getmFileName(), mContext);
		int category = Integer.parseInt(mAttachment.getmCategoryType());
		String url = WebAPIs.getUploadCategoryFileURL(mAttachment.getmItemId(), "0", category);
		try {
			new DataUploaderHandler(DataUploader.upload(url, path), this).parse();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uploadCallBack(boolean success, String storedName) {
		if (!success)
			return;
		String itemId = mAttachment.getmItemId();
		switch (Integer.parseInt(mAttachment.getmCategoryType())) {
		case WebAPIs.CATEGORY_VAULT:
			T2VaultHolder.updateVaultAttachment(storedName, itemId);
			break;
		case WebAPIs.CATEGORY_DIARY:
			T2DiaryHolder.updateDiaryAttachment(storedName, itemId);
			break;
		case WebAPIs.CATEGORY_MONEY:
			T2MoneyHolder.updatExpenseAttachment(storedName, itemId);
			break;
		case WebAPIs.CATEGORY_FILE:
			T2FileHolder.updateFileAttachment(storedName, itemId);
			break;
		}
		T2AttachmentHolder.deleteAttachment(itemId, false);
	}
}
