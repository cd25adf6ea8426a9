/*
 * Hands a storage box over to another user, identified by phone number. The number is typed in, or
 * chosen from contacts: the contacts icon starts ACTION_PICK with request code 0, and
 * onActivityResult reads that contact's phone rows into the field. Confirm sends the userId from
 * the "user" preferences, the spaceId from the Intent as boxId, and the phone number as tel to
 * ADDMOVETBOXORDER. A reply with a code other than "1" shows the server's msg; success shows
 * nothing.
 */
package com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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

/***
 * 仓库箱转交界面
 * 
 */
@SuppressLint("UseSparseArrays")
public class CangKuZhuanJiaoActivity extends Activity implements
		View.OnClickListener, BusinessResponse {
	private LinearLayout fanhuijain_layout, gongxiang_queren;
	private TextView biaoti_text, gongxiang_queren_text;
	private ImageView yunxiangce_tongxunlu;

	private EditText gongxiang_shoujihao;
	/**
	 * spaceId is read from the Intent extra "spaceId" but sent as "boxId"; userId falls back to
	 * the empty string when none is stored.
	 */
	private String gongxiang_shoujihaos, spaceId, userId;
	private SharedPreferences mySharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gongxiang);
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("转交");
		gongxiang_shoujihao = (EditText) findViewById(R.id.gongxiang_shoujihao);
		yunxiangce_tongxunlu = (ImageView) findViewById(R.id.yunxiangce_tongxunlu);
		yunxiangce_tongxunlu.setOnClickListener(this);
		gongxiang_queren = (LinearLayout) findViewById(R.id.gongxiang_queren);
		gongxiang_queren.setOnClickListener(this);
		gongxiang_queren_text = (TextView) findViewById(R.id.gongxiang_queren_text);
		gongxiang_queren_text.setText("确认转交");
		spaceId = getIntent().getStringExtra("spaceId");
		Log.e("spaceId", "" + spaceId);
		mySharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		userId = mySharedPreferences.getString("userId", "");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:
			this.finish();
			break;
		case R.id.yunxiangce_tongxunlu:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 0);
			break;
		case R.id.gongxiang_queren:
			gongxiang_shoujihaos = gongxiang_shoujihao.getText().toString();
			// Only an exactly empty field is refused here, with a toast and no request.
			if (gongxiang_shoujihaos.equals("")) {
				Toast.makeText(this, "请输入好友手机号", Toast.LENGTH_SHORT).show();
			} else {
				isopen();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends userlistId, boxId and tel together; the outcome arrives in OnMessageResponse under
	 * ADDMOVETBOXORDER.
	 */
	public void isopen() {// 去请求网络
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		params.addBodyParameter("boxId", spaceId);
		params.addBodyParameter("tel", gongxiang_shoujihaos);
		pushData.httpClientSendWithToken(params, Constant.ADDMOVETBOXORDER,
				this); // 加入队列，并等待返回消息
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo)
			throws JSONException {
		if (jo == null) { // 访问网络失败
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else if (url.equals(Constant.ADDMOVETBOXORDER)) {// 申请云相册转移给朋友
			Log.e("申请云相册转移给朋友", jo.toString());
			// Only a failure code gives feedback, showing the msg text from the server.
			if (!jo.getString("code").equals("1")) {
				Toast.makeText(this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns another result code, so the field keeps its current text.
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			// The picked contact URI yields a single row, whose _ID selects that contact's phone
			// rows below.
			cursor.moveToFirst();
			// 获得联系人的ID号
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			// 获得联系人电话的cursor
			Cursor phone = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
							+ contactId, null, null);
			// 依次填入号码，最后一个保留
			while (phone.moveToNext()) {
				String usernumber = phone.getString(phone
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				gongxiang_shoujihao.setText(usernumber);
			}
			// The phone cursor comes from query and is closed here; the cursor from managedQuery
			// is managed by the activity.
			phone.close();
		}
	}
}
