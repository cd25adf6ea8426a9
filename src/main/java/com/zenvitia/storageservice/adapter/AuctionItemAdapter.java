/*
 * Fills item_auction_item rows from AuctionOrderItemBean with an image, the item name and the
 * price prefixed by a currency sign, and adds no click handling.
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
import com.zenvitia.storageservice.bean.AuctionOrderItemBean;
import com.zenvitia.storageservice.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 参拍列表 adapter
 */
@SuppressLint("InflateParams")
public class AuctionItemAdapter extends BaseAdapter{
	
	private List<AuctionOrderItemBean> data;
	private ImageLoader imageLoader;

	public AuctionItemAdapter(List<AuctionOrderItemBean> data, ImageLoader imageLoader) {
		this.data = data;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public AuctionOrderItemBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when nothing can be recycled; all three views are rewritten
		// on each call, so nothing carries over from an earlier row.
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auction_item, null);
		}
		AuctionOrderItemBean item = getItem(position);
		
		ImageView img_logo = ViewHolder.get(convertView, R.id.img_logo);
		imageLoader.displayImage(item.getImg(), img_logo);
		
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		tv_title.setText(item.getItemName());
		
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		// The price is joined to the sign as given, with no rounding or formatting.
		tv_price.setText("￥"+item.getPrice());
		
		return convertView;
	}

}
