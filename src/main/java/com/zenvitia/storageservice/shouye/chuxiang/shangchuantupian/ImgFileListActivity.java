/*
 * Shows the device's picture folders, each with its name, picture count and a thumbnail of its
 * first picture, and opens the picture-ticking screen for a tapped folder. The folders are read
 * once, in onCreate, from Util.LocalImgFileList, which groups media-store images by parent
 * directory with the most recently modified first. The adapter reads that list directly.
 * Thumbnails are decoded by Util.imgExecute on a worker thread and delivered on the UI thread.
 */
package com.zenvitia.storageservice.shouye.chuxiang.shangchuantupian;

import java.util.List;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.view.ViewHolder;

/**
 * 选择图片文件夹：手机里有图片的文件夹（名称、张数、第一张），点开后在 ImgsActivity 里勾选上传到云相册
 */
@SuppressLint("InflateParams")
public class ImgFileListActivity extends BaseActivity implements OnItemClickListener {
	private ListView listView;
	private List<FileTraversal> locallist;
	private Util util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgfilelist);
		listView = (ListView) findViewById(R.id.listView1);
		util = new Util(this);
		locallist = util.LocalImgFileList();
		// An empty list still gets an adapter; the message just appears over an empty list.
		if (locallist.isEmpty()) {
			showMessage("手机里没有找到图片");
		}
		listView.setAdapter(new FileAdapter());
		listView.setOnItemClickListener(this);
	}

	/** 勾选图片的页面 */
	protected Class<?> imgsActivity() {
		return ImgsActivity.class;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// imgsActivity() decides the target screen, so a subclass can open a different ticking
		// screen with the same folder bundle.
		Intent intent = new Intent(this, imgsActivity());
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", locallist.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
		// 上传后 ImgsActivity 关闭，直接回到详情
		finish();
	}

	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return locallist.size();
		}

		@Override
		public Object getItem(int position) {
			return locallist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImgFileListActivity.this).inflate(R.layout.imgfileadapter, null);
			}
			FileTraversal ft = locallist.get(position);
			TextView filename = ViewHolder.get(convertView, R.id.filename_textview);
			filename.setText(ft.filename);
			TextView filecount = ViewHolder.get(convertView, R.id.filecount_textview);
			filecount.setText(ft.filecontent.size() + "张");
			final ImageView filephoto = ViewHolder.get(convertView, R.id.filephoto_imgview);
			// LocalImgFileList creates a folder only when it adds a path to it, so filecontent has
			// at least one entry here.
			final String path = ft.filecontent.get(0);
			// The path is both the tag and the value the callback compares against by reference.
			// When the recycled row is rebound to another folder, its tag changes and the late
			// bitmap for the old folder is dropped.
			filephoto.setTag(path);
			// Clears the picture left over from the row's previous folder until the new thumbnail
			// arrives.
			filephoto.setImageBitmap(null);
			util.imgExecute(filephoto, new ImgCallBack() {
				@Override
				public void resultImgCall(ImageView imageView, Bitmap bitmap) {
					if (imageView.getTag() == path) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}, path);
			return convertView;
		}
	}
}
