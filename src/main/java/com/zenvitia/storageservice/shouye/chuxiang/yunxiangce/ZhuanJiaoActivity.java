/*
 * Lets the user hand a space, whose id arrives as the "spaceId" intent extra, over to a friend
 * identified by phone number. The number is typed into the field or filled in from a contact
 * chosen in the system picker, whose result onActivityResult resolves to that contact's phone
 * rows. Pressing confirm reads the field and refuses an empty value with a toast. Otherwise isopen
 * posts the stored user id, the space id and the number through PushData, and the reply comes back
 * to OnMessageResponse on this activity.
 */
package com.zenvitia.storageservice.shouye.chuxiang.yunxiangce;

import android.annotation.SuppressLint;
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

@SuppressLint("UseSparseArrays")
public class ZhuanJiaoActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private LinearLayout fanhuijain_layout, gongxiang_queren;
    private TextView biaoti_text, gongxiang_queren_text;
    private ImageView yunxiangce_tongxunlu;
    private EditText gongxiang_shoujihao;
    /**
     * Snapshot of the phone field taken on confirm; isopen reads this copy rather than the
     * EditText, so it has to be set before isopen runs.
     */
    private String gongxiang_shoujihaos;
    private SharedPreferences mySharedPreferences;
    /**
     * Read once in onCreate from the launching intent; stays null if that intent carries no
     * "spaceId" extra.
     */
    private String spaceId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gongxiang);
        Umeng("xiugaimima_id");
        fanhuijain_layout = (LinearLayout) this.findViewById(R.id.fanhuijain_layout);
        fanhuijain_layout.setOnClickListener(this);
        biaoti_text = (TextView) this.findViewById(R.id.biaoti_text);
        biaoti_text.setText("转交");
        gongxiang_shoujihao = (EditText) this.findViewById(R.id.gongxiang_shoujihao);
        yunxiangce_tongxunlu = (ImageView) this.findViewById(R.id.yunxiangce_tongxunlu);
        yunxiangce_tongxunlu.setOnClickListener(this);
        gongxiang_queren = (LinearLayout) this.findViewById(R.id.gongxiang_queren);
        gongxiang_queren.setOnClickListener(this);
        gongxiang_queren_text = (TextView) this.findViewById(R.id.gongxiang_queren_text);
        gongxiang_queren_text.setText("确认转交");
        // The "user" preferences file supplies the "userId" sent with the request; isopen falls
        // back to an empty string when it is absent.
        mySharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        spaceId = getIntent().getStringExtra("spaceId");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ZhuanJiaoActivity"); // 保证 onPageEnd 在onPause
        // 之前调用,因为 onPause
        // 中会保存信息
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ZhuanJiaoActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yunxiangce_tongxunlu:
                // Opens the system contact picker with request code 0; the chosen contact's URI
                // comes back in onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
                break;
            case R.id.gongxiang_queren:
                gongxiang_shoujihaos = gongxiang_shoujihao.getText().toString();
                // Only an exactly empty string is refused; a value made of spaces is passed on to
                // the server unchanged.
                if (gongxiang_shoujihaos.equals("")) {
                    Toast.makeText(this, "请输入好友手机号", Toast.LENGTH_SHORT).show();
                } else {
                    isopen();
                }
                break;
            case R.id.fanhuijain_layout:
                finish();
                break;
        }
    }

    /**
     * Posts the transfer request to the ADDMOVEBOXORDER URL through the PushData singleton; the
     * reply arrives later in OnMessageResponse, matched by that same URL.
     */
    public void isopen() {
        PushData pushData = PushData.getInstance();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));// 用户id
        params.addBodyParameter("spaceId", spaceId);
        params.addBodyParameter("tel", gongxiang_shoujihaos);// 接收转交的好友手机号
        pushData.httpClientSendWithToken(params, Constant.ADDMOVEBOXORDER, this);
    }

    /**
     * 网络请求信息返回
     */
    public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
        // A null reply gets a network-failure toast and returns, leaving the screen open so the
        // user can press confirm again.
        if (jo == null) {
            Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // The server's message is shown; on success the screen closes.
        if (url.equals(Constant.ADDMOVEBOXORDER)) {
            Log.e("申请云相册转移给朋友", jo.toString());
            showMessage(jo.getString("msg"));
            // Any code other than "1" keeps the screen open after the message; a reply without
            // "msg" or "code" throws JSONException out of this method.
            if (jo.getString("code").equals("1")) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK return is handled without checking requestCode; a cancelled pick leaves
        // the field as it was.
        if (resultCode == RESULT_OK) {
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            // The picked contact URI names one contact, so only the first row is read to get its
            // _ID for the phone query.
            cursor.moveToFirst();
            // 条件为联系人ID
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // 获得DATA表中的电话号码，条件为联系人ID,因为手机号码可能会有多个
            Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    contactId == null ? null : new String[]{contactId}, null);
            // Each phone row overwrites the field, so for a contact with numbers A then B the
            // field ends up holding B; a contact with no numbers leaves the field unchanged.
            while (phone.moveToNext()) {
                String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                gongxiang_shoujihao.setText(usernumber);
            }
            phone.close();

        }

    }

}
