/*
 * Lets a user reset a password from one screen. A tap on the code button posts mobilePhone to
 * Constant.GETVERICODE and starts a 60-second countdown thread. A tap on forgot_layout posts
 * mobilePhone, password and vericode to Constant.RESETPWD, but only once all three fields are
 * non-empty. Both requests go through the PushData singleton with this activity passed as the
 * BusinessResponse, and OnMessageResponse handles each reply by its URL. The countdown thread and
 * onClick share countdown and sendState, and while sendState is "1" no further code can be
 * requested.
 */
package com.zenvitia.storageservice;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotActivity extends Activity implements OnClickListener,
		BusinessResponse {
	private LinearLayout fanhuijain_layout;
	private TextView biaoti_text;
	private LinearLayout forgot_huoquyanzhengma;

	private EditText forgot_shoujihao;
	private String forgot_shoujihaos;
	private EditText forgot_yanzhengma;
	private String forgot_yanzhengmas;
	private EditText forgot_mima;
	private String forgot_mimas;

	private LinearLayout forgot_layout;
	private TextView rofrot_dongtaima;

	/**
	 * Seconds left before another code may be requested; the countdown thread lowers it once a
	 * second and puts it back to 60 when its loop ends.
	 */
	int countdown = 60;
	private Handler mHandler = new Handler();
	/**
	 * Set to "1" on the main thread when a code is requested, and back to "0" only by the runnable
	 * the countdown posts at its end.
	 */
	private String sendState = "0";// 0 是 可发 1 是不可发

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgot);

		fanhuijain_layout = (LinearLayout) this
				.findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) this.findViewById(R.id.biaoti_text);
		biaoti_text.setText("忘记密码");

		forgot_huoquyanzhengma = (LinearLayout) this
				.findViewById(R.id.forgot_huoquyanzhengma);
		forgot_huoquyanzhengma.setOnClickListener(this);
		rofrot_dongtaima = (TextView) this.findViewById(R.id.rofrot_dongtaima);

		forgot_shoujihao = (EditText) this.findViewById(R.id.forgot_shoujihao);
		forgot_yanzhengma = (EditText) this.findViewById(R.id.forgot_yanzhengma);
		forgot_mima = (EditText) this.findViewById(R.id.forgot_mima);

		forgot_layout = (LinearLayout) this.findViewById(R.id.forgot_layout);
		forgot_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:
			this.finish();
			break;
		case R.id.forgot_huoquyanzhengma:
			// A second tap during the countdown sends nothing. The countdown starts before the
			// request and nothing resets sendState on a failed reply, so the wait runs either way.
			if (sendState.equals("0")) {
				sendState = "1";
				new Thread(new CountdownRunnable()).start();

				// The phone text is read at tap time into the field duanxin sends; this path has
				// no emptiness check, unlike the reset button.
				forgot_shoujihaos = forgot_shoujihao.getText().toString();
				duanxin();
			}
			break;
		case R.id.forgot_layout:
			forgot_shoujihaos = forgot_shoujihao.getText().toString();
			forgot_yanzhengmas = forgot_yanzhengma.getText().toString();
			forgot_mimas = forgot_mima.getText().toString();
			// Only empty strings are refused; whitespace-only input passes and goes to the server.
			if (forgot_shoujihaos.equals("") || forgot_yanzhengmas.equals("")
					|| forgot_mimas.equals("")) {
				Toast.makeText(this, "请将信息补充完整", Toast.LENGTH_LONG).show();
			} else {
				isopen();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the three values onClick has just stored, so it must run after those fields are read.
	 */
	public void isopen() {
		PushData wangluo = PushData.getInstance();

		RequestParams re1 = new RequestParams();
		re1.addBodyParameter("mobilePhone", forgot_shoujihaos);
		re1.addBodyParameter("password", forgot_mimas);
		re1.addBodyParameter("vericode", forgot_yanzhengmas);

		wangluo.httpClientSendWithToken(re1, Constant.RESETPWD, ForgotActivity.this);
	}

	public void duanxin() {
		PushData wangluo = PushData.getInstance();
		RequestParams re1 = new RequestParams();
		re1.addBodyParameter("mobilePhone", forgot_shoujihaos);

		wangluo.httpClientSendWithToken(re1, Constant.GETVERICODE, ForgotActivity.this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else if (url.equals(Constant.RESETPWD)) {
			Log.e("找回密码", jo.toString());
			String code = jo.getString("code");
			String msg = jo.getString("msg");
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			if (code.equals("1")) {
				ForgotActivity.this.finish();
			}
		} else if (url.equals(Constant.GETVERICODE)) {
			Log.e("找回密码短信", jo.toString());
			// The value is discarded, but reading it still makes a reply without a code key fail
			// with JSONException.
			jo.getString("code");
			String msg = jo.getString("msg");

			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs off the main thread. Each pass lowers countdown and posts a label update, then sleeps
	 * one second, so a full cycle is about 60 passes. The posted runnable reads countdown when it
	 * runs, not when it is posted; after the first pass it is normally 59.
	 */
	class CountdownRunnable implements Runnable {
		public void run() {
			while (countdown > 0) {
				countdown--;
				// 强制将修改UI的代码放在主线程中执行，否则会抛出异常
				mHandler.post(new Runnable() {
					public void run() {
						rofrot_dongtaima
								.setText(new StringBuilder(countdown + "")
										.append("秒后重发").toString());
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Re-enabling sends is posted to the main thread, the same thread onClick reads
			// sendState on.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					sendState = "0";
					rofrot_dongtaima.setText("请重新发送");
				}
			});
			// Reset after the loop so the next tap counts down from 60 again.
			countdown = 60;
		}

	}

}
