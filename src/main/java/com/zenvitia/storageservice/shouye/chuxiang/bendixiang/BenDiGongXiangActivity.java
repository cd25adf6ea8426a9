/*
 * Lets the user share one box with another person by phone number. onCreate reads the box id from
 * the launching intent's "spaceId" extra and the stored userId from the "user" preferences. The
 * number is typed in or filled from the system contact picker, which returns through
 * onActivityResult. Confirm checks for a non-empty number and calls isopen, which posts
 * userlistId, boxId and tel to Constant.ADDFENTBOXS. The reply arrives in OnMessageResponse, which
 * shows the server's message and closes the screen only when the code is "1".
 */
package com.zenvitia.storageservice.shouye.chuxiang.bendixiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

/***
 * 
 * 本地箱共享
 *
 */
@SuppressLint("UseSparseArrays")
public class BenDiGongXiangActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	// 返回上一级
	private LinearLayout fanhuijain_layout;
	// title标题
	private TextView biaoti_text;
	// 输入手机号
	private EditText gongxiang_shoujihao;
	/**
	 * Snapshot of the input taken when confirm is tapped; isopen sends this field, so it must be
	 * set before isopen runs.
	 */
	private String gongxiang_shoujihaos;
	// 通讯录图片
	private ImageView yunxiangce_tongxunlu;
	// 确认
	private LinearLayout gongxiang_queren;
	/**
	 * Null when the caller put no "spaceId" extra; the list fragment passes null when no row is
	 * checked.
	 */
	private String spaceId;
	/**
	 * Empty string when no userId has been stored.
	 */
	private String userId;
	private SharedPreferences mySharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gongxiang);
		Umeng("gonggxiang_id");

		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("共享");
		gongxiang_shoujihao = (EditText) findViewById(R.id.gongxiang_shoujihao);
		yunxiangce_tongxunlu = (ImageView) findViewById(R.id.yunxiangce_tongxunlu);
		yunxiangce_tongxunlu.setOnClickListener(this);
		gongxiang_queren = (LinearLayout) findViewById(R.id.gongxiang_queren);
		gongxiang_queren.setOnClickListener(this);
		spaceId = getIntent().getStringExtra("spaceId");
		mySharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		userId = mySharedPreferences.getString("userId", "");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BenDiGongXiangActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BenDiGongXiangActivity"); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 通讯录
		case R.id.yunxiangce_tongxunlu:
			// Request code 0 is never checked; onActivityResult acts on any OK result.
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 0);
			break;
		// 确认
		case R.id.gongxiang_queren:
			gongxiang_shoujihaos = gongxiang_shoujihao.getText().toString();
			// Only an exactly empty string is rejected, so a number of spaces still gets sent.
			if (gongxiang_shoujihaos.equals("")) {
				Toast.makeText(BenDiGongXiangActivity.this, "请输入好友手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			isopen();
			break;
		// 返回上一级
		case R.id.fanhuijain_layout:
			finish();
			break;
		default:
			break;
		}

	}

	// 提交共享请求
	public void isopen() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		params.addBodyParameter("boxId", spaceId);
		params.addBodyParameter("tel", gongxiang_shoujihaos);
		// The reply comes back through OnMessageResponse, matched by this same url constant.
		pushData.httpClientSendWithToken(params, Constant.ADDFENTBOXS,
				BenDiGongXiangActivity.this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null object stands for a failed request, so nothing is parsed.
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		// The server's message is shown; on success the screen closes.
		if (url.equals(Constant.ADDFENTBOXS)) {
			Log.e("共享", jo.toString());
			showMessage(jo.getString("msg"));
			// The code is compared as a string; on any other value the screen stays open so the
			// number can be changed.
			if (jo.getString("code").equals("1")) {
				finish();
			}
		}
	}

	// 查询手机通讯录
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			// The cursor from managedQuery is tied to the activity's lifecycle, so it is not
			// closed here.
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			// Looks up the picked contact's phone rows by its _ID.
			Cursor phone = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);

			// Each number overwrites the field, so the last row wins; with no phone rows the field
			// keeps its old text.
			while (phone.moveToNext()) {
				String usernumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				gongxiang_shoujihao.setText(usernumber);
			}
			phone.close();
		}
	}
}
