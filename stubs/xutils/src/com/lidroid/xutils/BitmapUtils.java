/* Stand-in for xUtils (not served by any registry): BitmapUtils.display loads an image over HTTP off the main thread and shows it. */
package com.lidroid.xutils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

public class BitmapUtils {

	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * The cache counts entries rather than bytes and nothing goes to disk, so at most 32 bitmaps
	 * stay cached, while xUtils also keeps a disk cache.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
	/** Last url asked for each view: a recycled row shows only its latest image. */
	private final Map<View, String> wanted = new WeakHashMap<View, String>();

	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Shows the image at url in an ImageView, or as the background of any other view. Failures are ignored. */
	public void display(final View view, final String url) {
		if (view == null || url == null || url.length() == 0)
			return;
		synchronized (wanted) {
			wanted.put(view, url);
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			show(view, url, cached);
			return;
		}
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = load(url);
				// A failed load leaves the view unchanged, whereas xUtils can show a configured
				// load-failed image.
				if (bmp == null)
					return;
				cache.put(url, bmp);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						show(view, url, bmp);
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	@SuppressWarnings("deprecation")
	private void show(View view, String url, Bitmap bmp) {
		synchronized (wanted) {
			if (!url.equals(wanted.get(view)))
				return;
		}
		if (view instanceof ImageView)
			((ImageView) view).setImageBitmap(bmp);
		else
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bmp));
	}
}
