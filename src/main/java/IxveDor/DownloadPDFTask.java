package IxveDor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * Downloads the user guide into getFilesDir()/androiduserguide.pdf and opens it in a PDF viewer,
 * which reads it through the app's FileProvider.
 */
public class DownloadPDFTask extends AsyncTask<String, Void, Boolean> {

	private static final String FILE_NAME = "androiduserguide.pdf";

	private Activity mActivity;

	public DownloadPDFTask(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		return T2Utils.download(urls[0], new File(mActivity.getFilesDir(), FILE_NAME));
	}

	@Override
	protected void onPostExecute(Boolean done) {
		if (!done) {
			Toast.makeText(mActivity, "Unable to download the user guide", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(FileProvider.getUriForFile(mActivity, "com.ralrilio.jalrelor.fileprovider",
				mActivity.getFileStreamPath(FILE_NAME)), "application/pdf");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, "No PDF Viewer Installed", Toast.LENGTH_LONG).show();
		}
	}
}
