/*
 * Loads an image off the UI thread and puts it into an ImageView. doInBackground reads the bytes
 * from one of two places: a cache file named by the MD5 of the URL, or the server address that
 * Network.serverUrl resolves. It can write fresh bytes to that file, then decodes them, and
 * onPostExecute sets the bitmap. The view passed to execute is kept in a field so the UI-thread
 * callback can reach it.
 */
package cn.fenvaza.dudu.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 下载图片并显示到 ImageView。bCache 为 true 时图片存进应用的缓存目录，同一地址以后从缓存读取。
 */
public class ImageDownLoadTask extends AsyncTask<ImageView, Void, Bitmap> {
	String url;
	Context context;
	boolean bCache;
	ImageView imageView;

	public ImageDownLoadTask(String url, Context context, boolean bCache) {
		this.url = url;
		this.context = context;
		this.bCache = bCache;
	}

	@Override
	protected Bitmap doInBackground(ImageView... views) {
		imageView = views[0];
		// The cache key is the MD5 hex of the url before serverUrl rewrites it, so a cached file
		// is found again after dudu.server changes.
		File file = new File(context.getCacheDir(), Tools.getMD5Str(url));
		try {
			boolean cached = bCache && file.exists();
			InputStream in = cached ? new FileInputStream(file) : new URL(Network.serverUrl(url)).openStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buffer.write(b, 0, n);
			}
			in.close();
			byte[] data = buffer.toByteArray();
			// Only a fresh download is written, and the file is written before the bytes are
			// decoded.
			if (bCache && !cached) {
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			}
			// decodeByteArray returns null for data it cannot decode, which onPostExecute treats
			// the same as an exception.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			MyLog.e("ImageDownLoadTask", url + " -> " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// On null, from any failure, the view keeps whatever image it already shows.
		if (bitmap != null) imageView.setImageBitmap(bitmap);
	}
}
