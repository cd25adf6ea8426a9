/*
 * Shows the details of one box identified by the "spaceId" extra and lets the user edit its readme
 * and item list, add photos and share it over WeChat. Every server call goes through PushData and
 * comes back in OnMessageResponse, which tells the replies apart by their endpoint constant. Photo
 * uploads go straight through httpUtils, and a successful upload sends the activity's own flag
 * broadcast. successReceiver catches that broadcast, clears the grid data and requests the details
 * again. Leaving by the back button or the back layout sends the flag1 broadcast before finishing.
 */
package com.zenvitia.storageservice.shouye.chuxiang.juanzengxiang;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.YunXiangCe_LieBiaoAdapter;
import com.zenvitia.storageservice.shouye.chuxiang.bendixiang.BenDi_ShanChuActivity;
import com.zenvitia.storageservice.shouye.chuxiang.shangchuantupian.ImgFileList1Activity;
import com.zenvitia.storageservice.shouye.chuxiang.shangchuantupian.Imgs1Activity;
import com.zenvitia.storageservice.shouye.chuxiang.yunxiangce.DaTuChaKanActivity;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.zenvitia.storageservice.view.PictureUtils;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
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
 * UseSparseArrays covers the HashMap rows built for the grid, and SimpleDateFormat covers the
 * locale-free photo file name pattern.
 */
