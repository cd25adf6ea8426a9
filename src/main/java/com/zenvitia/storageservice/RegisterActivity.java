/*
 * Runs the first step of registration: it requests an SMS code for the entered phone and, once a
 * code is typed, passes phone and code on to Register_ContentActivity and closes. The code button
 * posts mobilePhone to Constant.GETVERICODE through the PushData singleton. The same tap starts a
 * 60-second countdown thread that shares countdown and sendState with onClick. OnMessageResponse
 * only shows the server's msg; the next screen receives the typed code as the register_yanzhengmas
 * extra.
 */
package com.zenvitia.storageservice;

import android.app.Activity;
import android.content.Intent;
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

public class RegisterActivity extends Activity implements OnClickListener,
		BusinessResponse {
	private LinearLayout fanhuijain_layout;
	private TextView biaoti_text;

	private LinearLayout register_huoquyanzhengma;
	private EditText register_shoujihao;
	private String register_shoujihaos;
	private EditText register_yanzhengma;
	private String register_yanzhengmas;

	private LinearLayout register_layout;

	private TextView register_dongtaima;

	/**
	 * Seconds left in the resend wait; the countdown thread lowers it and resets it to 60 when it
	 * finishes.
	 */
	int countdown = 60;
	private Handler mHandler = new Handler();
	private String sendState = "0";// 0 是 可发 1 是不可发

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);

		fanhuijain_layout = (LinearLayout) this
				.findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) this.findViewById(R.id.biaoti_text);
		biaoti_text.setText("验证手机号");

		register_huoquyanzhengma = (LinearLayout) this
				.findViewById(R.id.register_huoquyanzhengma);
		register_huoquyanzhengma.setOnClickListener(this);
		register_dongtaima = (TextView) this.findViewById(R.id.register_dongtaima);

		register_shoujihao = (EditText) this
				.findViewById(R.id.register_shoujihao);
		register_yanzhengma = (EditText) this
				.findViewById(R.id.register_yanzhengma);

		register_layout = (LinearLayout) this.findViewById(R.id.register_layout);
		register_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.fanhuijain_layout:
			this.finish();
			break;
		case R.id.register_huoquyanzhengma:
			// While sendState is "1" a tap does nothing. It returns to "0" only at the end of the
			// countdown, whatever the request's outcome.
			if(sendState.equals("0"))
			{
				sendState = "1";
				new Thread(new CountdownRunnable()).start();

				// The phone is read here for the code request and again at submit, so if it is
				// edited between the two, the edited number is the one forwarded.
				register_shoujihaos = register_shoujihao.getText().toString();
				duanxin();
			}
			
			break;
		case R.id.register_layout:
			register_shoujihaos = register_shoujihao.getText().toString();
			register_yanzhengmas = register_yanzhengma.getText().toString();
			// The server checks the code when Register_ContentActivity registers with it.
			if (!register_yanzhengmas.equals("")) {
				intent = new Intent(RegisterActivity.this,
						Register_ContentActivity.class);
				intent.putExtra("register_shoujihaos", register_shoujihaos);
				intent.putExtra("register_yanzhengmas", register_yanzhengmas);
				startActivity(intent);
				// Finishing here means back from the next screen skips this one.
				this.finish();
			} else {
				Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	public void duanxin() {
		PushData wangluo = PushData.getInstance();
		RequestParams re1 = new RequestParams();
		re1.addBodyParameter("mobilePhone", register_shoujihaos);

		wangluo.httpClientSendWithToken(re1, Constant.GETVERICODE,
				RegisterActivity.this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo)
			throws JSONException {
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else if (url.equals(Constant.GETVERICODE)) {
			// the code sent by SMS is not in the response: the server checks it at registration
			Log.e("注册短信验证码", jo.optString("code") + " " + jo.optString("msg"));
			// getString throws JSONException unless both keys are present; the toast is shown for
			// any code value.
			String code = jo.getString("code");
			String msg = jo.getString("msg");
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Works like the forgot-password countdown: one pass per second for 60 passes. Each posted
	 * label update also sets sendState to "1" again, so taps stay blocked until the final post
	 * sets "0".
	 */
	class CountdownRunnable implements Runnable {
		public void run() {
			while (countdown > 0) {
				countdown--;
				// 强制将修改UI的代码放在主线程中执行，否则会抛出异常
				mHandler.post(new Runnable() {
					public void run() {
						register_dongtaima
								.setText(new StringBuilder(countdown + "")
										.append("秒后重发").toString());
						sendState = "1";
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					sendState = "0";
					register_dongtaima.setText("请重新发送");
				}
			});
			// Reset after the loop so the next request counts down from 60 again. This runs on the
			// worker thread and may happen before the final posted runnable has run.
			countdown = 60;
		}

	}
}
