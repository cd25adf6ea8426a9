/*
 * Lets the user change the nickname. Tapping the save view reads the text box and posts it, with
 * the stored user id and an empty sex value, to UPDATEUSER through PushData. When the server
 * answers with code "1", OnMessageResponse writes the new name into the "user" preferences under
 * userName, sends a broadcast with the action held in flag and closes the screen. Umeng analytics
 * is set up in onCreate, and page timing runs between onResume and onPause.
 */
package com.zenvitia.storageservice.wode.xiugainicheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 功能 ： 修改昵称页面
 * 
 * */
@SuppressLint("UseSparseArrays")
public class XiuGaiNiChengActivity extends Activity implements View.OnClickListener,
		BusinessResponse {

	private LinearLayout fanhuijain_layout;// 返回头标
	private TextView biaoti_text;// 标题
	private EditText nicheng_edit;// 输入框
	private LinearLayout nicheng_baocun;// 保存按钮

	private Context mContext;// 上下文对象

	private String nicheng_edits;// 昵称
	private String userId;// 用户ID
	private SharedPreferences mySharedPreferences;

	/**
	 * Action of the broadcast sent after a successful change; any receiver that must refresh has
	 * to filter on this exact string.
	 */
	private String flag = "cn.tianqiziben.p2p.dibu_PersonalCenter";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xiugainicheng);

		mContext = this;
		// 使用默认的统计类型 场景类型设置
		MobclickAgent.setDebugMode(true);
		// Automatic activity-duration tracking is switched off, so the manual onPageStart and
		// onPageEnd calls below do the page timing.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(mContext,
				MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.onEvent(mContext, "nicheng_id");
		// 返回头标

		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);

		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("修改昵称");

		nicheng_edit = (EditText) findViewById(R.id.nicheng_edit);
		nicheng_baocun = (LinearLayout) findViewById(R.id.nicheng_baocun);
		nicheng_baocun.setOnClickListener(this);

		mySharedPreferences = getSharedPreferences("user",
				Activity.MODE_PRIVATE);

		// Falls back to an empty string when no user id is stored.
		userId = mySharedPreferences.getString("userId", "");

	}

	/*
	 * 进入时调用它 友盟统计
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("XiuGaiNiChengActivity");
		MobclickAgent.onResume(mContext);
	}

	/*
	 * 退出时调用它
	 */
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("XiuGaiNiChengActivity");
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:// 返回上一个页面

			finish();
			break;

		case R.id.nicheng_baocun:// 保存昵称

			isopen();
			break;

		default:
			break;
		}

	}

	/** 修改昵称请求接口 */

	public void isopen() {
		// The text is kept in a field because OnMessageResponse saves this same value later. A
		// second tap before the reply arrives overwrites it.
		nicheng_edits = nicheng_edit.getText().toString();

		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		params.addBodyParameter("nickname", nicheng_edits);
		// sex is sent empty, so the server keeps the stored sex.
		params.addBodyParameter("sex", "");

		pushData.httpClientSendWithToken(params, Constant.UPDATEUSER, this);

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		if (null == jo) {
			Toast.makeText(XiuGaiNiChengActivity.this, "连接网络失败，请检查网络",
					Toast.LENGTH_SHORT).show();
		} else {
			// 修改昵称
			if (url.equals(Constant.UPDATEUSER)) {
				Log.e("修改昵称", jo.toString());
				// A missing code throws JSONException to the caller; any code other than "1"
				// leaves the screen open with no message.
				if (jo.getString("code").equals("1")) {

					// 保存新昵称并通知个人中心刷新

					mySharedPreferences = getSharedPreferences("user",
							Activity.MODE_PRIVATE);

					SharedPreferences.Editor editor = mySharedPreferences
							.edit();

					editor.putString("userName", nicheng_edits);

					// commit writes synchronously, so the stored name is in place before the
					// broadcast goes out.
					editor.commit();

					Intent intent = new Intent();

					intent.setAction(flag);

					sendBroadcast(intent);

					finish();
				}
			}
		}
	}
}
