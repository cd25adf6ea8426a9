/*
 * Shares a box with another user identified by phone number. The number is typed in, or filled
 * from a contact picked in the system contacts app. Pressing confirm posts the user id from the
 * "user" preferences, the box id from the "spaceId" extra and the phone number to the add-share
 * endpoint. Only a refusal produces visible feedback.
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

@SuppressLint("UseSparseArrays")
public class CangKuGongXiangActivity extends Activity implements  View.OnClickListener,BusinessResponse {
	private LinearLayout fanhuijain_layout,gongxiang_queren;
	private TextView biaoti_text;
	private EditText gongxiang_shoujihao;
	private ImageView yunxiangce_tongxunlu;
	/**
	 * gongxiang_shoujihaos is captured at confirm time and read by isopen(); spaceId comes from
	 * the launching intent and is sent as "boxId".
	 */
	private String gongxiang_shoujihaos,spaceId,userId;
	private SharedPreferences mySharedPreferences;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//固定竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gongxiang);
		fanhuijain_layout=(LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text=(TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("共享");
		gongxiang_shoujihao=(EditText) findViewById(R.id.gongxiang_shoujihao);
		yunxiangce_tongxunlu=(ImageView) findViewById(R.id.yunxiangce_tongxunlu);
		yunxiangce_tongxunlu.setOnClickListener(this);
		gongxiang_queren=(LinearLayout) findViewById(R.id.gongxiang_queren);
		gongxiang_queren.setOnClickListener(this);
		Intent intent=getIntent();
		spaceId=intent.getStringExtra("spaceId");
		//获取sharedPreferences存储数据
		mySharedPreferences=getSharedPreferences("user", Activity.MODE_PRIVATE);
		// An absent stored id becomes "", which is then sent as "userlistId".
		userId=mySharedPreferences.getString("userId", "");
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.yunxiangce_tongxunlu:// 通讯录
		 // Opens the contact picker with request code 0; onActivityResult handles the pick without
		 // checking the request code.
		 intent = new Intent(Intent.ACTION_PICK,
		 ContactsContract.Contacts.CONTENT_URI);
		 startActivityForResult(intent, 0);
			break;
		case R.id.gongxiang_queren:// 共享确认
			// The field must be copied before isopen(), because isopen() reads the field, not the
			// EditText. Only an exactly empty string is rejected, so spaces alone pass.
			gongxiang_shoujihaos = gongxiang_shoujihao.getText().toString();
			if (gongxiang_shoujihaos.equals("")) {
				Toast.makeText(CangKuGongXiangActivity.this,
						"请输入好友手机号",
						Toast.LENGTH_SHORT).show();
			}else{
				 isopen();
			}
			break;
		case R.id.fanhuijain_layout:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Posts the user id, box id and phone number with the token to Constant.ADDFENTBOXS; the reply
	 * comes back to OnMessageResponse.
	 */
	public void isopen(){
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);//用户id
		params.addBodyParameter("boxId", spaceId);//箱子id
		params.addBodyParameter("tel", gongxiang_shoujihaos);//好友手机号
		pushData.httpClientSendWithToken(params, Constant.ADDFENTBOXS, this);
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		//共享
		if(jo==null){
			Toast.makeText(CangKuGongXiangActivity.this,"连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		}else{
			// A refusal shows the server's message. The screen stays open and the field is not
			// cleared on either outcome.
			if(url.equals(Constant.ADDFENTBOXS)){
				Log.e("共享", jo.toString());
				if(!jo.getString("code").equals("1")){
					Toast.makeText(CangKuGongXiangActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * 选择手机联系人返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick does not return RESULT_OK, so the field keeps its current text.
		if (resultCode == RESULT_OK) {
			ContentResolver contentResolver = getContentResolver();
			// 获取手机联系人的Uri
			Uri contactData = data.getData();
			// The picked contact's URI yields one row; its _ID is used to look up that contact's
			// phone numbers.
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			// 获取用户的ID
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);
			// Every number overwrites the field, so a contact with several numbers leaves the last
			// one. A contact with none leaves the field untouched.
			while (phone.moveToNext()) {
				String usernumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				gongxiang_shoujihao.setText(usernumber);
			}
			// This cursor comes from ContentResolver.query rather than managedQuery, so it must be
			// closed here.
			phone.close();
		}
	}
}
