/*
 * Shows one photo per grid cell from each map's "pic", reusing recycled cells. The list is held by
 * reference, and the photos are loaded through the shared ImageLoader singleton.
 */
package com.zenvitia.storageservice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 相册/箱子详情里的照片格子：每格显示一张 "pic"。点击由调用的页面处理。
 * The callers are BaseActivity screens, which have set up the ImageLoader singleton.
 */
@SuppressLint("InflateParams")
public class YunXiangCe_LieBiaoAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;
	/**
	 * This expects the singleton to be configured already.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public YunXiangCe_LieBiaoAdapter(Context context, List<Map<String, Object>> data) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_content, null);
			// The cell layout is shared with ShanChuAdapter; here nothing is picked, so no tick box.
			View dian = ViewHolder.get(convertView, R.id.dian);
			// Hiding the box only when the cell is inflated is enough, because recycled cells come
			// from this adapter and keep it hidden.
			dian.setVisibility(View.GONE);
		}
		ImageView grid_tupian = ViewHolder.get(convertView, R.id.grid_tupian);
		// "pic" must be a String or null, or the cast throws.
		imageLoader.displayImage((String) data.get(position).get("pic"), grid_tupian);
		return convertView;
	}
}
