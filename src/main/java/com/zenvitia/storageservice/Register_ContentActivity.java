/*
 * Runs the second step of sign-up, where the user types a password twice and submits it. The phone
 * number and verification code arrive as extras from the launching intent. A tap on the confirm
 * layout reads both fields, and if they hold the same non-empty text, zhuce posts phone, password
 * and code through PushData to Constant.REGIST, with this activity as the callback.
 * OnMessageResponse shows the server's msg and moves to LoginActivity only when code is "1". Both
 * the back layout and the hardware back key reopen RegisterActivity and finish this screen.
 */
package com.zenvitia.storageservice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

public class Register_ContentActivity extends Activity implements View.OnClickListener,
BusinessResponse {

	private LinearLayout fanhuijain_layout ;
	private TextView biaoti_text;
	private EditText shurumima;
	private EditText zaicishuru;
	/**
	 * Holds the password typed in the first field; it is filled in onClick before zhuce reads it,
	 * so zhuce must not run before a confirm tap.
	 */
	private String shurumimas;
	private String zaicishurus;
	private LinearLayout register_content_layout;
	private String register_shoujihaos;
	private String register_yanzhengmas;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
       
       
		// requestWindowFeature must run before setContentView, because Android refuses window
		// features once content has been set.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_content);
		
		
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("注册");
		
		shurumima = (EditText) findViewById(R.id.register_content_shoujihao);
		zaicishuru = (EditText) findViewById(R.id.register_content_yanzhengma);
		
		register_content_layout = (LinearLayout) findViewById(R.id.register_content_layout);
		register_content_layout.setOnClickListener(this);
		
		Intent intent = getIntent();
		// getStringExtra returns null when an extra is absent, and a null here is sent to the
		// server as is.
		register_shoujihaos = intent.getStringExtra("register_shoujihaos");
		register_yanzhengmas = intent.getStringExtra("register_yanzhengmas");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:
			Intent intent  =new  Intent(Register_ContentActivity.this,RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.register_content_layout:
			// The text is copied into fields rather than locals because zhuce sends shurumimas.
			shurumimas = shurumima.getText().toString();
			zaicishurus = zaicishuru.getText().toString();
			// An empty password is refused here; otherwise the two fields must match exactly.
			if(shurumimas.equals("")){
				Toast.makeText(Register_ContentActivity.this, "请将信息补充完整", Toast.LENGTH_SHORT).show();
			}else if(shurumimas.equals(zaicishurus)){
				zhuce();
				
			}else {
				Toast.makeText(Register_ContentActivity.this, "两次输入密码不相同，倾重新输入", Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
		
	}
	/**
	 * 发送注册请求，发送手机号/注册密码/验证码
	 */
	public void zhuce() {
		PushData push = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobilePhone", register_shoujihaos);
		params.addBodyParameter("password", shurumimas);
		params.addBodyParameter("vericode", register_yanzhengmas);
		// The reply comes back through OnMessageResponse together with the url it was sent to,
		// which is how the callback tells requests apart.
		push.httpClientSendWithToken(params, Constant.REGIST, this);
		
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {

		// A null reply is treated as a network failure, and the user stays on this screen.
		if (jo == null) {
			Toast.makeText(Register_ContentActivity.this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();

		} else if (url.equals(Constant.REGIST)) {
			Log.e("注册", jo.toString());
			// getString throws JSONException if the key is missing, and that exception leaves this
			// method.
			String code = jo.getString("code");
			String msg = jo.getString("msg");
			Toast.makeText(Register_ContentActivity.this, msg, Toast.LENGTH_SHORT).show();
			// Any code other than "1" only shows msg and leaves the form open for another try.
			if (code.equals("1")) {
				Intent intent = new Intent(Register_ContentActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so the default finish is skipped and
		// RegisterActivity is started explicitly instead.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			Intent intent = new Intent(Register_ContentActivity.this, RegisterActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
