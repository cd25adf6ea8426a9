/*
 * Shows one storage box's details and lets the user share the box through the WeChat SDK. onCreate
 * registers the WeChat API, wires the views and requests the box detail for the boxId from the
 * launching Intent; OnMessageResponse then fills the number, bind date, description and photo grid
 * from the reply. The top-right action asks the server for a share code. A reply with code "1"
 * stores it in data and reveals the hidden share panel, whose two buttons send a webpage message
 * built from that code to a chat or to the timeline. Another layout opens XuFeiActivity for the
 * same box.
 */
package com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.YunXiangCe_LieBiaoAdapter;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.zenvitia.storageservice.weixin.Util;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 仓库详情界面
 * 
 */
@SuppressLint({ "UseSparseArrays", "SimpleDateFormat" })
public class CangKuXiangXianQingActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	private LinearLayout fanhuijain_layout, saoyisao, cangkuxaing_layout,
			fenxiang_wode;
	private TextView biaoti_text, bianhao, bangdingriqi, shuoming,
			xiangqing_jizhang, tv_wx, tv_wx_circle;
	private GridView liebiao_grid;
	// One map per box item with keys "mbspaceId" and "pic", in the form YunXiangCe_LieBiaoAdapter
	// is built from.
	private List<Map<String, Object>> datax = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map;
	// boxId comes from the Intent extra "boxId" and keys both server requests. data holds the
	// share code from a GETBOXCODE reply, and weixin and pengyouquan append it to the shared link.
	private String boxId, mbspaceId, data;
	private YunXiangCe_LieBiaoAdapter adapter;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cangkuxiangxiangqing);
		Umeng("cangkuxiangxiangqing_id");
		// 微信分享
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// The app must be registered before the api can send requests in weixin and pengyouquan.
		api.registerApp("YOUR_WECHAT_APP_ID");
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
		xiangqing_jizhang = (TextView) findViewById(R.id.xiangqing_jizhang);
		liebiao_grid = (GridView) findViewById(R.id.liebiao_grid);

		cangkuxaing_layout = (LinearLayout) findViewById(R.id.cangkuxaing_layout);
		cangkuxaing_layout.setOnClickListener(this);

		fenxiang_wode = (LinearLayout) findViewById(R.id.fenxiang_wode);
		// The share panel starts hidden and becomes visible only after a successful share-code
		// reply.
		fenxiang_wode.setVisibility(View.GONE);
		tv_wx = (TextView) findViewById(R.id.tv_wx);
		tv_wx.setOnClickListener(this);
		tv_wx_circle = (TextView) findViewById(R.id.tv_wx_circle);
		tv_wx_circle.setOnClickListener(this);

		// boxId must be read before cangkuxiangxiangqing runs, because that request sends it as
		// its body parameter.
		boxId = getIntent().getStringExtra("boxId");
		cangkuxiangxiangqing();
	}
    // onResume and onPause pair page start and end events with MobclickAgent under the same page
    // name, so each visit is counted with its duration.
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CangKuXiangXianQingActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CangKuXiangXianQingActivity");
        MobclickAgent.onPause(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:
			this.finish();
			break;
		case R.id.cangkuxaing_layout:
			// Passes the same boxId so the next screen works on this box.
			Intent intent = new Intent(this, XuFeiActivity.class);
			intent.putExtra("boxId", boxId);
			startActivity(intent);
			break;
		case R.id.saoyisao:// 分享
			// 获取二维码信息
			getBoxcode();
			break;
		case R.id.tv_wx:// 分享微信
			// Hides the panel before sending, so it is closed when the user comes back from
			// sharing.
			fenxiang_wode.setVisibility(View.GONE);
			weixin();

			break;
		case R.id.tv_wx_circle:// 分享朋友圈
			fenxiang_wode.setVisibility(View.GONE);
			pengyouquan();

			break;

		default:
			break;
		}
	}

	/**
	 * 本地库存详情
	 */
	public void cangkuxiangxiangqing() {
		// Sends through the PushData singleton with the token attached; the reply comes back to
		// OnMessageResponse with this URL constant as its url.
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("boxId", boxId);
		pushData.httpClientSendWithToken(params, Constant.BOXITEMDETAIL, this); // 加入队列，并等待返回消息
	}

	/**
	 * 获取二维码信息
	 */
	public void getBoxcode() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("boxId", boxId);
		pushData.httpClientSendWithToken(params, Constant.GETBOXCODE, this); // 加入队列，并等待返回消息
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null object means the request failed, so only a toast is shown and no view changes.
		if (jo == null) { // 访问网络失败
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else if (url.equals(Constant.GETBOXCODE)) {// 获取二维码信息
			Log.e("获得会员分享", jo.toString());
			// Any code other than "1" leaves data unchanged and the panel hidden.
			if (jo.getString("code").equals("1")) {
				data = jo.getString("data");
				// The share panel opens only once the code is there.
				fenxiang_wode.setVisibility(View.VISIBLE);
			}
		} else if (url.equals(Constant.BOXITEMDETAIL)) {// 本地库存详情
			Log.e("仓库储物箱内物品详情", jo.toString());
			if (jo.getString("code").equals("1")) {
				JSONObject job = jo.getJSONObject("data");
				String barCode = job.getString("barCode");
				String readme = job.getString("readme");
				String bindTime = job.getString("bindTime");
				bianhao.setText("编号：" + barCode);
				bangdingriqi.setText("创建日期：" + bindTime);
				shuoming.setText(readme);
				// This local array shadows the field, so this.datax below refers to the list
				// field.
				JSONArray datax = job.getJSONArray("items");
				for (int i = 0; i < datax.length(); i++) {
					JSONObject ja = datax.getJSONObject(i);
					mbspaceId = ja.getString("boxlistId");
					String pic = ja.getString("pic");
					map = new HashMap<String, Object>();
					map.put("mbspaceId", mbspaceId);
					map.put("pic", pic);
					this.datax.add(map);
				}

				// The count comes from the JSON array length, so three items show "共3张".
				xiangqing_jizhang.setText("共" + datax.length() + "张");
				adapter = new YunXiangCe_LieBiaoAdapter(this, this.datax);
				liebiao_grid.setAdapter(adapter);

			}
		}
	}

	// Builds a webpage message whose URL and description both end in the share code held in data,
	// and sends it with scene WXSceneSession, i.e. to a chat.
	public void weixin() {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		// 填写网页的url
		webpage.webpageUrl = "http://storage.example/wxshow/?sign=2&regnum="
				+ data;
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// 填写网页标题、描述、位图
		msg.title = "储物宝";
		msg.description = "http://storage.example/wxshow/?sign=2&regnum="
				+ data;
		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_lanucher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Yields "webpage" followed by the current millisecond count, so requests sent at
		// different milliseconds get different transaction strings.
		req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标示一个请求
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	// Same message as weixin, but scene WXSceneTimeline posts it to the timeline instead of a
	// chat.
	public void pengyouquan() {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		// 填写网页的url
		webpage.webpageUrl = "http://storage.example/wxshow/?sign=2&regnum="
				+ data;
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// 填写网页标题、描述、位图
		msg.title = "储物宝";
		msg.description = "http://storage.example/wxshow/?sign=2&regnum="
				+ data;
		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_lanucher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标示一个请求
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	// A null type gives only the millisecond count as a string.
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
