/*
 * Signs a user in with phone and password and, on success, stores the returned userId and sends
 * the user back to MainActivity's tabs by broadcast. The login button posts mobilePhone and
 * password to Constant.LOGIN through the PushData singleton, passing this activity as the
 * BusinessResponse. OnMessageResponse reads code, msg and data.userId from the reply. The back
 * arrow and the hardware back key both close the screen and broadcast the com.zhongtoulvyou action
 * with index 0, while a successful login broadcasts index 2. MainActivity's receiver turns that
 * index into a tab switch.
 */
package com.zenvitia.storageservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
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

@SuppressLint("UseSparseArrays")
public class LoginActivity extends Activity implements OnClickListener,
		BusinessResponse {
	private LinearLayout fanhuijain_layout;
	private TextView biaoti_text;
	private EditText login_shoujihao;
	private String login_shoujihaos;
	private EditText login_mima;
	private String login_mimas;
	private LinearLayout login_layout;
	private TextView tv_register;
	private TextView tv_forget_paw;

	/**
	 * Assigned only after a successful login, pointing at the "user" preferences file.
	 */
	private SharedPreferences mySharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		fanhuijain_layout = (LinearLayout) this
				.findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) this.findViewById(R.id.biaoti_text);
		biaoti_text.setText("登录");

		login_shoujihao = (EditText) this.findViewById(R.id.login_shoujihao);
		// The phone input type only changes the keyboard; the text itself is never checked for
		// format.
		login_shoujihao.setInputType(InputType.TYPE_CLASS_PHONE);
		login_mima = (EditText) this.findViewById(R.id.login_mima);

		login_layout = (LinearLayout) this.findViewById(R.id.login_layout);
		login_layout.setOnClickListener(this);

		tv_register = (TextView) this.findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);

		tv_forget_paw = (TextView) this.findViewById(R.id.tv_forget_paw);
		tv_forget_paw.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Register and forgot-password screens open on top without finishing this one, so backing
		// out of them returns here.
		case R.id.tv_register:
			// 注册
			intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_forget_paw:
			// 忘记密码
			intent = new Intent(LoginActivity.this, ForgotActivity.class);
			startActivity(intent);
			break;
		case R.id.login_layout:
			login_shoujihaos = login_shoujihao.getText().toString();
			login_mimas = login_mima.getText().toString();

			// Only empty strings are refused; the length and format of the phone number are left
			// to the server.
			if (login_shoujihaos.equals("") || login_mimas.equals("")) {
				Toast.makeText(this, "请将信息补充完整", Toast.LENGTH_SHORT).show();
			} else {
				isopen();
			}
			break;
		case R.id.fanhuijain_layout:
			huiyuanzhongxinx();
			break;
		default:
			break;
		}
	}

	public void isopen() {
		PushData wangluo = PushData.getInstance();
		RequestParams re1 = new RequestParams();
		re1.addBodyParameter("mobilePhone", login_shoujihaos);
		re1.addBodyParameter("password", login_mimas);
		wangluo.httpClientSendWithToken(re1, Constant.LOGIN, LoginActivity.this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo)
			throws JSONException {
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else if (url.equals(Constant.LOGIN)) {
			Log.e("登录", jo.toString());
			String code = jo.getString("code");
			String msg = jo.getString("msg");
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			// getJSONObject and getString throw JSONException if data or userId is missing, so in
			// that case nothing is stored and the screen stays open.
			if (code.equals("1")) {
				String userId = jo.getJSONObject("data").getString("userId");
				mySharedPreferences = getSharedPreferences("user",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();// 获取编辑器
				editor.putString("userId", userId);
				// commit writes synchronously, so userId is saved before the broadcast makes
				// MainActivity build a fresh tab fragment.
				editor.commit();
				huiyuanzhongxin();
				this.finish();
			}
		}
	}

	/**
	 * Closes this screen and broadcasts index 2, which MainActivity's receiver passes to
	 * setTabSelection.
	 */
	public void huiyuanzhongxin() {
		this.finish();
		Intent intent = new Intent();
		intent.setAction("com.zhongtoulvyou");
		intent.putExtra("index", 2);
		this.sendBroadcast(intent);
	}

	/**
	 * Same as huiyuanzhongxin but with index 0, the first tab.
	 */
	public void huiyuanzhongxinx() {
		this.finish();
		Intent intent = new Intent();
		intent.setAction("com.zhongtoulvyou");
		intent.putExtra("index", 0);
		this.sendBroadcast(intent);
	}

	/**
	 * Returning true consumes the back key, so the default finish does not run; huiyuanzhongxinx
	 * finishes instead and also switches MainActivity to index 0.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			huiyuanzhongxinx();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
