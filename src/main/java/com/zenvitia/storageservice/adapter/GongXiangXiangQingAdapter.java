/*
 * Binds a list of maps to rows that show each entry's spaceName, reusing recycled rows. The list
 * is held by reference, not copied.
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
 * 一个相册的共享列表：每行是一次共享，显示 spaceName。点击（取消共享）由调用的页面处理。
 */
@SuppressLint("InflateParams")
public class GongXiangXiangQingAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;

	public GongXiangXiangQingAdapter(Context context, List<Map<String, Object>> data) {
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
			// Only a missing row is inflated. Recycled rows are rebound in place.
			convertView = LayoutInflater.from(context).inflate(R.layout.gongxiang_content, null);
		}
		TextView gongxiang_mingcheng = ViewHolder.get(convertView, R.id.gongxiang_mingcheng);
		// "spaceName" must be a String or null, or the cast throws.
		gongxiang_mingcheng.setText((String) data.get(position).get("spaceName"));
		return convertView;
	}
}
