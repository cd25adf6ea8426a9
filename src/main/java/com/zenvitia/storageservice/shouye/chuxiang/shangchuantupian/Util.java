package com.zenvitia.storageservice.shouye.chuxiang.shangchuantupian;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * The device's pictures: the folders holding them (from the media store) and thumbnails decoded
 * off the UI thread.
 */
public class Util {
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public Util(Context context) {
		this.context = context;
	}

	/**
	 * The picture folders on the device, newest pictures first, each with the paths of its
	 * pictures.
	 */
	public List<FileTraversal> LocalImgFileList() {
		Map<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path == null) {
						continue;
					}
					File parent = new File(path).getParentFile();
					String dir = parent == null ? "" : parent.getAbsolutePath();
					FileTraversal ft = folders.get(dir);
					if (ft == null) {
						ft = new FileTraversal();
						ft.filename = parent == null ? "" : parent.getName();
						folders.put(dir, ft);
					}
					ft.filecontent.add(path);
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<FileTraversal>(folders.values());
	}

	/**
	 * Decodes a thumbnail of the picture at filePath on a worker thread, then hands it to
	 * callBack on the UI thread.
	 */
	public void imgExecute(final ImageView imageView, final ImgCallBack callBack, final String filePath) {
		final int size = context.getResources().getDisplayMetrics().widthPixels / 4;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decodeThumbnail(filePath, size);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.resultImgCall(imageView, bitmap);
					}
				});
			}
		});
	}

	private static Bitmap decodeThumbnail(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (size > 0 && Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
