/*
 * Shows the rental price of a box for periods of 30, 90, 180 and 360 and returns the chosen period
 * to the calling screen. On creation it reads the box and address ids from the intent and posts
 * them to the box-rent endpoint. OnMessageResponse then fills in one price per period. Tapping a
 * period stores its day count in yueshu and moves the checked image to that row. The confirm
 * button, the title back button and the hardware back key all finish with RESULT_FIRST_USER and an
 * intent whose "yueshu" extra carries a day count as a string.
 */
package com.zenvitia.storageservice.shouye.chuxiang.bendixiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class YueZuJinActivity extends Activity implements View.OnClickListener,
		BusinessResponse {
	/**
	 * These four images act as one radio group: each period tap sets its own image to the checked
	 * drawable and the other three to the unchecked one.
	 */
	private ImageView yigeyue_image, sangeyue_image, liugeyue_image,
			shiergeyue_image;
	private TextView biaoti_text, yigeyue, sangeyue, liugeyue, shiergeyue;
	private LinearLayout fanhuijain_layout, yigeyue_layout, sangeyue_layout,
			liugeyue_layout, shiergeyue_layout, shiyongbentaocan;
	private String boxId,addressId;

	/**
	 * Day count returned to the caller: "30", "90", "180" or "360" after a period tap, and still
	 * "" if the user confirms without tapping any period.
	 */
	String yueshu = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 固定竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yuezujin);	
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("个人中心");

		yigeyue_layout = (LinearLayout) findViewById(R.id.yigeyue_layout);
		yigeyue_layout.setOnClickListener(this);
		yigeyue = (TextView) findViewById(R.id.yigeyue);
		yigeyue_image = (ImageView) findViewById(R.id.yigeyue_image);

		sangeyue_layout = (LinearLayout) findViewById(R.id.sangeyue_layout);
		sangeyue_layout.setOnClickListener(this);
		sangeyue = (TextView) findViewById(R.id.sangeyue);
		sangeyue_image = (ImageView) findViewById(R.id.sangeyue_image);

		liugeyue_layout = (LinearLayout) findViewById(R.id.liugeyue_layout);
		liugeyue_layout.setOnClickListener(this);
		liugeyue = (TextView) findViewById(R.id.liugeyue);
		liugeyue_image = (ImageView) findViewById(R.id.liugeyue_image);

		shiergeyue_layout = (LinearLayout) findViewById(R.id.shiergeyue_layout);
		shiergeyue_layout.setOnClickListener(this);
		shiergeyue = (TextView) findViewById(R.id.shiergeyue);
		shiergeyue_image = (ImageView) findViewById(R.id.shiergeyue_image);
		shiyongbentaocan = (LinearLayout) findViewById(R.id.shiyongbentaocan);
		shiyongbentaocan.setOnClickListener(this);
		// The extras must be read before isopen() runs, because the request body is built from
		// boxId and addressId; a missing extra leaves the field null.
		Intent intent = getIntent();
		boxId = intent.getStringExtra("boxId");
		addressId=intent.getStringExtra("addressId");
		// The prices arrive asynchronously through OnMessageResponse, so the period texts keep
		// their layout values until the response comes back.
		isopen();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:// 返回

		{
			// Leaving through the title button always reports "30", whatever period is currently
			// selected.
			yueshu = "30";
			Intent intent = new Intent();
			intent.putExtra("yueshu", yueshu);
			setResult(RESULT_FIRST_USER, intent);
			finish();
		}
			break;
		case R.id.yigeyue_layout:// 一个月
			// A tap only records the choice and updates the images; nothing is returned until the
			// confirm button is pressed.
			yueshu = "30";
			yigeyue_image.setBackgroundResource(R.drawable.ic_boxphoto_chekced);
			sangeyue_image
					.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			liugeyue_image
					.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			shiergeyue_image
					.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			break;
		case R.id.sangeyue_layout:// 三个月
			yueshu = "90";
			yigeyue_image
					.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			sangeyue_image
					.setBackgroundResource(R.drawable.ic_boxphoto_chekced);
			liugeyue_image
					.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			shiergeyue_image
					.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			break;
		case R.id.liugeyue_layout:// 六个月
			yueshu = "180";
			yigeyue_image
					.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			sangeyue_image
					.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			liugeyue_image
					.setBackgroundResource(R.drawable.ic_boxphoto_chekced);
			shiergeyue_image
					.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			break;
		case R.id.shiergeyue_layout:// 十二个月
			yueshu = "360";
			yigeyue_image
					.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			sangeyue_image
					.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			liugeyue_image
					.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			shiergeyue_image
					.setBackgroundResource(R.drawable.ic_boxphoto_chekced);
			break;

		case R.id.shiyongbentaocan:// 使用本套餐

		{
			// Returns whatever yueshu holds now, which may be "" if no period was ever tapped.
			Intent intent = new Intent();
			intent.putExtra("yueshu", yueshu);
			setResult(RESULT_FIRST_USER, intent);
			finish();
		}
			break;

		default:
			break;
		}

	}

	/**
	 * Posts addressId and boxId with the stored token to Constant.BOXRENT. Passing this as the
	 * handler routes the reply to OnMessageResponse below.
	 */
	public void isopen() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("addressId", addressId);// 地址id
		params.addBodyParameter("boxId", boxId);// 箱子id
		pushData.httpClientSendWithToken(params, Constant.BOXRENT, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null object is how a failed request is reported, so only a toast is shown and the
		// prices stay unchanged.
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			if (url.equals(Constant.BOXRENT)) {
				Log.e("箱子寄存月租金", jo.toString());
				// Only code "1" fills the prices; any other code is ignored silently.
				if (jo.getString("code").equals("1")) {
			    			 String monthmoney=jo.getJSONObject("data").getString("monthmoney");
			    			 // Each price is monthmoney times the period's day count. For example,
			    			 // "2.5" gives 75.0, 225.0, 450.0 and 900.0, shown in Double's text
			    			 // form. A non-numeric value throws NumberFormatException.
			    			 Double yigeyues=Double.parseDouble(monthmoney)*30;
			    			 yigeyue.setText(""+yigeyues);
			    			 Double sangeyues=Double.parseDouble(monthmoney)*90;
			    			 sangeyue.setText(""+sangeyues);
			    			 Double liugeyues=Double.parseDouble(monthmoney)*180;
			    			 liugeyue.setText(""+liugeyues);
			    			 Double shiergeyues=Double.parseDouble(monthmoney)*360;
			    			 shiergeyue.setText(""+shiergeyues);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// True means the event is consumed; it stays true only on the branch that handles back.
		boolean flag=true;
        // A back press behaves like the title back button and returns "30". Every other key goes
        // to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
        	yueshu = "30";
			Intent intent = new Intent();
			intent.putExtra("yueshu", yueshu);
			setResult(RESULT_FIRST_USER, intent);
			finish();
        }
 
        else
        {
            flag = super.onKeyDown(keyCode, event);
        }
 
        return flag;
    }
}
