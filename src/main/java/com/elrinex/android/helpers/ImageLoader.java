package com.elrinex.android.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.elrinex.android.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from urls in ImageViews. A placeholder is shown at once and the image is fetched
 * off the UI thread. Fetched images stay in a memory cache shared by every loader, so a url is
 * fetched once. The maps are only touched on the UI thread.
 */
public class ImageLoader {

	private static final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	/**
	 * At most three downloads run at once; further urls wait in the pool's queue.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

	// The url each view was last asked to show; a recycled view shows only that one.
	private final Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();
	// Urls being fetched by this loader, so that rows asking for the same url share one fetch.
	private final Set<String> pending = new HashSet<String>();
	private final Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(String url, ImageView imageView) {
		// Recorded first, so a fetch still running for this view's earlier url no longer matches
		// it and leaves the view alone.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.placeholder);
		// add is false when this loader is already fetching the url; that fetch updates every view
		// waiting for it.
		if (pending.add(url))
			executorService.submit(new PhotoLoader(url));
	}

	private class PhotoLoader implements Runnable {
		private final String url;

		PhotoLoader(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			// Runs on a pool thread; the result goes back to the UI thread, the only place the
			// maps are touched.
			final Bitmap bitmap = getBitmap(url);
			handler.post(new Runnable() {
				@Override
				public void run() {
					pending.remove(url);
					// A failed fetch leaves the placeholder; the url is tried again next time.
					if (bitmap == null)
						return;
					memoryCache.put(url, bitmap);
					// Views that are no longer referenced drop out of the WeakHashMap, so only
					// live views are updated.
					for (Map.Entry<ImageView, String> entry : imageViews.entrySet()) {
						if (url.equals(entry.getValue()))
							entry.getKey().setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	private static Bitmap getBitmap(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// 20 s to connect and 25 s to read; running over ends in an exception and a null
			// bitmap.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(25000);
			InputStream is = connection.getInputStream();
			try {
				// Null when the data is not an image, which counts as a failed fetch.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
