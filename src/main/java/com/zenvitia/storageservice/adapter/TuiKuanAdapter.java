/*
 * Lists refund accounts from string maps, showing the values under "bankname", "countname" and
 * "countno" and marking the row whose isDefault is "1" with a checked image. Tapping a row stores
 * that row's backcountId and posts it with userId to Constant.CHOOSEBACKCOUNT through PushData,
 * passing this adapter as the BusinessResponse callback. When the reply's code is "1" it
 * broadcasts the action held in flag; the adapter never changes its own data, so the default
 * marker moves only after the list is reloaded and rebound.
 */
package com.zenvitia.storageservice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class TuiKuanAdapter extends BaseAdapter implements BusinessResponse {
	private Context context;
	private List<Map<String, Object>> data;
	// Sent as "userlistId" with every selection request.
	private String userId;
	// Holds the account of the last tapped row. It is written just before each request and read by
	// sheweimoren.
	private String backcountId;

	// Action string of the broadcast sent after the server accepts a selection.
	private String flag = "cn.tianqiziben.p2p.dibu_PersonalCenter";

	public TuiKuanAdapter(Context context, List<Map<String, Object>> data,
			String userId) {
		this.context = context;
		this.data = data;
		this.userId = userId;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tuikuanguanli_content, null);
			holder = new ViewHolder();
			holder.tuikuan_tu = (ImageView) convertView
					.findViewById(R.id.tuikuan_tu);
			holder.tuikuan_zhanghuming = (TextView) convertView
					.findViewById(R.id.tuikuan_zhanghuming);
			holder.tuikuan_kaihuhang = (TextView) convertView
					.findViewById(R.id.tuikuan_kaihuhang);
			holder.tuikuan_zhanghao = (TextView) convertView
					.findViewById(R.id.tuikuan_zhanghao);
			holder.tuikuan_layout = (LinearLayout) convertView
					.findViewById(R.id.tuikuan_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// isDefault must be a String: "1" gives the checked image and the else-if, being just the
		// negation, gives every other value such as "0" the unchecked one.
		String ss = (String) data.get(position).get("isDefault");
		
		if(ss.equals(Integer.toString(1))){
			holder.tuikuan_tu.setImageResource(R.drawable.ic_boxphoto_chekced);
		}else if(!ss.equals(Integer.toString(1))){
			holder.tuikuan_tu.setImageResource(R.drawable.ic_boxphoto_unchekced);
		}
		
		// A new listener replaces the previous one on each bind; backcountId is read with
		// toString, so that value need not be a String, unlike the fields cast below.
		holder.tuikuan_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id travels through a field instead of a parameter, so sheweimoren must run
				// right after it is set.
				backcountId = data.get(position).get("backcountId").toString();
				sheweimoren();
			}
		});

		// String concatenation turns a missing value into the text "null", so a map with no
		// "countno" shows "账户：null".
		holder.tuikuan_zhanghuming.setText("账户名："
				+ (String) data.get(position).get("bankname"));
		holder.tuikuan_kaihuhang.setText("开户行："
				+ (String) data.get(position).get("countname"));
		holder.tuikuan_zhanghao.setText("账户："
				+ (String) data.get(position).get("countno"));
		return convertView;
	}

	// Posts userlistId and backcountId using PushData's token-sending call, naming this adapter as
	// the callback, so the reply reaches OnMessageResponse together with the CHOOSEBACKCOUNT URL.
	public void sheweimoren() {

		PushData push = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		params.addBodyParameter("backcountId", backcountId);
		push.httpClientSendWithToken(params, Constant.CHOOSEBACKCOUNT, this);
	}

	// Holds the image, three text fields and the clickable layout of one inflated row.
	class ViewHolder {

		private TextView tuikuan_kaihuhang;
		private LinearLayout tuikuan_layout;
		private ImageView tuikuan_tu;
		private TextView tuikuan_zhanghao;
		private TextView tuikuan_zhanghuming;

	}

	// A null reply is treated as a failed connection and only produces a toast; replies for any
	// URL other than CHOOSEBACKCOUNT are ignored, and getString throws JSONException to the caller
	// when "code" is absent.
	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		if (jo == null) {
			Toast.makeText(context, "连接网络失败，请检查网络",Toast.LENGTH_SHORT).show();
		} else {
			if (url.equals(Constant.CHOOSEBACKCOUNT)) {
				Log.e("选择的我的帐户",jo.toString());
				if (jo.getString("code").equals("1")) {
					Intent intent = new Intent();
					// The broadcast carries only the action, no extras, so receivers must fetch
					// any new state themselves.
					intent.setAction(flag);
					context.sendBroadcast(intent);
				}
			}
		}
	}

}
