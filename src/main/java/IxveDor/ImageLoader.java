package IxveDor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.jalrelor.utils.Utils;
import com.ralrilio.jalrelor.FilesEditActivity;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an http(s) URL, a file:// URL or a local path into an ImageView on a worker thread. Images
 * are kept in a small memory cache and http(s) downloads in the FileCache.
 */
public class ImageLoader {

	private static final Map<String, Bitmap> sMemoryCache = Collections.synchronizedMap(
			new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > 40;
				}
			});
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

	// The URL last asked for each view, so a recycled row never gets an older image.
	private final Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private FileCache mFileCache;
	private Context mContext;

	public ImageLoader(Context context) {
		mContext = context;
		mFileCache = new FileCache(context);
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, false);
	}

	/**
	 * flag is false at every call; its meaning is not known, so it changes nothing.
	 */
	public void DisplayImage(final String url, final ImageView imageView, boolean flag) {
		mViews.put(imageView, url);
		Bitmap cached = sMemoryCache.get(url);
		if (cached != null) {
			show(imageView, cached);
			return;
		}
		sExecutor.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(url, imageView);
				if (bitmap == null)
					return;
				sMemoryCache.put(url, bitmap);
				mHandler.post(new Runnable() {
					public void run() {
						if (url.equals(mViews.get(imageView)))
							show(imageView, bitmap);
					}
				});
			}
		});
	}

	/**
	 * Sets the image; the file screen keeps the view hidden behind its spinner until then.
	 */
	private void show(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		if (mContext instanceof FilesEditActivity)
			((FilesEditActivity) mContext).dismissProgress(imageView);
	}

	private Bitmap getBitmap(String url, ImageView imageView) {
		try {
			File f;
			if (url.startsWith("http")) {
				f = mFileCache.getFile(url);
				if (!f.exists() && !T2Utils.download(url, f))
					return null;
			} else {
				f = new File(url.startsWith("file:") ? Uri.parse(url).getPath() : url);
			}
			return Utils.decodeFile(f, imageView);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
