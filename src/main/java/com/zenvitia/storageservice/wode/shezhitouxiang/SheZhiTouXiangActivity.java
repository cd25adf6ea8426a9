/*
 * Sets the user's avatar from a gallery pick or a camera shot. Both paths leave the picture in
 * tempFile: the camera writes it there through EXTRA_OUTPUT, and a gallery pick is copied there in
 * onActivityResult. The file is then previewed and uploaded with the user id to UPFILEHEADPIC.
 * When the reply's code is "1", a broadcast with the action in flag lets listening screens reload.
 */
package com.zenvitia.storageservice.wode.shezhitouxiang;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 功能：设置头像，从相册选或拍一张，上传后通知 我/个人中心 刷新
 */
public class SheZhiTouXiangActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	/**
	 * These request codes tell the two results apart in onActivityResult.
	 */
	private static final int PHOTO_PICK = 1;// 相册
	private static final int PHOTO_CAMERA = 2;// 相机

	private LinearLayout fanhuijain_layout;// 返回头标
	private TextView biaoti_text;// 标题
	private ImageView touxiang_tu;// 头像
	private LinearLayout congxiangce;// 从相册选择
	private LinearLayout paiyizhang;// 拍一张

	/**
	 * One fixed file is used, and each new photo overwrites the last one.
	 */
	private File tempFile;// 要上传的图片
	private String flag = "cn.tianqiziben.p2p.dibu_PersonalCenter";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shezhitouxiang);
		Umeng("shezhitouxiang_id");

		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("设置头像");

		touxiang_tu = (ImageView) findViewById(R.id.touxiang_tu);
		congxiangce = (LinearLayout) findViewById(R.id.congxiangce);
		congxiangce.setOnClickListener(this);
		paiyizhang = (LinearLayout) findViewById(R.id.paiyizhang);
		paiyizhang.setOnClickListener(this);

		tempFile = new File(getExternalCacheDir(), "touxiang.jpg");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:
			finish();
			break;
		case R.id.congxiangce:
			Intent pick = new Intent(Intent.ACTION_PICK, null);
			pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pick, PHOTO_PICK);
			break;
		case R.id.paiyizhang:
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera saves the full picture into tempFile, so the result intent is not read
			// for this request.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(camera, PHOTO_CAMERA);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or shot returns here without preview or upload.
		if (resultCode != RESULT_OK) {
			return;
		}
		try {
			if (requestCode == PHOTO_PICK) {
				// 相册给的图片先复制到 tempFile
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(tempFile);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				out.close();
			}
			if (requestCode == PHOTO_PICK || requestCode == PHOTO_CAMERA) {
				// The preview decodes the file, and the upload sends the file itself, not this
				// bitmap.
				touxiang_tu.setImageBitmap(BitmapFactory.decodeFile(tempFile.getPath()));
				upload();
			}
		} catch (IOException e) {
			// A failed copy shows this message and skips the upload.
			showMessage("读取图片失败");
		}
	}

	/** 上传头像 */
	public void upload() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		params.addBodyParameter("file", tempFile);
		pushData.httpClientSendWithToken(params, Constant.UPFILEHEADPIC, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		if (null == jo) {
			showMessage("连接网络失败，请检查网络");
		} else if (url.equals(Constant.UPFILEHEADPIC)) {
			Log.e("上传头像", jo.toString());
			// The server's msg is shown for every reply, but the refresh broadcast goes out only
			// on code "1".
			showMessage(jo.getString("msg"));
			if (jo.getString("code").equals("1")) {
				Intent intent = new Intent();
				intent.setAction(flag);
				sendBroadcast(intent);
			}
		}
	}
}
