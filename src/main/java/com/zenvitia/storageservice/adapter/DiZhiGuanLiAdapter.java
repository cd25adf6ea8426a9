/*
 * Shows address rows from maps keyed by field name and lets the user pick one as the chosen
 * address. getView shows a checked or unchecked image depending on "isDefault", plus the user
 * name, the concatenated address and the phone number. Tapping a row stores its "addressId" and
 * calls sheweimoren, which posts the user id and that address id to Constant.CHOOSEADDRESS through
 * PushData, with this adapter as the callback. OnMessageResponse then shows a network-failure
 * toast on a null reply, or sends a broadcast with the action in flag when the reply code is "1".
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

/**
 * 地址管理
 */
@SuppressLint({"UseSparseArrays", "InflateParams"})
public class DiZhiGuanLiAdapter extends BaseAdapter implements BusinessResponse {

    private Context context; // 上下文对象
    // Each map must hold String values for the keys getView casts; getCount reads the list's size,
    // so the list must be non-null.
    private List<Map<String, Object>> data; // 数据
    private String userId;
    // Action of the broadcast sent after a successful choice; only receivers registered for
    // exactly this string are notified.
    private String flag = "cn.tianqiziben.p2p.dibu_PersonalCentery";
    // Holds the id from the most recently tapped row. sheweimoren reads it, so it must be assigned
    // before that call.
    private String addressId;
    // userId goes out as the "userlistId" body parameter of every choice request.
    public DiZhiGuanLiAdapter(Context context, List<Map<String, Object>> data,String userId) {
        this.context = context;
        this.data = data;
        this.userId=userId;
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dizhiguanli_content, null);
            viewHolder = new ViewHolder();
            viewHolder.dizhiguanli_tu = (ImageView) convertView.findViewById(R.id.dizhiguanli_tu);
            viewHolder.dizhi_xingming = (TextView) convertView.findViewById(R.id.dizhi_xingming);
            viewHolder.dizhi_xiangxidizhi = (TextView) convertView.findViewById(R.id.dizhi_xiangxidizhi);
            viewHolder.dizhi_shoujihao = (TextView) convertView.findViewById(R.id.dizhi_shoujihao);
            viewHolder.dizhiguanli_layout= (LinearLayout) convertView.findViewById(R.id.dizhiguanli_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The value must be stored as the String "1", not the Integer 1: an Integer fails the
        // cast, and a null value fails at equals.
        String ss= (String) data.get(position).get("isDefault");
        String s= Integer.toString(1);
        if (ss.equals(s)) {
            viewHolder.dizhiguanli_tu.setImageResource(R.drawable.ic_boxphoto_chekced);
        } else  if (ss.equals(s)==false) {
            viewHolder.dizhiguanli_tu.setImageResource(R.drawable.ic_boxphoto_unchekced);
        }

        viewHolder.dizhiguanli_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, not at bind time, and converted with toString, so the id may
                // be any non-null type held under "addressId".
                addressId = data.get(position).get("addressId").toString();
                sheweimoren();

            }
        });
        viewHolder.dizhi_xingming.setText((String) data.get(position).get("userName"));
        // Four parts joined with no separators, so "A" + "B" + "C" + "D" shows "ABCD"; a missing
        // key adds the text "null".
        viewHolder.dizhi_xiangxidizhi.setText((String) data.get(position).get("province") + (String) data.get(position).get("city") + (String) data.get(position).get("zone") + (String) data.get(position).get("roadName"));
        viewHolder.dizhi_shoujihao.setText((String) data.get(position).get("mobilPhone"));

        return convertView;
    }


    class ViewHolder {
        private ImageView dizhiguanli_tu;
        private TextView  dizhi_xingming;
        private TextView  dizhi_xiangxidizhi;
        private TextView  dizhi_shoujihao;
        private LinearLayout dizhiguanli_layout;
    }

    /**
     * 选择我的地址 按钮
     */
    public void sheweimoren() {
        // Sends the addressId left by the last tap; the reply comes back to OnMessageResponse with
        // the same URL constant, which is how that method recognizes it.
        PushData pushData = PushData.getInstance();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userlistId", userId);
        params.addBodyParameter("addressId",addressId);
        pushData.httpClientSendWithToken(params, Constant.CHOOSEADDRESS, this);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
        // A null reply is treated as a failed connection and only produces a toast.
        if (null == jo) {
            Toast.makeText(context, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            if (url.equals(Constant.CHOOSEADDRESS)) { //  选择地址接口
                Log.e("选择的我的帐户", jo.toString());
                // getString throws JSONException when "code" is missing, and the method passes
                // that exception on; any code other than "1" has no visible effect.
                if (jo.getString("code").equals("1")) {
                    Intent intent = new Intent();
                    intent.setAction(flag);
                    // The adapter does not change its own list here; the broadcast is the only
                    // signal that the choice succeeded.
                    context.sendBroadcast(intent);
                }
            }
        }
    }
}
