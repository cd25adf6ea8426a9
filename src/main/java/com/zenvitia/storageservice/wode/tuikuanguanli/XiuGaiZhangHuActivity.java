/*
 * Edit form for one refund account with two modes, chosen by the "ss" extra: "0" adds a new
 * account and hides delete, and "1" prefills the three fields from the extras and shows delete. On
 * save, the code checks that no field is empty, then isopen posts to Constant.ADDBACKCOUNT or
 * bianjia posts to Constant.EDITBACKCOUNT. shanchu posts only backcountId to
 * Constant.DELBACKCOUNT. OnMessageResponse tells the three replies apart by url, and on code "1"
 * it broadcasts the action in flag so TuiKuanGuanLiActivity reloads its list, then closes.
 */
package com.zenvitia.storageservice.wode.tuikuanguanli;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改账户界面
 */
@SuppressLint("UseSparseArrays")
public class XiuGaiZhangHuActivity extends Activity implements View.OnClickListener, BusinessResponse {

	/** 返回箭头布局 **/
	private LinearLayout fanhuijain_layout;
	/** 标题内容 **/
	private TextView biaoti_text;

	/** 账户名称 **/
	private EditText zhanghu_mingcheng;
	/**
	 * Holds the field text as it was when save was pressed; isopen and bianjia send these copies,
	 * not the live EditText contents.
	 */
	private String zhanghu_mingchengs;
	/** 开户行 **/
	private EditText zhanghu_kaihuhang;
	private String zhanghu_kaihuhangs;
	/** 账户 **/
	private EditText zhanghu_zhanghu;
	private String zhanghu_zhanghus;

	/** 保存 **/
	private LinearLayout zhanghu_baocun;
	/** 删除 **/
	private LinearLayout zhanghu_shanchu;

	private SharedPreferences mySharedPreferences;
	private String userId;
	/**
	 * Mode passed by the caller, "0" for add and "1" for edit; any other value skips both the
	 * prefill and both save requests.
	 */
	private String ss;
	/**
	 * Account id from the caller, empty in add mode; only bianjia and shanchu send it.
	 */
	private String backcountId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.xiugaizhanghu);

		// 返回箭头布局
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("修改账户");

		zhanghu_mingcheng = (EditText) findViewById(R.id.zhanghu_mingcheng);
		zhanghu_kaihuhang = (EditText) findViewById(R.id.zhanghu_kaihuhang);
		zhanghu_zhanghu = (EditText) findViewById(R.id.zhanghu_zhanghu);
		zhanghu_shanchu = (LinearLayout) findViewById(R.id.zhanghu_shanchu);
		zhanghu_shanchu.setOnClickListener(this);
		zhanghu_baocun = (LinearLayout) findViewById(R.id.zhanghu_baocun);
		zhanghu_baocun.setOnClickListener(this);

		Intent intent = getIntent();
		backcountId = intent.getStringExtra("backcountId");// 回款账户id
		ss = intent.getStringExtra("ss");
		if (ss.equals("0")) {
			// INVISIBLE hides the delete button but keeps its space in the layout.
			zhanghu_shanchu.setVisibility(View.INVISIBLE);
		} else if (ss.equals("1")) {
			String bankname = intent.getStringExtra("bankname");// 回款银行名称
			String countname = intent.getStringExtra("countname");// 回款开户行
			String countno = intent.getStringExtra("countno");// 回款账户
			zhanghu_shanchu.setVisibility(View.VISIBLE);
			zhanghu_mingcheng.setText(bankname);
			zhanghu_kaihuhang.setText(countname);
			zhanghu_zhanghu.setText(countno);
		}

		// 用户id
		mySharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		// Only the add request sends this id.
		userId = mySharedPreferences.getString("userId", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:// 返回箭头
			finish();
			break;
		case R.id.zhanghu_shanchu:// 删除
			// Delete sends its request without reading the fields and without asking for
			// confirmation.
			shanchu();
			break;
		case R.id.zhanghu_baocun:// 保存
			zhanghu_mingchengs = zhanghu_mingcheng.getText().toString();
			zhanghu_kaihuhangs = zhanghu_kaihuhang.getText().toString();
			zhanghu_zhanghus = zhanghu_zhanghu.getText().toString();

			// The check compares against exact empty strings, so text made only of spaces passes.
			// For example, "abc", "", "123" shows the toast and sends nothing.
			if (zhanghu_mingchengs.equals("") || zhanghu_kaihuhangs.equals("") || zhanghu_zhanghus.equals("")) {
				Toast.makeText(this, "请将信息补充完整", Toast.LENGTH_SHORT).show();
			} else {
				if (ss.equals("0")) {
					isopen();
				} else if (ss.equals("1")) {
					bianjia();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 编辑账户
	 */
	public void bianjia() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		// Edit identifies the account only by backcountId; no user id is sent.
		params.addBodyParameter("backcountId", backcountId);
		params.addBodyParameter("bankname", zhanghu_mingchengs);
		params.addBodyParameter("countname", zhanghu_kaihuhangs);
		params.addBodyParameter("countno", zhanghu_zhanghus);
		pushData.httpClientSendWithToken(params, Constant.EDITBACKCOUNT, this);
	}

	/***
	 * 添加账户
	 */
	public void isopen() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		// Add sends the user under the same userlistId key that the list request uses, with no
		// account id.
		params.addBodyParameter("userlistId", userId);
		params.addBodyParameter("bankname", zhanghu_mingchengs);
		params.addBodyParameter("countname", zhanghu_kaihuhangs);
		params.addBodyParameter("countno", zhanghu_zhanghus);
		pushData.httpClientSendWithToken(params, Constant.ADDBACKCOUNT, this);
	}

	/**
	 * 删除账户
	 */
	public void shanchu() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("backcountId", backcountId);
		pushData.httpClientSendWithToken(params, Constant.DELBACKCOUNT, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null body means the request failed; a code other than "1" leaves the screen open with
		// no message, so the user can try again.
		if (jo == null) {
			Toast.makeText(this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			if (url.equals(Constant.ADDBACKCOUNT)) {
				Log.e("修改账户", jo.toString());
				String code = jo.getString("code");
				if (code.equals("1")) {
					Intent intent = new Intent();
					// The receiver in TuiKuanGuanLiActivity listens for this action and reloads
					// its list.
					intent.setAction(flag);
					sendBroadcast(intent);
					finish();
				}
			} else if (url.equals(Constant.EDITBACKCOUNT)) {
				Log.e("编辑账户", jo.toString());
				String code = jo.getString("code");
				if (code.equals("1")) {
					Intent intent = new Intent();
					intent.setAction(flag);
					sendBroadcast(intent);
					finish();
				}
			} else if (url.equals(Constant.DELBACKCOUNT)) {
				Log.e("删除账户", jo.toString());
				String code = jo.getString("code");
				if (code.equals("1")) {
					Intent intent = new Intent();
					intent.setAction(flag);
					sendBroadcast(intent);
					finish();
				}
			}
		}
	}
	/**
	 * Same action string as in TuiKuanGuanLiActivity; it is set when the instance is created, so
	 * it is ready before any reply arrives.
	 */
	private String flag = "cn.tianqiziben.p2p.dibu_PersonalCenter";
}
