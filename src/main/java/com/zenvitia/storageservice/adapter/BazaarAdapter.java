/*
 * Binds BazaarBean goods into item_bazaar rows with an image, name, price, status and city of
 * shipment, and takes no user input.
 */
package com.zenvitia.storageservice.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.bean.BazaarBean;
import com.zenvitia.storageservice.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("InflateParams")
public class BazaarAdapter extends BaseAdapter{
	
	private List<BazaarBean> data;
	private ImageLoader imageLoader;

	public BazaarAdapter(List<BazaarBean> data, ImageLoader imageLoader) {
		this.data = data;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public BazaarBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not identify goods.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is passed in; each field below is set again so stale text
		// does not remain.
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bazaar, null);
		}
		BazaarBean item = getItem(position);
		
		ImageView img_logo = ViewHolder.get(convertView, R.id.img_logo);
		imageLoader.displayImage(item.getImg(), img_logo);
		
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		tv_title.setText(item.getItemName());
		
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		// Unlike status and city, the price is set with no label.
		tv_price.setText(item.getPrice());
		
		TextView tv_status = ViewHolder.get(convertView, R.id.tv_status);
		// String concatenation turns a null status into the text "null".
		tv_status.setText("状态："+item.getStatus());
		
		TextView tv_address = ViewHolder.get(convertView, R.id.tv_address);
		tv_address.setText("发货地："+item.getCity());
		
		return convertView;
	}

}
