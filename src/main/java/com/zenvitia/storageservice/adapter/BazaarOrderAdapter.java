/*
 * Shows a list of OrderItemBean records as rows of the item_bazaar_order layout, one row per
 * element, through the usual BaseAdapter cycle. The list view asks getCount for the size and then
 * calls getView for each position. getView reads the bean through getItem and writes its quantity,
 * payment status, order code and creation time into four text views. The list is held by
 * reference, so changes to it appear only after the owner calls notifyDataSetChanged.
 */
package com.zenvitia.storageservice.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.bean.OrderItemBean;
import com.zenvitia.storageservice.view.ViewHolder;

import java.util.List;

/**
 * 订单列表
 */
@SuppressLint("InflateParams")
public class BazaarOrderAdapter extends BaseAdapter {

    private List<OrderItemBean> data;

    public BazaarOrderAdapter(List<OrderItemBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never calls getView and getItem is never
        // reached.
        return data == null ? 0 : data.size();
    }

    @Override
    public OrderItemBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_bazaar_order, null);
        }
        OrderItemBean item = getItem(position);
        TextView tv_title = (TextView) ViewHolder.get(convertView, R.id.tv_title);
        tv_title.setText("数量：" + item.getItemNum());
        TextView tv_status = (TextView) ViewHolder.get(convertView, R.id.tv_status);
        // Status 0 gets one fixed label and every other value, unknown codes included, gets the
        // other, so a reused row always has its status text rewritten.
        if (item.getStatus() == 0) {
            tv_status.setText("状态：未支付");
        } else {
            tv_status.setText("状态：已支付");
        }
        TextView tv_code = (TextView) ViewHolder.get(convertView, R.id.tv_code);
        tv_code.setText("订单编号：" + item.getCode());
        TextView tv_time = (TextView) ViewHolder.get(convertView, R.id.tv_time);
        tv_time.setText("时间：" + item.getCreatime());
        return convertView;
    }

}