@SuppressLint({ "UseSparseArrays", "SimpleDateFormat" })
public class JuanZengXiangXianQingActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private TextView biaoti_text;//	标題
	private LinearLayout saoyisao;//	掃一掃
	private TextView bianhao;//	編號
	private TextView bangdingriqi;//	绑定日期
	private TextView shuoming;//说明
	private ImageView xiugaishouming;//	修改说明	
	private TextView qingdan;//	清单
	private ImageView xiugaiqingdan;//修改清单
	private TextView xiangqing_jizhang;//	相册  几张照片
	private LinearLayout yunxiangce_paizhao;//	從手機拍照
	private LinearLayout yunxiangce_xiangce;//	從手機相冊
	private LinearLayout yunxiangce_shanchu;//	删除照片
	// Backing list shared with the grid adapter; each row holds "mbspaceId" and "pic" strings,
	// appended in OnMessageResponse and emptied only by successReceiver.
	private List<Map<String, Object>> datax = new ArrayList<Map<String, Object>>();
	private GridView liebiao_grid;//云相册列表
	/**下载相册列表适配器*/
	private YunXiangCe_LieBiaoAdapter adapter;
	private HttpUtils httpUtils;
	// Serves as the action this activity listens for and as the tag handed to the upload and
	// delete screens, so all three use the same string.
	private String flag = "JuanZengXiangXianQingActivity";
	// Endpoint for the multipart photo upload in upload(), unlike the other requests, which go
	// through PushData.
	private String URL = Constant.SERVER_URL + Constant.ADDBOXITEM;
	private LinearLayout fenxiang_wode;//	分享我的
	private LinearLayout fanhuijain_layout;//	返回
	private TextView tv_wx;//	微信好友
	private TextView tv_wx_circle;//	微信朋友圈
	// Overwritten by both the grid click and the detail parse, so after a load they hold the last
	// item in the list.
	private Map<String, Object> map;
	private String mbspaceId;
	// Built once when the activity is created, so every camera shot taken in this activity
	// instance writes to the same file on external storage.
	private File tempFile = new File(Environment.getExternalStorageDirectory(),getPhotoFileName());
	// 使用系统当前日期加以调整作为照片的名称
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Quoted PNG is literal text, so a name is "PNG_", then the 8-digit date, an underscore,
		// the 6-digit 24-hour time and ".png".
		SimpleDateFormat dateFormat = new SimpleDateFormat("'PNG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".png";
	}
	
	// Set by onActivityResult before startPhotoZoom runs, and read by upload() for both the part
	// name and the file sent.
	private String filePath;
    /**相机使用*/
    private static final int PHOTO_CAMERA = 1;  
    /**相册使用*/
    private static final int PHOTO_PICK = 2;
	private LinearLayout quxiao_layout;
	private LinearLayout queren_layout;
	private TextView xinzengyunxiangce_;
	private EditText yuding_xingming;
	private String yuding_xingmings;
	// "0" means the readme dialog was opened last and "1" the item-list dialog; the EDITBOX reply
	// reads it to choose which text view gets the new text.
	private String panduan_xiugai;
	/**微信分享*/
	private IWXAPI api;
	// Share code from the GETBOXCODE reply, appended to the share link in weixin() and
	// pengyouquan().
	private String data;
	// Sent as "boxId" with every request here, and passed on to the upload and delete screens.
	private String boxId;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yunxiangcexiangqing);
		Umeng("juanzengxiangxiangqing_id");
		/**微信分享*/
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Registered before the first load, so an upload broadcast that arrives at any time up to
		// onDestroy triggers a reload.
		IntentFilter filter = new IntentFilter(flag);
		this.registerReceiver(successReceiver, filter);
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("详情");
		saoyisao = (LinearLayout) findViewById(R.id.saoyisao);
		// The share entry is hidden by default in the shared layout and shown only on this screen.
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
		// Only the picture string reaches the large-image screen; the clicked row's id is kept in
		// mbspaceId but not passed on.
		liebiao_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View layout,int position, long id) {
				map = datax.get(position);
				mbspaceId = (String)map.get("mbspaceId");
				String pic = (String)map.get("pic");
				Intent intent = new Intent(JuanZengXiangXianQingActivity.this, DaTuChaKanActivity.class);
				intent.putExtra("pic", pic);
				startActivity(intent);
			}
		});
		yunxiangce_paizhao = (LinearLayout) findViewById(R.id.yunxiangce_paizhao);
		yunxiangce_paizhao.setOnClickListener(this);
		yunxiangce_xiangce = (LinearLayout) findViewById(R.id.yunxiangce_xiangce);
		yunxiangce_xiangce.setOnClickListener(this);
		yunxiangce_shanchu = (LinearLayout) findViewById(R.id.yunxiangce_shanchu);
		yunxiangce_shanchu.setOnClickListener(this);
		fenxiang_wode = (LinearLayout) findViewById(R.id.fenxiang_wode);
		// Stays hidden until a GETBOXCODE reply with code "1" arrives, and is hidden again when
		// either share target is tapped.
		fenxiang_wode.setVisibility(View.GONE);
		tv_wx = (TextView) findViewById(R.id.tv_wx);
		tv_wx.setOnClickListener(this);
		tv_wx_circle = (TextView) findViewById(R.id.tv_wx_circle);
		tv_wx_circle.setOnClickListener(this);
		Intent intent = getIntent();
		// boxId must be read before juanzengxiangxiangqing() below, because the request posts it.
		boxId= intent.getStringExtra("spaceId");
		// xUtils client with a 10000 ms connection timeout, used only by upload().
		httpUtils = new HttpUtils(10000);
		juanzengxiangxiangqing();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and resume here are paired with page end and pause in onPause under the same
		// page name.
		MobclickAgent.onPageStart("JuanZengXiangXianQingActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("JuanZengXiangXianQingActivity"); 
		MobclickAgent.onPause(this);
	}
	
	
    // Fired by this activity's own upload success broadcast (action flag), and by the picture
    // upload and delete screens it opens. The list is cleared
    // before reloading because the detail response only appends to datax, so a reload without
    // clearing would show every photo twice.
    private BroadcastReceiver successReceiver = new BroadcastReceiver(){   
        @Override   
        public void onReceive(Context context, Intent intent) {   
    		datax.clear();
    		if (adapter != null) {
    			adapter.notifyDataSetChanged();
    		}
    		juanzengxiangxiangqing();
        }   
    };
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The share panel is shown only when the code reply arrives, so a share always uses
		// the code.
		case R.id.saoyisao:
			getBoxcode();
			break;
		case R.id.fanhuijain_layout:
			Intent intents = new Intent();
			// Tells the screen registered for flag1 that this one is closing; the back key does
			// the same in onKeyDown.
			intents.setAction(flag1);
			sendBroadcast(intents);
			finish();
			break;
		case R.id.tv_wx://微信好友
			fenxiang_wode.setVisibility(View.GONE);
			weixin();
			break;
		case R.id.tv_wx_circle://微信朋友圈
			fenxiang_wode.setVisibility(View.GONE);
			pengyouquan();
			break;
		case R.id.xiugaishouming://修改说明
			panduan_xiugai = "0";
			tianjiatankuang();
			break;
		case R.id.xiugaiqingdan:
			panduan_xiugai = "1";
			qingdantankuang();
			break;
		case R.id.yunxiangce_paizhao:
			startCamera();	
			break;
		case R.id.yunxiangce_xiangce:
			Intent intent1 = new Intent();
			intent1.setClass(this, ImgFileList1Activity.class);
			// The picker screens get the box id and the broadcast tag through static fields rather
			// than intent extras, so they must be set before startActivity.
			Imgs1Activity.boxId = boxId;
			Imgs1Activity.flag = flag;
			startActivity(intent1);
			break;
		case R.id.yunxiangce_shanchu://删除
			Intent intent = new Intent(this, BenDi_ShanChuActivity.class);
			// Same static hand-off as above for the tag, while the box id goes as the "spaceId"
			// extra.
			BenDi_ShanChuActivity.flag1 = flag;
			intent.putExtra("spaceId", boxId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	// Requests the box details; the reply is handled in the BOXITEMDETAIL branch of
	// OnMessageResponse.
	public void juanzengxiangxiangqing(){
		PushData push = PushData.getInstance();
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("boxId", boxId);
		push.httpClientSendWithToken(rp, Constant.BOXITEMDETAIL, this);
	}
	
	// Sends the entered text as "readme" to EDITBOX; the text view changes only when the reply
	// carries code "1".
	public void xiugaiyunxiangcemingcheng(){
		PushData push = PushData.getInstance();
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("boxId", boxId);
		rp.addBodyParameter("readme", yuding_xingmings);
		push.httpClientSendWithToken(rp, Constant.EDITBOX, this);
	}
	
	// Same EDITBOX endpoint as the readme edit, but the text goes in the "cnt" parameter.
	public void xiugaibendixiangqingdan(){
		PushData push = PushData.getInstance();
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("boxId", boxId);
		rp.addBodyParameter("cnt", yuding_xingmings);
		push.httpClientSendWithToken(rp, Constant.EDITBOX, this);
	}
	
	public void getBoxcode() {
		PushData push = PushData.getInstance();
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("boxId", boxId);
		push.httpClientSendWithToken(rp, Constant.GETBOXCODE, this);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null object is treated as a network failure; replies whose code is not "1" are dropped
		// without any message.
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else if (url.equals(Constant.GETBOXCODE)) {
			Log.e("获得会员分享", jo.toString());
			String code = jo.getString("code");
			if (code.equals("1")) {
				data = jo.getString("data");
				fenxiang_wode.setVisibility(View.VISIBLE);
			}
		}else if(url.equals(Constant.BOXITEMDETAIL)){
			Log.e("本地储物箱内物品详情", jo.toString());
			String code = jo.getString("code");
			if (code.equals("1")) {
				// Any missing key in "data" throws a JSONException out of this method, and the
				// views are not updated.
				JSONObject jo1 = jo.getJSONObject("data");
				String bianhao = jo1.getString("barCode");//编号
				String shuoming = jo1.getString("readme");//说明
				String qingdan = jo1.getString("itemDetail");//清单
				String bangdingriqi = jo1.getString("bindTime");//绑定日期
				this.bianhao.setText("编号："+bianhao);
				this.bangdingriqi.setText("创建日期："+bangdingriqi);
				this.shuoming.setText(shuoming);
				this.qingdan.setText(qingdan);
				JSONArray jsonArray = jo1.getJSONArray("items");
				// Rows are appended without clearing, which is why successReceiver empties datax
				// before each reload.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo2 = jsonArray.getJSONObject(i);
					mbspaceId = jo2.getString("boxlistId");
					String pic = jo2.getString("pic");
					map  = new HashMap<String, Object>();
					map.put("mbspaceId", mbspaceId);
					map.put("pic", pic);
			    	datax.add(map);
				}
				// The count shown comes from this reply's item array, not from datax; after a
				// cleared reload both are the same.
				int count = jsonArray.length();
				xiangqing_jizhang.setText("共"+count+"张");
				// A new adapter is set on every successful load instead of notifying the old one.
				adapter = new YunXiangCe_LieBiaoAdapter(this, datax);
				liebiao_grid.setAdapter(adapter);
			}
		}else if(url.equals(Constant.EDITBOX)){
			Log.e("编辑储物箱", jo.toString());
			String code = jo.getString("code");
			if (code.equals("1")) {
				// Decided by the button pressed last, so the text goes to the view whose dialog
				// set panduan_xiugai.
				if (panduan_xiugai.equals("0")) {
					shuoming.setText(yuding_xingmings);
				} else {
					qingdan.setText(yuding_xingmings);
				}
			}
		}
	}
	
	// Both edit dialogs use the same layout and write the same dialog fields; only the title text
	// and the request sent differ.
	public void tianjiatankuang() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		// Clearing this flag lets the EditText in the dialog open the soft keyboard.
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.yuding_layout);
		xinzengyunxiangce_ = (TextView) window.findViewById(R.id.xinzengyunxiangce_);
		xinzengyunxiangce_.setText("修改空间名称");
		yuding_xingming = (EditText) window.findViewById(R.id.yuding_xingming);
		quxiao_layout = (LinearLayout)window.findViewById(R.id.quxiao_layout);
		queren_layout = (LinearLayout) window.findViewById(R.id.queren_layout);
		quxiao_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		queren_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The text is kept in yuding_xingmings so the EDITBOX reply can show it once the
				// server accepts it.
				yuding_xingmings = yuding_xingming.getText().toString();
				xiugaiyunxiangcemingcheng();
			}
		});
	}
	
	// Same as tianjiatankuang() except the title and that it calls xiugaibendixiangqingdan().
	public void qingdantankuang() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.yuding_layout);
		xinzengyunxiangce_ = (TextView) window.findViewById(R.id.xinzengyunxiangce_);
		xinzengyunxiangce_.setText("修改清单");
		yuding_xingming = (EditText) window.findViewById(R.id.yuding_xingming);
		quxiao_layout = (LinearLayout)window.findViewById(R.id.quxiao_layout);
		queren_layout = (LinearLayout) window.findViewById(R.id.queren_layout);
		quxiao_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		queren_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				yuding_xingmings = yuding_xingming.getText().toString();
				xiugaibendixiangqingdan();
			}
		});
	}
	
	/**
     * 启动相机拍照
     */
    protected void startCamera() {   
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
        intent.putExtra("camerasensortype", 2); 
        intent.putExtra("autofocus", true);
        intent.putExtra("fullScreen", false); 
        intent.putExtra("showActionIcons", false);
        // EXTRA_OUTPUT makes the camera write the full image to tempFile, so onActivityResult
        // takes the path from tempFile and not from the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));   
        startActivityForResult(intent, PHOTO_CAMERA);   
    } 
	
	/**
     * 用于启动系统相册，便于用户从相册选取图片
     */
    protected void startPick() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);   
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");   
        startActivityForResult(intent, PHOTO_PICK);
    } 
    
    /**
     * 从相机或相册成功获取图片后回调此方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Both request codes lead to startPhotoZoom with a file path; other codes and cancelled
    	// results only reach super.
    	if(requestCode == PHOTO_PICK){
            // 得到图片的全路径  
            if(resultCode == RESULT_OK){
                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                cursor.moveToFirst();
                // The path is taken from the column at index 1 of the first row of the picked
                // image's query.
                filePath = cursor.getString(1);
                cursor.close();
                startPhotoZoom(filePath);
            }
    	}else if(requestCode == PHOTO_CAMERA){
    		if (resultCode == RESULT_OK) { 
    			// The camera result carries no data to read, so the path is the file passed as
    			// EXTRA_OUTPUT.
    			filePath = tempFile.toString();
        		startPhotoZoom(filePath);
            }
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    } 
    
    // Any IOException from compressing or zooming skips the upload and says so.
    private void startPhotoZoom(String filePath) {
        try {
        	// The parameter has the same value as the field here, because both callers assign the
        	// field just before calling.
        	Bitmap bitmap = PictureUtils.compressImage(filePath, 800);
        	PictureUtils.imageZoom(bitmap, 1024.0);
        	Log.e("MainActivity", filePath);
			// Runs only if both PictureUtils calls return without an IOException.
			upload();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
		}
    }
    
    
    protected void upload(){
    	RequestParams params = new RequestParams();
    	params.addBodyParameter("boxId",boxId);
        // The part name is the path with every slash removed, so "/sdcard/a.png" is sent as the
        // part "sdcarda.png".
        params.addBodyParameter(filePath.replace("/", ""), new File(filePath));
        
      
        // Asynchronous POST; the callbacks run later, so this method returns before the upload
        // finishes.
        httpUtils.send(HttpRequest.HttpMethod.POST, URL,params, new RequestCallBack<String>() {
            
			@Override
			public void onFailure(HttpException e, String msg) {
				Toast.makeText(JuanZengXiangXianQingActivity.this,"上传失败，检查一下服务器地址是否正确", Toast.LENGTH_SHORT).show();
            }
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Toast.makeText(JuanZengXiangXianQingActivity.this,"上传成功，马上去服务器看看吧！", Toast.LENGTH_SHORT).show();
            	// Sent on any HTTP success without reading the body, so successReceiver reloads
            	// the list from the server.
            	Intent intent = new Intent();
				intent.setAction(flag);
				sendBroadcast(intent);
            }	
		});
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(successReceiver);
	}
    
    public void weixin() {
		// 初始化WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		// The text and description are the same share link followed by the code in data.
		textObj.text = "http://boxapp.example/wxshow/?sign=2&regnum=" + data;
		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// 发送文本类型的消息时，title字段不起作用
		msg.description = "http://boxapp.example/wxshow/?sign=2&regnum=" + data;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// Session sends to a chat; pengyouquan() differs only in using the timeline scene.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	public void pengyouquan() {
		// 初始化WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = "http://boxapp.example/wxshow/?sign=2&regnum=" + data;
		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// 发送文本类型的消息时，title字段不起作用
		msg.description = "http://boxapp.example/wxshow/?sign=2&regnum=" + data;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	// Gives each request a distinct id, for example "text" followed by the current millisecond
	// count; a null type yields the count alone.
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	// Action broadcast when leaving this screen by the back key or the back layout.
	private String flag1 = "JuanZengXiangFragment";
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down event of back is handled and consumed by returning true; every other
		// key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK	&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intents = new Intent();
			intents.setAction(flag1);
			sendBroadcast(intents);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
