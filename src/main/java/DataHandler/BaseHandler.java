/*
 * Common base for the reply parsers. Each instance holds one JSON string and sets one of three
 * callback targets, chosen by the constructor used, while the other two stay null. Subclasses
 * implement parse and call onSuccess or OnFailre. OnFailre reports the status to whichever target
 * exists and, for status 2, raises the shared session-expired flag.
 */
package DataHandler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.ralrilio.listeners.AttachmentUploaderInterface;
import com.ralrilio.listeners.ServerResponseListener;
import com.ralrilio.jalrelor.MainBaseActivity;

import org.json.JSONException;

public abstract class BaseHandler implements ServerResponseListener {

	protected Handler mHandler = null;

	protected Context mContext = null;

	protected AttachmentUploaderInterface mUploader = null;

	protected String json = "";

	public BaseHandler(Context context, String json) {

		this.json = json;
		mContext = context;
	}

	public BaseHandler(String json, Handler handler) {
		this.json = json;
		mHandler = handler;
	}

	public BaseHandler(String json, AttachmentUploaderInterface _uploader) {

		this.json = json;
		mUploader = _uploader;
	}

	abstract public void parse() throws JSONException, Exception;

	@Override
	public void OnFailre(int status) throws Exception {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(status);
		} else if (mUploader != null) {
			mUploader.uploadCallBack(false, null);
		}

		switch (status) {

		// session expired: notify the app via broadcast
		case 2: {

			// The flag is raised only while the app is marked running, and this method never
			// clears it.
			if (!MainBaseActivity.isSessionExpired && MainBaseActivity.isAppRunning) {
				MainBaseActivity.isSessionExpired = true;
			}

			// Handler- or uploader-built instances have no context; their caller already got the
			// failure above, so only a context-built one broadcasts.
			if (mContext != null) {

				Intent intent = new Intent();
				intent.setAction(MainBaseActivity.ACTION_SESSION_EXPIRED);
                             mContext.sendBroadcast(intent);

			}
		}

		}

	}

}
