/*
 * Shows one cloud album's details (number, creation date, description, item list and a photo grid)
 * and lets the user edit the description or list, add photos, share the album and open related
 * screens. Every request except the photo upload goes through PushData with this activity as the
 * callback, and OnMessageResponse routes each reply by its URL constant to the views it updates. A
 * successful upload broadcasts the action held in flag, which this activity's own receiver catches
 * to clear the grid data and fetch the details again. An edit relies on panduan_xiugai being set
 * before its dialog is confirmed, because the reply handler reads it to choose which text view to
 * update.
 */
package com.zenvitia.storageservice.shouye.chuxiang.yunxiangce;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.YunXiangCe_LieBiaoAdapter;
import com.zenvitia.storageservice.shouye.chuxiang.shangchuantupian.ImgFileListActivity;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.zenvitia.storageservice.view.PictureUtils;
import com.zenvitia.storageservice.weixin.Util;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云相册详情
 */
@SuppressLint({ "UseSparseArrays", "SimpleDateFormat", "CommitPrefEdits" })
public class YunXiangCeXianQingActivity extends BaseActivity implements
		OnClickListener, BusinessResponse {
	private LinearLayout fanhuijain_layout;
	private TextView biaoti_text;
	private GridView liebiao_grid;
	private YunXiangCe_LieBiaoAdapter adapter;
	// Backing list for the photo grid; each entry holds the keys "mbspaceId" and "pic" built from
	// one element of the reply's items array, and the adapter is handed this same list.
	private List<Map<String, Object>> datax = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map;
	// Broadcast action this activity both registers for and sends after an upload, so sending it
	// makes the activity reload its own details.
	private String flag = "YunXiangCeXianQingActivity";
	// Action broadcast when leaving this screen, by the back button or the back key, before
	// finish().
	private String flag1 = "YunXiangCeFragment";
	private TextView xiangqing_jizhang;
	private String mbspaceId;
	private LinearLayout yunxiangce_paizhao;
	private LinearLayout yunxiangce_xiangce;
	private String URL = Constant.SERVER_URL + Constant.ADDMBSPACE;
	private String filePath;
	private final static int PHOTO_CAMERA = 1;
	private final static int PHOTO_PICK = 2;
	// The file name is fixed when the activity object is built, so every camera capture during
	// this activity's life writes to the same file on external storage.
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	// Text last confirmed in either edit dialog; it is sent to the server and, on a code "1"
	// reply, copied into the matching text view.
	private String yuding_xingmings;
	private LinearLayout yunxiangce_shanchu, fenxiang_wode;
	private LinearLayout xiangqing_gongxiang;
	private HttpUtils httpUtils;
	private LinearLayout saoyisao;
	// Static, so the value from the last opened album is shared by every instance; it starts as
	// the "spaceId" extra and is overwritten by the server's reply.
	public static String spaceId;
	private LinearLayout quxiao_layout;// 取消
	private LinearLayout queren_layout;// 确认
	private EditText yuding_xingming;// 修改详细名称
	private TextView xinzengyunxiangce_;
	// "0" means the description is being edited and "1" the item list; read back when the
	// EDITSPACE reply arrives.
	private String panduan_xiugai;
	private TextView bianhao;
	private TextView bangdingriqi;
	private TextView shuoming;
	private ImageView xiugaishouming;
	private TextView qingdan;
	private ImageView xiugaiqingdan;
	private TextView tv_wx;
	private TextView tv_wx_circle;
	private IWXAPI api;
	// Share code from the GETSPACECODE reply, appended to the share links sent to WeChat.
	private String data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.yunxiangcexiangqing);
		Umeng("yunxiangcexiangqing_id");
		// Registers the app id with the WeChat SDK so the later sendReq calls in weixin() and
		// pengyouquan() can reach the client.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		// The receiver only matches broadcasts whose action equals flag, the one upload() sends.
		IntentFilter filter = new IntentFilter(flag);
		// 注册接受广播
		registerReceiver(successReceiver, filter);

		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("详情");
		saoyisao = (LinearLayout) findViewById(R.id.saoyisao);
		saoyisao.setVisibility(View.VISIBLE);
		saoyisao.setOnClickListener(this);
		bianhao = (TextView) findViewById(R.id.bianhao);
		bangdingriqi = (TextView) findViewById(R.id.bangdingriqi);
		shuoming = (TextView) findViewById(R.id.shuoming);
		xiugaishouming = (ImageView) findViewById(R.id.xiugaishouming);
		xiugaishouming.setOnClickListener(this);
		qingdan = (TextView) findViewById(R.id.qingdan);
		xiugaiqingdan = (ImageView) findViewById(R.id.xiugaiqingdan);
		xiugaiqingdan.setOnClickListener(this);
		xiangqing_jizhang = (TextView) findViewById(R.id.xiangqing_jizhang);

		liebiao_grid = (GridView) findViewById(R.id.liebiao_grid);
		liebiao_grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped entry is stored in the shared map field and its mbspaceId kept, then
				// only the picture address is passed to the full-size viewer.
				map = datax.get(position);
				mbspaceId = (String) map.get("mbspaceId");
				String pic = (String) map.get("pic");
				Intent intent = new Intent(YunXiangCeXianQingActivity.this,
						DaTuChaKanActivity.class);
				intent.putExtra("pic", pic);
				startActivity(intent);
			}
		});
		yunxiangce_paizhao = (LinearLayout) findViewById(R.id.yunxiangce_paizhao);
		yunxiangce_paizhao.setOnClickListener(this);
		yunxiangce_xiangce = (LinearLayout) findViewById(R.id.yunxiangce_xiangce);
		yunxiangce_xiangce.setOnClickListener(this);
		xiangqing_gongxiang = (LinearLayout) findViewById(R.id.xiangqing_gongxiang);
		xiangqing_gongxiang.setOnClickListener(this);
		yunxiangce_shanchu = (LinearLayout) findViewById(R.id.yunxiangce_shanchu);
		yunxiangce_shanchu.setOnClickListener(this);
		fenxiang_wode = (LinearLayout) findViewById(R.id.fenxiang_wode);
		fenxiang_wode.setVisibility(View.GONE);
		tv_wx = (TextView) findViewById(R.id.tv_wx);
		tv_wx.setOnClickListener(this);
		tv_wx_circle = (TextView) findViewById(R.id.tv_wx_circle);
		tv_wx_circle.setOnClickListener(this);
		// Must be read before yunxiangcexiangqing() below, because that request sends spaceId.
		spaceId = getIntent().getStringExtra("spaceId");
		// xUtils client with a 50000 ms timeout, used only by upload(); the other requests go
		// through PushData.
		httpUtils = new HttpUtils(50000);
		// Starts the details request; the grid and labels stay empty until OnMessageResponse
		// handles the MBSPACELIST reply.
		yunxiangcexiangqing();

	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name passed to onPageStart must match the one passed to onPageEnd in onPause
		// for the analytics to pair them.
		MobclickAgent.onPageStart("YunXiangCeXianQingActivity"); // 手动统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("YunXiangCeXianQingActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saoyisao:
			// The share panel opens when the share code arrives, so a share button always has it.
			getSpacecode();
			break;
		// Same broadcast-then-finish path as onKeyDown, so the back button and the back key behave
		// alike.
		case R.id.fanhuijain_layout:
			Intent intent = new Intent();
			intent.setAction(flag1);
			this.sendBroadcast(intent);
			this.finish();
			break;
		// Both share buttons hide the share panel before sending, so another share needs a fresh
		// share-code request.
		case R.id.tv_wx:
			fenxiang_wode.setVisibility(View.GONE);
			weixin();
			break;
		case R.id.tv_wx_circle:
			fenxiang_wode.setVisibility(View.GONE);
			pengyouquan();
			break;
		// The mode flag is set before the dialog opens, because the reply handler reads it after
		// the edit request returns.
		case R.id.xiugaishouming:// 修改说明
			panduan_xiugai = "0";
			tianjiatankuang();
			break;
		case R.id.xiugaiqingdan:// 修改清单
			panduan_xiugai = "1";
			qingdantankuang();
			break;
		// Picking from the gallery goes to ImgFileListActivity instead of startPick().
		case R.id.yunxiangce_xiangce:
			Intent intent1 = new Intent();
			intent1.setClass(YunXiangCeXianQingActivity.this,
					ImgFileListActivity.class);
			startActivity(intent1);
			break;
		case R.id.yunxiangce_paizhao:
			startCamera();
			break;
		case R.id.xiangqing_gongxiang:
			Intent intentx = new Intent(YunXiangCeXianQingActivity.this,
					XiangQingGongXiangActivity.class);
			intentx.putExtra("spaceId", spaceId);
			startActivity(intentx);
			break;
		case R.id.yunxiangce_shanchu:
			Intent intent4 = new Intent(YunXiangCeXianQingActivity.this,
					ShanChuActivity.class);
			intent4.putExtra("spaceId", spaceId);
			startActivity(intent4);
			break;
		}

	}

	/**
	 * 获取云相册详情
	 */
	public void yunxiangcexiangqing() {
		// Reply arrives in OnMessageResponse under Constant.MBSPACELIST; this is also what the
		// receiver calls to reload after an upload.
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("spaceId", spaceId);
		pushData.httpClientSendWithToken(params, Constant.MBSPACELIST, this);
	}

	/**
	 * 修改云相册详情名称
	 */
	public void xiugaiyunxiangcemingcheng() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("spaceId", spaceId);
		params.addBodyParameter("readme", yuding_xingmings);
		// The edits send an empty isfen; readme carries the new text here, cnt in
		// xiugaiqingdan().
		params.addBodyParameter("isfen", "");
		pushData.httpClientSendWithToken(params, Constant.EDITSPACE, this);
	}

	/**
	 * 修改清单
	 */
	public void xiugaiqingdan() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("spaceId", spaceId);
		params.addBodyParameter("isfen", "");
		params.addBodyParameter("cnt", yuding_xingmings);
		pushData.httpClientSendWithToken(params, Constant.EDITSPACE, this);
	}

	/**
	 * 获得会员分享码
	 */
	public void getSpacecode() {
		// On a code "1" reply the share code is stored in data and the share panel is made
		// visible.
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("spaceId", spaceId);
		pushData.httpClientSendWithToken(params, Constant.GETSPACECODE, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null JSON object is the failure case from PushData; only a message is shown and no
		// view changes.
		if (jo == null) {
			showMessage("连接网络失败，请检查网络");
		} else {
			// Each branch reads "code" with getString, which throws JSONException when the key is
			// absent; only "1" counts as success.
			if (url.equals(Constant.GETSPACECODE)) {
				Log.e("获得会员分享", jo.toString());
				String code = jo.getString("code");
				if (code.equals("1")) {
					data = jo.getString("data");// 分享码
					fenxiang_wode.setVisibility(View.VISIBLE);
				}
			} else if (url.equals(Constant.MBSPACELIST)) {
				Log.e("云相册详情", jo.toString());
				String code = jo.getString("code");
				if (code.equals("1")) {
					JSONObject data = jo.getJSONObject("data");
					// The static spaceId is replaced with the server's value, so later edits,
					// uploads and shares use what the server returned.
					spaceId = data.getString("spaceId");// 云相册编号
					String readme = data.getString("readme");// 云相册说明
					String itemDetail = data.getString("itemDetail");// 清单
					String bindTime = data.getString("bindTime");// 创建时间
					bianhao.setText("编号：" + spaceId);
					bangdingriqi.setText("创建日期：" + bindTime);
					shuoming.setText(readme);
					qingdan.setText(itemDetail);
					// Entries are appended to datax without clearing it here; the broadcast
					// receiver is what clears the list before a reload.
					JSONArray items = data.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject job = items.getJSONObject(i);
						mbspaceId = job.getString("mbspaceId");
						String pic = job.getString("pic");
						map = new HashMap<String, Object>();
						map.put("mbspaceId", mbspaceId);
						map.put("pic", pic);
						datax.add(map);
					}
					// The count comes from this reply alone, e.g. three items show "共3张" even if
					// datax held older entries.
					xiangqing_jizhang.setText("共" + items.length() + "张");
					// A new adapter is built on every successful reply instead of notifying the
					// old one.
					adapter = new YunXiangCe_LieBiaoAdapter(this, datax);
					liebiao_grid.setAdapter(adapter);
				}
			} else if (url.equals(Constant.EDITSPACE)) {
				Log.e("修改云相册名称", jo.toString());
				String code = jo.getString("code");
				if (code.equals("1")) {
					// Any value other than "0" updates the item list view.
					if (this.panduan_xiugai.equals("0")) {
						shuoming.setText(yuding_xingmings);
					} else {
						qingdan.setText(yuding_xingmings);
					}
				}
			}
		}
	}

	// 修改说明，弹出框
	public void tianjiatankuang() {

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView on the window so the custom layout replaces the
		// content the dialog builds when shown; clearing FLAG_ALT_FOCUSABLE_IM lets the EditText
		// bring up the soft keyboard.
		alertDialog.show();
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.yuding_layout);
		xinzengyunxiangce_ = (TextView) window
				.findViewById(R.id.xinzengyunxiangce_);
		xinzengyunxiangce_.setText("修改空间名称");
		yuding_xingming = (EditText) window
				.findViewById(R.id.yuding_xingming);
		quxiao_layout = (LinearLayout) window.findViewById(R.id.quxiao_layout);
		queren_layout = (LinearLayout) window.findViewById(R.id.queren_layout);
		quxiao_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		queren_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read after dismiss, which still works because the EditText reference
				// is kept in a field.
				alertDialog.dismiss();
				yuding_xingmings = yuding_xingming.getText().toString();
				xiugaiyunxiangcemingcheng();
			}
		});
	}

	// 修改清单
	public void qingdantankuang() {
		// Same dialog layout and setup as tianjiatankuang(); only the title and the request sent
		// on confirm differ.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.yuding_layout);
		xinzengyunxiangce_ = (TextView) window
				.findViewById(R.id.xinzengyunxiangce_);
		xinzengyunxiangce_.setText("修改清单");
		yuding_xingming = (EditText) window
				.findViewById(R.id.yuding_xingming);
		quxiao_layout = (LinearLayout) window.findViewById(R.id.quxiao_layout);
		queren_layout = (LinearLayout) window.findViewById(R.id.queren_layout);
		quxiao_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		queren_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				yuding_xingmings = yuding_xingming.getText().toString();
				xiugaiqingdan();
			}
		});
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'PNG' is literal text, so names look like PNG_ followed by the date, an
		// underscore, the time and ".png".
		SimpleDateFormat sdf = new SimpleDateFormat("'PNG'_yyyyMMdd_HHmmss");
		return sdf.format(date) + ".png";
	}

	/**
	 * 拍照获取图片
	 */
	protected void startCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// These extras are camera-app hints; only EXTRA_OUTPUT is a standard MediaStore key.
		intent.putExtra("camerasensortype", 2);
		intent.putExtra("autofocus", true); // 自动对焦
		intent.putExtra("fullScreen", false);
		intent.putExtra("showActionIcons", false);
		// With EXTRA_OUTPUT set the photo is written to tempFile, which is why the camera result
		// branch reads tempFile instead of the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, PHOTO_CAMERA);
	}

	/**
	 * 从相册获取
	 */
	protected void startPick() {
		// Result returns to onActivityResult under PHOTO_PICK, where the file path is read from
		// the content provider.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, PHOTO_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_PICK) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				// Column index 1 of the returned row is read as the file path after moving to the
				// first row.
				Cursor cursor = cr.query(uri, null, null, null, null);
				cursor.moveToFirst();
				filePath = cursor.getString(1); // 图片文件路径
				cursor.close();
				startPhotoZoom(filePath);
			}
		} else if (requestCode == PHOTO_CAMERA) {
			if (resultCode == RESULT_OK) {
				// The returned intent is not read for camera results; the path is the file that
				// was passed as EXTRA_OUTPUT.
				filePath = tempFile.toString();
				startPhotoZoom(filePath);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startPhotoZoom(String path) {
		double size = 1024.0;
		// If compression throws IOException, the upload is skipped and the user is told so.
		try {
			// The bitmap results are not passed on; upload() reads the file at filePath itself.
			Bitmap bitmap = PictureUtils.compressImage(path, 800);
			PictureUtils.imageZoom(bitmap, size);
			Log.e("MainActivity", filePath);
			upload();
		} catch (IOException e) {
			e.printStackTrace();
			showMessage("图片处理失败，未上传");
		}
	}

	/**
	 * 上传文件
	 */
	protected void upload() {
		final RequestParams params = new RequestParams();
		params.addBodyParameter("spaceId", spaceId);
		// The form field name is the path with every slash removed, e.g. "/sdcard/a/b.png" becomes
		// "sdcarda b.png" without the space, i.e. "sdcardab.png".
		params.addBodyParameter(filePath.replace("/", ""), new File(filePath));
		// The reply body is not inspected: any response that reaches onSuccess counts as a
		// successful upload.
		httpUtils.send(HttpMethod.POST, URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String msg) {
						showMessage("上传失败，检查一下服务器地址是否正确");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						showMessage("上传成功，马上去服务器看看吧！");
						Intent intent = new Intent();
						// The extra "inde" is 0; the receiver here ignores it and simply reloads.
						intent.setAction(flag);
						intent.putExtra("inde", 0);
						YunXiangCeXianQingActivity.this.sendBroadcast(intent);
					}
				});
	}

	// 创建广播接收者
	private BroadcastReceiver successReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing first and notifying an existing adapter empties the grid before the reload
			// appends the fresh items; without the clear, items would be listed twice.
			datax.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			yunxiangcexiangqing();

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs the registerReceiver call in onCreate; the receiver would otherwise stay
		// registered after the activity is gone.
		unregisterReceiver(successReceiver);
	}

	/**
	 * 分享微信
	 */
	public void weixin() {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		// The share code in data is appended as the regnum query parameter; data is only set by a
		// code "1" GETSPACECODE reply.
		webpage.webpageUrl = "http://share.storage.example/wxshow/?sign=1&regnum="
				+ data;
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "储物宝";
		msg.description = "http://share.storage.example/wxshow/?sign=1&regnum=" + data;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_lanucher);
		// The thumbnail is the launcher icon converted to bytes; the true argument is passed
		// through to Util.bmpToByteArray.
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// WXSceneSession sends to a chat, while pengyouquan() builds the same message with
		// WXSceneTimeline to post to Moments.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * 朋友圈
	 */
	public void pengyouquan() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://share.storage.example/wxshow/?sign=1&regnum="
				+ data;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "储物宝";
		msg.description = "http://share.storage.example/wxshow/?sign=1&regnum=" + data;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_lanucher);

		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Only the scene differs from weixin(); the link, title, description and thumbnail are
		// built the same way.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);

	}

	private String buildTransaction(final String type) {
		// Returns the type followed by the current millisecond count, e.g. "webpage" plus the
		// digits, so each request gets a distinct transaction string.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down event of the back key is consumed here; every other key goes to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.setAction(flag1);
			this.sendBroadcast(intent);
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
