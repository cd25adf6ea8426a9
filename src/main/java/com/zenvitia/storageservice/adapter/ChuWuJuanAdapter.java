/*
 * Binds a list of maps to rows that show a title and a price, reusing recycled rows. The list is
 * kept by reference, so the caller's changes appear after notifyDataSetChanged.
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
 * 储物劵列表：每行显示 title 和 money。点击由调用的页面按位置取 couponlistId。
 */
@SuppressLint("InflateParams")
public class ChuWuJuanAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;

	public ChuWuJuanAdapter(Context context, List<Map<String, Object>> data) {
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
			// A row is inflated only when the list has none to recycle. A reused row is simply
			// rebound below.
			convertView = LayoutInflater.from(context).inflate(R.layout.chuwujuan_content, null);
		}
		TextView chuwujuan_mingcheng = ViewHolder.get(convertView, R.id.chuwujuan_mingcheng);
		// "title" must be a String or null. Any other type throws ClassCastException.
		chuwujuan_mingcheng.setText((String) data.get(position).get("title"));
		TextView chuwujuan_jiage = ViewHolder.get(convertView, R.id.chuwujuan_jiage);
		// Concatenation accepts any type: a money of 12.5 shows "￥12.5", and a missing key shows
		// "￥null".
		chuwujuan_jiage.setText("￥" + data.get(position).get("money"));
		return convertView;
	}
}
