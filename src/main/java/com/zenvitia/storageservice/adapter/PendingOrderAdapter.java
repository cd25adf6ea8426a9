/*
 * Shows pending auction orders, one AuctionPendingBean per row, with a selection checkbox, a
 * countdown to the end time, an image, name, price and the end time as text. Every value is read
 * fresh from the bean on each bind, so rows reflect bean changes once the list rebinds. Child
 * views are looked up on the row through ViewHolder.get.
 */
package com.zenvitia.storageservice.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.bean.AuctionPendingBean;
import com.zenvitia.storageservice.utils.TimeUtils;
import com.zenvitia.storageservice.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("InflateParams")
public class PendingOrderAdapter extends BaseAdapter {
	private List<AuctionPendingBean> data;
	private ImageLoader imageLoader;

	public PendingOrderAdapter(List<AuctionPendingBean> data,
			ImageLoader imageLoader) {
		this.data = data;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return data == null ? 0 : data.size();
	}

	@Override
	public AuctionPendingBean getItem(int position) {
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
					R.layout.item_pending_order, null);
		}
		AuctionPendingBean item = getItem(position);
		CheckBox cb_select = (CheckBox) ViewHolder.get(convertView,
				R.id.cb_select);
		// The checked state mirrors item.isSelect() on each bind; this adapter attaches no
		// listener to the box.
		cb_select.setChecked(item.isSelect());

		// The end time string is parsed with the pattern yyyy-MM-dd HH:mm:ss, and the countdown
		// gets the milliseconds left; an end one hour away starts it at 3600000.
		long endtime = TimeUtils.getTime(item.getEndtime(),
				"yyyy-MM-dd HH:mm:ss");
		CountdownView cv_time = (CountdownView) ViewHolder.get(convertView,
				R.id.cv_time);
		cv_time.start(endtime - System.currentTimeMillis());

		ImageView img_logo = (ImageView) ViewHolder.get(convertView,
				R.id.img_logo);
		imageLoader.displayImage(item.getImg(), img_logo);

		TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
		tv_name.setText(item.getItemName());
		TextView tv_price = (TextView) ViewHolder
				.get(convertView, R.id.tv_price);
		// The price text is shown as the bean holds it, with no currency sign added.
		tv_price.setText(item.getPrice());

		TextView tv_time = (TextView) ViewHolder.get(convertView, R.id.tv_time);
		// The end time appears here as the unparsed string, after its label.
		tv_time.setText("结束时间:" + item.getEndtime());
		return convertView;
	}
}
