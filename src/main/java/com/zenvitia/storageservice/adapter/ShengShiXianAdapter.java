/*
 * Binds a list of maps to rows showing each entry's name, reusing recycled rows. The list is held
 * by reference.
 */
package com.zenvitia.storageservice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.view.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 省/市/区选择列表：每行显示 name。点击由调用的页面按位置取 codes。
 */
@SuppressLint("InflateParams")
public class ShengShiXianAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;

	public ShengShiXianAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a missing row is inflated. Reused rows are rebound.
			convertView = LayoutInflater.from(context).inflate(R.layout.shengshixian, null);
		}
		TextView shengshixian_text = ViewHolder.get(convertView, R.id.shengshixian_text);
		// "name" must be a String or null, or the cast throws.
		shengshixian_text.setText((String) data.get(position).get("name"));
		return convertView;
	}
}
