/*
 * Shares a storage space with a friend by phone number. The number is typed in or picked from the
 * device contacts. The space id comes from the "spaceId" intent extra, and the user id comes from
 * the "user" preferences. Confirming posts both ids and the number to the ADDFENBOX endpoint. The
 * reply arrives in OnMessageResponse, which shows the server message and closes the screen on
 * success. Page analytics start in onResume and end in onPause.
 */
package com.zenvitia.storageservice.shouye.chuxiang.yunxiangce;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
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

/**
 * 共享界面
 */
@SuppressLint("UseSparseArrays")
public class GongXiangActivity extends BaseActivity implements View.OnClickListener,
		BusinessResponse {
	private LinearLayout fanhuijain_layout;// 返回键
	private TextView biaoti_text;// 标题
	private EditText gongxiang_shoujihao;
	private ImageView yunxiangce_tongxunlu;// 添加通讯录
	private LinearLayout gongxiang_queren;
	private String gongxiang_shoujihaos;
	private SharedPreferences mySharedPreferences;
	private String userId;
	private String spaceId;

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
		spaceId = this.getIntent().getStringExtra("spaceId");
		mySharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		// Falls back to an empty string when no user id has been stored.
		userId = mySharedPreferences.getString("userId", "");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so every resume opens a page session that the next
		// pause closes.
		MobclickAgent.onPageStart("GongXiangActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GongXiangActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.yunxiangce_tongxunlu:// 添加通讯录
			// Opens the system contact picker with request code 0. onActivityResult checks only
			// the result code, not this request code.
			startActivityForResult(
					new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI), 0);
			break;
		case R.id.gongxiang_queren:
			gongxiang_shoujihaos = gongxiang_shoujihao.getText().toString();
			// Only an empty field is rejected. Whitespace or any other text is sent to the server
			// unchanged.
			if (gongxiang_shoujihaos.equals("")) {
				Toast.makeText(GongXiangActivity.this, "请输入好友手机号", Toast.LENGTH_SHORT).show();
			} else {
				isopen();
			}

			break;

		case R.id.fanhuijain_layout:// 返回键
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the share request through PushData with the token attached. The answer arrives
	 * asynchronously in OnMessageResponse, keyed by the ADDFENBOX url.
	 */
	public void isopen() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		params.addBodyParameter("spaceId", spaceId);
		params.addBodyParameter("tel", gongxiang_shoujihaos);
		pushData.httpClientSendWithToken(params, Constant.ADDFENBOX, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null reply is treated as a network failure.
		if (jo == null) {
			Toast.makeText(GongXiangActivity.this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			if (url.equals(Constant.ADDFENBOX)) {
				// The server's message is shown; on success the screen closes.
				Log.e("共享", jo.toString());
				showMessage(jo.getString("msg"));
				// Code "1" means success. Any other code leaves the screen open after its message
				// is shown.
				if (jo.getString("code").equals("1")) {
					finish();
				}
			}
		}
	}

	/**
	 * Handles the picked contact in two steps. First it reads the contact's _ID from the returned
	 * uri. Then it queries the phone table for rows with that contact id.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			// managedQuery leaves this cursor's lifecycle to the activity, so only the phone
			// cursor is closed below.
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID
							+ " = " + contactId, null, null);

			// Each number overwrites the field, so with two numbers the second one stays. If there
			// are no numbers, the field keeps its text.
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
