/*
 * Shows the detail screen for one local storage box, named by the "spaceId" extra: it loads the
 * barcode, description, item list text, bind time and photo grid from the server. It also lets the
 * user edit the description or the list, add photos by camera or through a gallery screen, open a
 * delete screen, or share a box code to WeChat. All server calls except the photo upload go
 * through PushData with this activity as the BusinessResponse, and OnMessageResponse branches on
 * the endpoint constant that was sent. A broadcast whose action equals flag clears and reloads the
 * grid; the upload sends it on success, and the gallery and delete screens get the same flag
 * through static fields. Leaving by the back layout or the back key broadcasts flag1 before
 * finishing.
 */
package com.zenvitia.storageservice.shouye.chuxiang.bendixiang;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.zenvitia.storageservice.shouye.chuxiang.shangchuantupian.ImgFileList1Activity;
import com.zenvitia.storageservice.shouye.chuxiang.shangchuantupian.Imgs1Activity;
import com.zenvitia.storageservice.shouye.chuxiang.yunxiangce.DaTuChaKanActivity;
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
import com.lidroid.xutils.http.client.HttpRequest;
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

@SuppressLint({ "UseSparseArrays", "SimpleDateFormat" })
public class BenDiXiangXianQingActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
private LinearLayout fanhuijain_layout;
private TextView biaoti_text;
private LinearLayout saoyisao;
private GridView liebiao_grid;
private TextView bianhao;
private TextView bangdingriqi;
private TextView shuoming;
private ImageView xiugaishouming;
private TextView qingdan;
private ImageView xiugaiqingdan;
private TextView xiangqing_jizhang;
private YunXiangCe_LieBiaoAdapter adapter;
private Map<String, Object> map;
private List<Map<String, Object>> datax=new ArrayList<Map<String, Object>>();
// Set from the "spaceId" extra in onCreate and sent as "boxId" in every request; it is static, so
// a newer instance of this activity overwrites it for all.
public static String boxId;
// Used both as the broadcast action the reload receiver listens for and as the Umeng page name.
private String flag="BenDiXiangXianQingActivity";
private LinearLayout yunxiangce_paizhao; 
private LinearLayout yunxiangce_xiangce;
private LinearLayout yunxiangce_shanchu;
// Overwritten by each item while a load runs and by each grid click; no request here sends it.
private String mbspaceId;
// "0" marks a description edit and "1" a list edit; both go to EDITBOX, so this value alone tells
// the response which TextView to update.
private String panduan_xiugai;
private TextView xinzengyunxiangce_;
private EditText yuding_xingming;
private LinearLayout quxiao_layout;
private LinearLayout queren_layout;
// Text confirmed in the edit dialog, sent as "readme" or "cnt" and shown once the server answers
// code "1".
private String yuding_xingmings;
private String URL = Constant.SERVER_URL + Constant.ADDBOXITEM;
private static final int PHOTO_CAMERA = 1;// 拍照  
// The name is computed once, when the activity object is built, so every photo taken by this
// instance goes to the same file in the external storage root.
private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
private static final int PHOTO_PICK = 2;// 相冊  
private String filePath;
// Broadcast action sent just before this screen finishes.
private String flag1="BenDiXiangFragment";
    private HttpUtils httpUtils;
	private LinearLayout fenxiang_wode;
	private IWXAPI api;
	private TextView tv_wx;
	private TextView tv_wx_circle;
	// Box code from GETBOXCODE, appended to the share URL; it is set only when that request
	// returns code "1", which is also when the share panel appears.
	private String data;
    // Builds a name of the literal "PNG", an underscore, an eight-digit date, an underscore, a
    // six-digit 24-hour time and ".png", so photos taken in different seconds get different names.
    private String getPhotoFileName() {  
       Date date = new Date(System.currentTimeMillis());  
       SimpleDateFormat dateFormat = new SimpleDateFormat("'PNG'_yyyyMMdd_HHmmss");  
       return dateFormat.format(date) + ".png";  
   }  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yunxiangcexiangqing);
		Umeng("bendixiangxiangqing_id");
		// The app must be registered with the WeChat SDK before weixin or pengyouquan call
		// sendReq.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        // Registered here and unregistered only in onDestroy, so reload broadcasts still arrive
        // while the gallery or delete screens sit on top.
        IntentFilter filter = new IntentFilter(flag);
        registerReceiver(successReceiver, filter);
		fanhuijain_layout=(LinearLayout)findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text=(TextView)findViewById(R.id.biaoti_text);
		biaoti_text.setText("详情");
		saoyisao=(LinearLayout)findViewById(R.id.saoyisao);
		saoyisao.setVisibility(View.VISIBLE);
    	saoyisao.setOnClickListener(this);
		bianhao=(TextView)findViewById(R.id.bianhao);
		bangdingriqi=(TextView)findViewById(R.id.bangdingriqi);
		shuoming=(TextView)findViewById(R.id.shuoming);
		xiugaishouming=(ImageView)findViewById(R.id.xiugaishouming);
		xiugaishouming.setOnClickListener(this);
		qingdan=(TextView)findViewById(R.id.qingdan);
		xiugaiqingdan=(ImageView)findViewById(R.id.xiugaiqingdan);
		xiugaiqingdan.setOnClickListener(this);
		xiangqing_jizhang=(TextView)findViewById(R.id.xiangqing_jizhang);
		liebiao_grid=(GridView)findViewById(R.id.liebiao_grid);
		// Looks up the row in datax by position, which works because the adapter is built over
		// that same list.
		liebiao_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
				map = datax.get(position);
				mbspaceId = (String) map.get("mbspaceId");
				String pic = (String) map.get("pic");
				Intent intent=new Intent(BenDiXiangXianQingActivity.this,DaTuChaKanActivity.class);
				intent.putExtra("pic", pic);
				startActivity(intent);
			}
		});
		yunxiangce_paizhao=(LinearLayout)findViewById(R.id.yunxiangce_paizhao);
		yunxiangce_paizhao.setOnClickListener(this);
		yunxiangce_xiangce=(LinearLayout)findViewById(R.id.yunxiangce_xiangce);
		yunxiangce_xiangce.setOnClickListener(this);
		yunxiangce_shanchu=(LinearLayout)findViewById(R.id.yunxiangce_shanchu);
		yunxiangce_shanchu.setOnClickListener(this);
		fenxiang_wode=(LinearLayout)findViewById(R.id.fenxiang_wode);
		// Stays hidden until a box code has arrived, so share taps cannot happen before data is
		// set.
		fenxiang_wode.setVisibility(View.GONE);
		tv_wx=(TextView)findViewById(R.id.tv_wx);
		tv_wx.setOnClickListener(this);
		tv_wx_circle=(TextView)findViewById(R.id.tv_wx_circle);
		tv_wx_circle.setOnClickListener(this);
		Intent intent=getIntent();
		boxId = intent.getStringExtra("spaceId");
		// 50000 ms timeout; this client is used only for the photo upload.
		httpUtils = new HttpUtils(50000);
		bendixiangxiangqing();
	}
    public void onResume(){
	    	super.onResume();
	    	// Page timing is keyed by flag and must be paired with onPageEnd in onPause.
	    	MobclickAgent.onPageStart(flag);
	    	MobclickAgent.onResume(this);  	
	    }
	    public void onPause(){
	    	super.onPause();
	    	MobclickAgent.onPageEnd(flag);
	    	MobclickAgent.onPause(this);
	    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saoyisao:
			// Sharing takes two steps: this fetches the code, and the share panel opens only on a
			// successful response.
			getBoxcode();
			
			break;
		case R.id.fanhuijain_layout:
			// Sends flag1 before finishing, in the same way as onKeyDown, so the back button and
			// the back key act the same.
			Intent intents = new Intent();
			intents.setAction(flag1);
			sendBroadcast(intents);
			finish();
			
			break;
		case R.id.tv_wx:
			fenxiang_wode.setVisibility(View.GONE);
			weixin();
			break;
		case R.id.tv_wx_circle:
			fenxiang_wode.setVisibility(View.GONE);
			pengyouquan();
			break;
		case R.id.xiugaishouming:
			// Set before the dialog opens so the EDITBOX response knows which field was edited.
			panduan_xiugai="0";
			tianjiatankuang();
			break;
		case R.id.xiugaiqingdan:
			panduan_xiugai="1";
			qingdantankuang();
			break;
		case R.id.yunxiangce_xiangce:
			Intent intent1=new Intent();
			intent1.setClass(this, ImgFileList1Activity.class);
			// Static fields are filled before the gallery screen starts, so that flow can tie
			// uploads to this box and this reload action.
			Imgs1Activity.boxId = boxId;
			Imgs1Activity.flag = flag;
			startActivity(intent1);
			
			break;
		case R.id.yunxiangce_paizhao:
			startCamera();
			break;
		case R.id.yunxiangce_shanchu:
			Intent intent=new Intent(this,BenDi_ShanChuActivity.class);
			// The delete screen gets the reload action statically and the box id as an extra.
			BenDi_ShanChuActivity.flag1 = flag;
			intent.putExtra("spaceId", boxId);
			startActivity(intent);
			break;
		}
		
	}
	 
	/**
	 * 本地储物箱内物品详情
	 */
	public void bendixiangxiangqing(){
		// Appends to datax and never clears it, so any reload must clear the list first, as
		// successReceiver does.
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("boxId", boxId);
		pushData.httpClientSendWithToken(params, Constant.BOXITEMDETAIL, this);
	}
	/**
	 * 修改云相册名称
	 */
	public void xiugaiyunxiangcemingcheng(){
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("boxId", boxId);
		// Edits the description through the "readme" field, while xiugaibendixiangqingdan sends
		// the same endpoint "cnt".
		params.addBodyParameter("readme", yuding_xingmings);
		pushData.httpClientSendWithToken(params,Constant.EDITBOX , this);
	}
	/**
	 * 修改本地储物箱清单
	 */
	public void xiugaibendixiangqingdan(){
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("boxId", boxId);
		params.addBodyParameter("cnt", yuding_xingmings);
		pushData.httpClientSendWithToken(params,Constant.EDITBOX , this);
	}
	/**
	 * 获取分享给好友用的储物箱编码
	 */
	public void getBoxcode(){
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("boxId", boxId);
		pushData.httpClientSendWithToken(params,Constant.GETBOXCODE , this);
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null object means the request failed; otherwise url is matched against the same
		// constants passed to httpClientSendWithToken, and codes other than "1" are ignored
		// without a message.
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else if(url.equals(Constant.GETBOXCODE)){
			Log.e("获得会员分享", jo.toString());
			if (jo.getString("code").equals("1")) {
				data=jo.getString("data");
				fenxiang_wode.setVisibility(View.VISIBLE);
			}
		}else if(url.equals(Constant.BOXITEMDETAIL)){
			Log.e("本地储物箱内物品详情", jo.toString());
			if (jo.getString("code").equals("1")) {
				// This local data shadows the share-code field of the same name, so the box code
				// is unaffected by loading details.
				JSONObject data = jo.getJSONObject("data");
				String barCode = data.getString("barCode");//编号 
				String readme = data.getString("readme");//说明
				String itemDetail = data.getString("itemDetail");//清单内容
				String bindTime = data.getString("bindTime");//绑定时间
				bianhao.setText("编号："+barCode);
				bangdingriqi.setText("创建日期："+bindTime);
				shuoming.setText(readme);
				qingdan.setText(itemDetail);
				// Each item becomes a map with "mbspaceId" and "pic", the keys the grid click
				// handler reads back.
				JSONArray items = data.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject job=items.getJSONObject(i);;
					mbspaceId = job.getString("boxlistId");
					String pic = job.getString("pic");
					map = new HashMap<String, Object>();
					map.put("mbspaceId", mbspaceId);
					map.put("pic", pic);
					datax.add(map);
				}
				// The count shows the items in this response only, e.g. three items give a count
				// of 3.
				xiangqing_jizhang.setText("共"+items.length()+"张");
				// A new adapter is built on every load, after datax has been refilled.
				adapter = new YunXiangCe_LieBiaoAdapter(this, datax);
				liebiao_grid.setAdapter(adapter);
			}
		}else if(url.equals(Constant.EDITBOX)){
			Log.e("编辑储物箱", jo.toString());
			if (jo.getString("code").equals("1")) {
				// Any value other than "0" updates the list text.
				if(panduan_xiugai.equals("0")){
					shuoming.setText(yuding_xingmings);
				}else{
					qingdan.setText(yuding_xingmings);
				}
				
			}
		}
	}
	/**
	 * 修改清单说明弹框
	 */
	public void tianjiatankuang(){
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    // The dialog is shown before setContentView because its window content is replaced after
	    // show; clearing FLAG_ALT_FOCUSABLE_IM lets the EditText bring up the soft keyboard.
	    alertDialog.show();
	    alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	    final Window window = alertDialog.getWindow();
	    window.setContentView(R.layout.yuding_layout);
	    xinzengyunxiangce_=(TextView)window.findViewById(R.id.xinzengyunxiangce_);
	    xinzengyunxiangce_.setText("修改空间名称");
	    yuding_xingming=(EditText)window.findViewById(R.id.yuding_xingming);
	    quxiao_layout=(LinearLayout)window.findViewById(R.id.quxiao_layout);
	    queren_layout=(LinearLayout)window.findViewById(R.id.queren_layout);
	    quxiao_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
	    });
	    queren_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The text is read after dismiss; the view objects still exist, so getText works.
				yuding_xingmings=yuding_xingming.getText().toString();
				xiugaiyunxiangcemingcheng();
			}
	    });
	}
	/**
	 * 修改清单描述弹框
	 */
	public void qingdantankuang(){
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    alertDialog.show();
	    // Same window setup as tianjiatankuang; only the title and the request sent on confirm
	    // differ.
	    alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	    final Window window = alertDialog.getWindow();
	    window.setContentView(R.layout.yuding_layout);
	    xinzengyunxiangce_=(TextView)window.findViewById(R.id.xinzengyunxiangce_);
	    xinzengyunxiangce_.setText("修改清单");
	    yuding_xingming=(EditText)window.findViewById(R.id.yuding_xingming);
	    quxiao_layout=(LinearLayout)window.findViewById(R.id.quxiao_layout);
	    queren_layout=(LinearLayout)window.findViewById(R.id.queren_layout);
	    quxiao_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
	    });
	    queren_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				yuding_xingmings=yuding_xingming.getText().toString();
				xiugaibendixiangqingdan();
			}
	    });
	}
	 protected void startCamera() {  
	        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");  
	        intent.putExtra("camerasensortype", 2);// 调用前置摄像头  
	        intent.putExtra("autofocus", true);// 自动对焦  
	        intent.putExtra("fullScreen", false);// 全屏  
	        intent.putExtra("showActionIcons", false);  
	        // EXTRA_OUTPUT makes the camera write the full image to tempFile, so the camera result
	        // path reads that file and ignores the returned intent.
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));  
	        startActivityForResult(intent, PHOTO_CAMERA);  
	    }  
	      
	    // Asks for any image from the external media store; the result comes back under
	    // PHOTO_PICK.
	    protected void startPick() {  
	        Intent intent = new Intent(Intent.ACTION_PICK, null);  
	        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
	                "image/*");  
	        startActivityForResult(intent, PHOTO_PICK);  
	    }  
	      
	    @Override  
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        if (requestCode == PHOTO_PICK) {  
	            if (resultCode == RESULT_OK) {  
	                 /*获得图片的uri */  
	                Uri uri = data.getData();  
	                ContentResolver cr = getContentResolver();  
	                 /* 查询图片的文件路径 */  
	                Cursor cursor=cr.query(uri, null, null, null, null);  
	                cursor.moveToFirst();  
	                filePath=cursor.getString(1);  
	                cursor.close();  
	                startPhotoZoom(filePath);  
	            }  
	        } else if (requestCode == PHOTO_CAMERA) {  
	            if (resultCode == RESULT_OK) {  
	                // The photo is already in tempFile, so its path is used directly.
	                filePath=tempFile.toString();  
	                startPhotoZoom(filePath);  
	            }  
	        }  
	        super.onActivityResult(requestCode, resultCode, data);  
	    }  
	      
	    private void startPhotoZoom(String mfile) {  
	        Bitmap bitmap;  
	          
	        try {  
	            // upload reads filePath rather than this bitmap, so it runs only when both
	            // PictureUtils calls return without IOException; on failure a message is shown and
	            // nothing is sent.
	            bitmap = PictureUtils.compressImage(mfile,800);  
	            PictureUtils.imageZoom(bitmap,1024);  
	            Log.e("MainActivity", filePath);  
	            upload();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	            showMessage("图片处理失败，未上传");
	        }  
	    }
	    
	    /* * 上传服务器 */
	    protected void upload() {  
	        RequestParams params = new RequestParams();  
	        params.addBodyParameter("boxId",boxId);  
	        // The part name is the path with every slash removed, e.g. "/sdcard/a.png" becomes
	        // "sdcarda.png", and the file itself is the part body.
	        params.addBodyParameter(filePath.replace("/",""), new File(filePath));  
	        httpUtils.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {  
	            @Override  
	            public void onFailure(HttpException e, String msg) {  
	                Toast.makeText(BenDiXiangXianQingActivity.this,  
	                        "上传失败，检查一下服务器地址是否正确", Toast.LENGTH_SHORT).show();  
	                 }  
	              
	            @Override  
	            public void onSuccess(ResponseInfo<String> responseInfo) {  
	                Toast.makeText(BenDiXiangXianQingActivity.this,  
	                        "上传成功，马上去服务器看看吧！", Toast.LENGTH_SHORT).show();  
	                Intent intent=new Intent();
	                // This broadcast reaches this activity's own successReceiver, which reloads
	                // the grid with the new photo.
	                intent.setAction(flag);
	                sendBroadcast(intent);   
	            }  
	              
	        });  
	    } 
	    private BroadcastReceiver successReceiver=new BroadcastReceiver(){

    		@Override
    		public void onReceive(Context context, Intent intent) {
    			// The list is cleared and the adapter notified first, so the grid stops showing
    			// old rows before the fresh request appends new ones.
    			datax.clear();
    			if (adapter != null) {
    				adapter.notifyDataSetChanged();
    			}
    			bendixiangxiangqing();
    		}
    		
    	};
    	public void onDestroy(){  //应用销毁时调用该方法   
    		super.onDestroy();    
    		// Pairs with the registration in onCreate.
    		unregisterReceiver(successReceiver);
    	}
    	public void weixin(){
    		 //初始化一个WXWebpageObject对象
        	String url = "http://storage.example/wxshow/?sign=2&regnum="+data;
    		WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            //用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "储物宝";
            msg.description = url;
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_lanucher);
            msg.thumbData = Util.bmpToByteArray(thumb, true);
            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // Sends to a chat, while pengyouquan builds the same message for the timeline scene.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            //调用api接口发送数据到微信
            api.sendReq(req);
    	}
    	public void pengyouquan(){
    		//初始化一个WXWebpageObject对象
        	String url = "http://storage.example/wxshow/?sign=2&regnum="+data;
    		WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            //用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "储物宝";
            msg.description = url;
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_lanucher);
            msg.thumbData = Util.bmpToByteArray(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            //调用api接口发送数据到微信
            api.sendReq(req);
    	}
    	// Appends the current milliseconds to the type, e.g. "webpage" plus the time value, so
    	// each request has a distinct transaction id; a null type gives only the milliseconds.
    	private String buildTransaction(final String type) {
        	return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
        }
    	public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听返回键
  		  // Only the key-down of the back key is handled here; returning true consumes it, so the
  		  // default back handling does not also run after finish.
  		  if (keyCode == KeyEvent.KEYCODE_BACK
  		    && event.getAction() == KeyEvent.ACTION_DOWN) {
  			   // 这里重写返回键的处理方法
  			Intent intent = new Intent();
			intent.setAction(flag1);
			sendBroadcast(intent);
  			finish();
  			   return true;
  		  }
  		  return super.onKeyDown(keyCode, event);
  		 }
}
