/*
 * Shows BazaarCartBean cart entries in item_bazaar_cart rows, each with a checkbox reflecting
 * isSelected, an image, a name and a price. The adapter attaches no listener to the checkbox, so a
 * tap changes the box on screen but not the bean. The next bind resets the box from the bean.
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

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.bean.BazaarCartBean;
import com.zenvitia.storageservice.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 跳蚤市场购物车
 */
@SuppressLint("InflateParams")
public class BazaarCartAdapter extends BaseAdapter {

	private List<BazaarCartBean> data;
	private ImageLoader imageLoader;

	public BazaarCartAdapter(List<BazaarCartBean> data, ImageLoader imageLoader) {
		this.data = data;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty cart.
		return data == null ? 0 : data.size();
	}

	@Override
	public BazaarCartBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Each row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the views of an earlier entry until they are rebound below.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bazaar_cart, null);
		}
		BazaarCartBean item = getItem(position);

		CheckBox cb_select = ViewHolder.get(convertView, R.id.cb_select);
		// Set on every bind so a reused row does not keep the previous entry's tick.
		cb_select.setChecked(item.isSelected());

		ImageView img_goods = ViewHolder.get(convertView, R.id.img_goods);
		imageLoader.displayImage(item.getImg(), img_goods);

		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		tv_title.setText(item.getItemName());

		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		tv_price.setText(item.getPrice());

		return convertView;
	}
}
