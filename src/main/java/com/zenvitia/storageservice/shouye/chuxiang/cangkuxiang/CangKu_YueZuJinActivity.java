/*
 * Activity that loads a rental amount for one box from the server and shows it multiplied by 30,
 * 90, 180 and 360 in four option rows. The user picks one row, and the chosen multiplier goes back
 * to the caller as the string extra "yueshu" with result code RESULT_FIRST_USER. onCreate reads
 * boxId and areaid from the launching Intent and then calls isopen, whose reply arrives in
 * OnMessageResponse and fills the four labels. The field yueshu holds the current choice between
 * clicks.
 */
package com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang;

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

@SuppressLint("UseSparseArrays")// 用来提示 警告不做处理
public class CangKu_YueZuJinActivity extends Activity implements View.OnClickListener, BusinessResponse {
	/**
	 * Each of the four options has a clickable layout, a TextView for its computed amount and an
	 * ImageView that shows whether it is selected.
	 */
	private LinearLayout yigeyue_layout;
	private TextView yigeyue;
	private ImageView yigeyue_image;

	private LinearLayout sangeyue_layout;
	private TextView sangeyue;
	private ImageView sangeyue_image;

	private LinearLayout liugeyue_layout;
	private TextView liugeyue;
	private ImageView liugeyue_image;

	private LinearLayout shiergeyue_layout;
	private TextView shiergeyue;
	private ImageView shiergeyue_image;

	private TextView biaoti_text;
	private LinearLayout fanhuijain_layout;
	private LinearLayout shiyongbentaocan;
	/**
	 * Both come from the launching Intent's extras and are sent unchanged as request body
	 * parameters, so they are null when the caller did not supply them.
	 */
	private String boxId;
	private String areaid;

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置手机竖屏

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.yuezujin);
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
		
		Intent intent=this.getIntent();
		boxId=intent.getStringExtra("boxId");
		areaid=intent.getStringExtra("areaid");
		Log.e("areaid", "" + areaid);
		isopen();
	}

	/**
	 * Starts empty, so confirming through shiyongbentaocan before tapping any option returns an
	 * empty "yueshu" extra.
	 */
	String yueshu = "";

	/**
	 * The four option cases only update yueshu and the check images; the result is sent only by
	 * the return layout and by shiyongbentaocan.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:
			// Leaving through the return layout always reports "30", even if another option was
			// selected.
			yueshu = "30";
			Intent intent2 = new Intent();
			intent2.putExtra("yueshu", yueshu);
			this.setResult(RESULT_FIRST_USER, intent2);
			finish();
			break;
		case R.id.yigeyue_layout:
			yueshu = "30";
			// Exactly one image is set to the checked drawable and the other three are reset, so
			// the selection is exclusive.
			yigeyue_image.setBackgroundResource(R.drawable.ic_boxphoto_chekced);

			sangeyue_image.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			liugeyue_image.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			shiergeyue_image.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);

			break;
		case R.id.sangeyue_layout:
			yueshu = "90";
			yigeyue_image.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			sangeyue_image.setBackgroundResource(R.drawable.ic_boxphoto_chekced);
			liugeyue_image.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			shiergeyue_image.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);

			break;
		case R.id.liugeyue_layout:
			yueshu = "180";
			yigeyue_image.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			sangeyue_image.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			liugeyue_image.setBackgroundResource(R.drawable.ic_boxphoto_chekced);
			shiergeyue_image.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);

			break;
		case R.id.shiergeyue_layout:
			yueshu = "360";
			yigeyue_image.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			sangeyue_image.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			liugeyue_image.setBackgroundResource(R.drawable.ic_boxphoto_unchekced);
			shiergeyue_image.setBackgroundResource(R.drawable.ic_boxphoto_chekced);

			break;
		case R.id.shiyongbentaocan:
			Intent intent1 = new Intent();
			intent1.putExtra("yueshu", yueshu);
			this.setResult(RESULT_FIRST_USER, intent1);
			finish();

			break;

		}
	}
	/**
	 * Must run after boxId and areaid are read from the Intent, because their current values are
	 * copied into the request.
	 */
	public void isopen() {
		// 实例化 网络访问工具类
		PushData mPushdata = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("boxId", boxId);
		params.addBodyParameter("areaid", areaid);
		// Passing this makes the reply arrive in OnMessageResponse, which checks the URL against
		// Constant.BOXRENT.
		mPushdata.httpClientSendWithToken(params, Constant.BOXRENT, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// 判断接收到的数据是否为空
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			if (url.equals(Constant.BOXRENT)) {
				Log.e("箱子寄存月租金", jo.toString());

				// Only code "1" fills the labels; any other code leaves them unchanged without a
				// message.
				if (jo.getString("code").equals("1")) {
					JSONObject data = jo.getJSONObject("data");
					String monthmoney = data.getString("monthmoney");
					
					// monthmoney must parse as an integer; with "3" the labels read 90, 270, 540
					// and 1080, and a value such as "2.5" makes Integer.valueOf throw
					// NumberFormatException.
					int yigeyues=Integer.valueOf(monthmoney);
					yigeyues=yigeyues*30;
					yigeyue.setText(yigeyues+"");
					int sangeyues=Integer.valueOf(monthmoney);
					sangeyues=sangeyues*90;
					sangeyue.setText(sangeyues+"");
					int liugeyues=Integer.valueOf(monthmoney);
					liugeyues=liugeyues*180;
					liugeyue.setText(liugeyues+"");
					int shiergeyues=Integer.valueOf(monthmoney);
					shiergeyues=shiergeyues*360;
					shiergeyue.setText(shiergeyues+"");
				

				}
			}
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default back handling does not run a second time
		// after finish.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the press (ACTION_DOWN) sets the result and finishes with "30"; other actions
			// for the back key go to the default handler.
			if (event.getAction() == KeyEvent.ACTION_DOWN)

			{
				yueshu = "30";
				Intent intent1 = new Intent();
				intent1.putExtra("yueshu", yueshu);
				this.setResult(RESULT_FIRST_USER, intent1);
				finish();
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

}
