/*
 * Lets the user tick up to five pictures from a grid of local image paths, shows each pick as a
 * thumbnail in a strip, and posts the chosen files to the box-item endpoint. Grid positions index
 * fileTraversal.filecontent, which arrives as the "data" extra. Ticking a cell through
 * onItemClickClass or tapping a strip thumbnail through ImgOnclick updates the checkbox, the
 * strip, filelist and hashImage together. sendfiles turns filelist into a multipart POST that
 * carries the static boxId. On success the activity broadcasts the static flag action and closes,
 * so both statics must be set before it starts.
 */
package com.zenvitia.storageservice.shouye.chuxiang.shangchuantupian;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.utils.Constant;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class Imgs1Activity extends BaseActivity {
	GridView imgGridView;
	FileTraversal fileTraversal;

	Util util;
	ImgCallBack imgCallBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};
	/**
	 * Grid tap handler. A ticked cell is unticked, and its strip thumbnail (looked up by grid
	 * position in hashImage) and its path are removed. An unticked cell is ticked and gets a new
	 * thumbnail.
	 */
	ImgsAdapter.OnItemClickClass onItemClickClass = new ImgsAdapter.OnItemClickClass() {
		@Override
		public void OnItemClick(View v, int Position,
				final CheckBox checkBox) {
			String filepath = fileTraversal.filecontent.get(Position);
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
				select_layout.removeView(hashImage.get(Position));
				filelist.remove(filepath);
			} else {
				try {
					checkBox.setChecked(true);
					ImageView imageView = iconImage(filepath, Position,
							checkBox);
					if (imageView != null) {
						// The limit is checked only after the thumbnail is built. With five paths
						// already chosen, a sixth tap reverts its checkbox and the new view is
						// dropped without ever joining the strip.
						if (filelist.size() >= 5) {
							checkBox.setChecked(false);
							Log.e("2", "2");
							Log.e("filelist", filelist.toString());
						} else {
							select_layout.addView(imageView);
							filelist.add(filepath);
							// Keeping the thumbnail under its grid position lets a later tap on
							// the same cell remove exactly that view.
							hashImage.put(Position, imageView);
							Log.e("1", "1");
						}
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	};
	ImgsAdapter imgsAdapter;
	Bundle bundle;
	LinearLayout select_layout;
	RelativeLayout relativeLayout2;
	Button choice_button;
	/**
	 * Maps a grid position to the thumbnail shown for it in select_layout.
	 */
	HashMap<Integer, ImageView> hashImage;
	/**
	 * Chosen file paths in selection order, at most five; this order becomes pic0, pic1 and so on
	 * in the upload.
	 */
	ArrayList<String> filelist;
	String URL = Constant.SERVER_URL + Constant.ADDBOXITEM;
	private HttpUtils httpUtils;
	/**
	 * Rebuilt from filelist on every upload.
	 */
	private File[] file;
	// 上传到的箱子和上传后刷新的页面（广播），由打开选图的详情页设置
	public static String boxId;
	public static String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photogrally);
		// xUtils client with a timeout of 10 * 1000 = 10 000 ms, shared by every upload from this
		// screen.
		httpUtils = new HttpUtils(10 * 1000);
		imgGridView = (GridView) findViewById(R.id.gridView1);
		bundle = getIntent().getExtras();
		// Must be read before the adapter is built, because the adapter and the click handler both
		// index filecontent.
		fileTraversal = (FileTraversal) bundle.getParcelable("data");

		imgsAdapter = new ImgsAdapter(this, fileTraversal.filecontent,
				onItemClickClass);
		imgGridView.setAdapter(imgsAdapter);
		select_layout = (LinearLayout) findViewById(R.id.selected_image_layout);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		choice_button = (Button) findViewById(R.id.button3);
		hashImage = new HashMap<Integer, ImageView>();
		filelist = new ArrayList<String>();
		// Created here so iconImage can hand each new thumbnail to it for loading.
		util = new Util(this);
	}

	/**
	 * Builds a square strip thumbnail from the measured height of relativeLayout2 minus 10 px, so
	 * a 110 px bar gives 100 x 100. The view starts on the imgbg background at alpha 100/255,
	 * about 0.39. util.imgExecute receives imgCallBack, whose resultImgCall sets the bitmap on the
	 * view.
	 */
	@SuppressLint("NewApi")
	public ImageView iconImage(String filepath, int index,
			final CheckBox checkBox) throws FileNotFoundException {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				relativeLayout2.getMeasuredHeight() - 10,
				relativeLayout2.getMeasuredHeight() - 10);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(params);
		imageView.setBackgroundResource(R.drawable.imgbg);
		imageView.setAlpha(100 / 255F);
		util.imgExecute(imageView, imgCallBack, filepath);
		imageView.setOnClickListener(new ImgOnclick(filepath, checkBox));
		return imageView;
	}

	/**
	 * Closes the picker without uploading anything.
	 */
	public void tobreak(View view) {
		finish();
	}

	class BottomImgIcon implements AdapterView.OnItemClickListener {;
		int index;

		public BottomImgIcon(int index) {
			this.index = index;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

	}

	/**
	 * Listener for a strip thumbnail. Removing it also unticks the grid checkbox it was made from
	 * and drops its path, so the grid and filelist stay in agreement.
	 */
	class ImgOnclick implements View.OnClickListener {;
		String filepath;
		CheckBox checkBox;

		public ImgOnclick(String filepath, CheckBox checkBox) {
			this.filepath = filepath;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View v) {
			checkBox.setChecked(false);
			select_layout.removeView(v);
			filelist.remove(filepath);
		}

	}

	/**
	 * 将选择的图片上传到服务器,并刷新
	 * 
	 * @param view
	 */
	public void sendfiles(View view) {
		uploadFiles();
	}

	/**
	 * Copies filelist into the file array, one File per path in the same order. Only sizes one to
	 * five have a branch, matching the five-pick cap.
	 */
	private void uploadFiles() {
		if (filelist.size() == 1) {
			String path1 = filelist.get(0);
			File file1 = new File(path1);
			file = new File[] { file1 };
		} else if (filelist.size() == 2) {
			String path1 = filelist.get(0);
			File file1 = new File(path1);
			String path2 = filelist.get(1);
			File file2 = new File(path2);
			file = new File[] { file1, file2 };
		} else if (filelist.size() == 3) {
			String path1 = filelist.get(0);
			File file1 = new File(path1);
			String path2 = filelist.get(1);
			File file2 = new File(path2);
			String path3 = filelist.get(2);
			File file3 = new File(path3);
			file = new File[] { file1, file2, file3 };
		} else if (filelist.size() == 4) {
			String path1 = filelist.get(0);
			File file1 = new File(path1);
			String path2 = filelist.get(1);
			File file2 = new File(path2);
			String path3 = filelist.get(2);
			File file3 = new File(path3);
			String path4 = filelist.get(3);
			File file4 = new File(path4);
			file = new File[] { file1, file2, file3, file4 };
		} else if (filelist.size() == 5) {
			String path1 = filelist.get(0);
			File file1 = new File(path1);
			String path2 = filelist.get(1);
			File file2 = new File(path2);
			String path3 = filelist.get(2);
			File file3 = new File(path3);
			String path4 = filelist.get(3);
			File file4 = new File(path4);
			String path5 = filelist.get(4);
			File file5 = new File(path5);
			file = new File[] { file1, file2, file3, file4, file5 };
		}

		// The body holds boxId followed by one file field per pick, so three picks send pic0, pic1
		// and pic2.
		RequestParams params = new RequestParams();
		params.addBodyParameter("boxId", boxId);
		for (int i = 0; i < filelist.size(); i++) {
			params.addBodyParameter("pic" + i, file[i]);
			Log.e("file", file[i].toString());
		}

		// onFailure covers transport errors such as a timeout or an unreachable server, and leaves
		// the screen open with its selection intact.
		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						showMessage("上传失败，检查一下服务器地址是否正确");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// A refusal (code other than "1", e.g. no picture ticked) shows the
						// server's message and stays on the picker.
						try {
							JSONObject jo = new JSONObject(arg0.result);
							if (!jo.getString("code").equals("1")) {
								showMessage(jo.getString("msg"));
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						showMessage("上传成功，马上去服务器看看吧！");
						// The intent carries no extras; only the action string stored in flag
						// tells the receiving page what to refresh.
						Intent intent = new Intent();
						intent.setAction(flag);
						sendBroadcast(intent);
						Imgs1Activity.this.finish();
					}
				});
	}
}
