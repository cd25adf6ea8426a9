/*
 * Lists OrderItemBean orders in item_bazaar_order rows, each showing quantity, paid status, order
 * code and creation time as labelled text, with no images or listeners.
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
 * 拍卖 订单adapter
 */
@SuppressLint("InflateParams")
public class AuctionOrderAdapter extends BaseAdapter{
	
	private List<OrderItemBean> data;

	public AuctionOrderAdapter(List<OrderItemBean> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty.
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
		// Inflation happens only when no recycled view is offered; later calls rebind the existing
		// row.
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bazaar_order, null);
		}
		OrderItemBean item = getItem(position);
		
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		tv_title.setText("数量："+item.getItemNum());
		
		TextView tv_status = ViewHolder.get(convertView, R.id.tv_status);
		// Only status 0 is shown as unpaid; any other value is labelled paid.
		if(item.getStatus() == 0){
			tv_status.setText("状态：未支付");
		}else{
			tv_status.setText("状态：已支付");
		}
		
		TextView tv_code = ViewHolder.get(convertView, R.id.tv_code);
		tv_code.setText("订单编号："+item.getCode());
		
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		tv_time.setText("时间："+item.getCreatime());
		
		return convertView;
	}

}
