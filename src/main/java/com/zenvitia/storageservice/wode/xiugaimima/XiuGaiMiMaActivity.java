/*
 * Lets a signed-in user change the password. When the submit view is clicked, the four fields
 * (phone, old password, new password, confirmation) are read and checked locally. Only when all
 * four are filled and the two new entries match does isopen send them, with the stored user id, to
 * the UPDATEPWD endpoint through PushData. The server's reply comes back through
 * OnMessageResponse, which closes the screen on code "1". Umeng page tracking starts in onResume
 * and ends in onPause.
 */
package com.zenvitia.storageservice.wode.xiugaimima;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：密码修改
 */
@SuppressLint("UseSparseArrays")
public class XiuGaiMiMaActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	private LinearLayout fanhuijain_layout;// 返回头标
	private TextView biaoti_text;// 标题
	private EditText mima_shoujihao;// 手机号
	private EditText mima_yuanmima;// 原密码
	private EditText mima_xinmima;// 新密码

	private EditText mima_querenxin;// 确定新密码
	private LinearLayout mima_xiugai;// 密码修改

	private String mima_shoujihaos;// 手机号
	private String mima_yuanmimas;// 原密码
	private String mima_xinmimas;// 新密码

	private String mima_querenxins;// 确定新密码
	private SharedPreferences mySharedPreferences;// 本地存储

	// 用户id
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xiugaimima);
		Umeng("xiugaimima_id");
		// 返回头标
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);

		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("修改密码");

		mima_shoujihao = (EditText) findViewById(R.id.mima_shoujihao);
		// 限制输入
		mima_shoujihao.setInputType(InputType.TYPE_CLASS_PHONE);
		mima_yuanmima = (EditText) findViewById(R.id.mima_yuanmima);
		mima_xinmima = (EditText) findViewById(R.id.mima_xinmima);

		mima_querenxin = (EditText) findViewById(R.id.mima_querenxin);

		mima_xiugai = (LinearLayout) findViewById(R.id.mima_xiugai);
		mima_xiugai.setOnClickListener(this);
		// 存储
		mySharedPreferences = getSharedPreferences("user",
				Activity.MODE_PRIVATE);

		// An empty string is used when no userId was stored, and it is sent to the server as it
		// is.
		userId = mySharedPreferences.getString("userId", "");

	}

	/*
	 * 进入时调用它 友盟统计
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("XiuGaiMiMaActivity");
		MobclickAgent.onResume(this);
	}

	/*
	 * 退出时调用它
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("XiuGaiMiMaActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:// 返回
			finish();
			break;

		case R.id.mima_xiugai:// 密码修改

			/**
			 * 功能：获取 String 获取密码修改页面中的方法， 包括手机号，旧密码，新密码， 并检验以上数据是否为空
			 */
			mima_shoujihaos = mima_shoujihao.getText().toString();
			mima_yuanmimas = mima_yuanmima.getText().toString();
			mima_xinmimas = mima_xinmima.getText().toString();
			mima_querenxins = mima_querenxin.getText().toString();
			// Emptiness is tested first, but inside this branch a mismatch still takes priority. A
			// new password of "" with a confirmation of "abc" shows the mismatch message, while
			// both empty shows the fill-in message.
			if (mima_shoujihaos.equals("") || mima_yuanmimas.equals("")
					|| mima_xinmimas.equals("") || mima_querenxins.equals("")) {

				if (!mima_xinmimas.equals(mima_querenxins)) {
					Toast.makeText(XiuGaiMiMaActivity.this, "确认密码和新密码不相同，请重新输入",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(XiuGaiMiMaActivity.this, "请将信息补充完整",
							Toast.LENGTH_SHORT).show();
				}

			} else if (!mima_xinmimas.equals(mima_querenxins)) {
				Toast.makeText(XiuGaiMiMaActivity.this, "确认密码和新密码不相同，请重新输入",
						Toast.LENGTH_SHORT).show();
			} else {
				// The fields were copied into the string members just above, and isopen reads
				// those copies, so this order must stay.
				isopen();
			}

			break;

		default:
			break;
		}

	}

	
	/** 密码修改获取数据接口*/
	public void isopen() {
		
		// The server checks that the phone number belongs to the user.
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		// The confirmation field is not sent; it only serves the local match check.
		params.addBodyParameter("userlistId", userId );
		params.addBodyParameter("mobilePhone", mima_shoujihaos);
		params.addBodyParameter("oldPwd", mima_yuanmimas);
		params.addBodyParameter("newPwd", mima_xinmimas);
		// UPDATEPWD
		pushData.httpClientSendWithToken(params,Constant.UPDATEPWD, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null object is treated as a network failure, and only a toast is shown.
		if (null == jo) {
			Toast.makeText(XiuGaiMiMaActivity.this, "连接网络失败，请检查网络",
					Toast.LENGTH_SHORT).show();
		} else {
			// 修改密码
			if (url.equals(Constant.UPDATEPWD)) {
				Log.e("修改密码", jo.toString());
				// getString throws JSONException when code is absent, and the method passes it on
				// to its caller. Any other code leaves the screen open with no message.
				if (jo.getString("code").equals("1")) {
					finish();
				}
			}
		}
	}
}
