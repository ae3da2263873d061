package IxveDor;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Disk cache of downloaded images in the app folder on external storage.
 */
public class FileCache {

	private File mCacheDir;

	public FileCache(Context context) {
		mCacheDir = new File(Environment.getExternalStorageDirectory(), T2Constants.APP_FOLDER + "/cache");
		mCacheDir.mkdirs();
	}

	// The file name is the URL's hash, since the URL holds characters a file name cannot.
	public File getFile(String url) {
		return new File(mCacheDir, String.valueOf(url.hashCode()));
	}

	public void delete() {
		File[] files = mCacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}
}
