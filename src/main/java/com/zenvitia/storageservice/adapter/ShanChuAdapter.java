/*
 * Binds Dian beans to grid cells that show a photo and a tick box, caching the views in a
 * ViewHolder tag. Each bind sets the tick from the bean's getBo, so the bean is the source of
 * truth and the box only follows it when the cell is rebound.
 */
package com.zenvitia.storageservice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.bean.Dian;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 删除照片的格子：照片和勾选框。每格的 tag 是 ViewHolder，页面在点击时用它切换 dian。
 */
@SuppressLint("InflateParams")
public class ShanChuAdapter extends BaseAdapter {
	private Context context;
	private List<Dian> list;
	/**
	 * This expects the ImageLoader singleton to be configured already.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ShanChuAdapter(Context context, List<Dian> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_content, null);
			holder = new ViewHolder();
			holder.grid_tupian = (ImageView) convertView.findViewById(R.id.grid_tupian);
			holder.dian = (CheckBox) convertView.findViewById(R.id.dian);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tick is set on every bind, so a recycled cell never keeps the previous item's state.
		holder.dian.setChecked(list.get(position).getBo());
		imageLoader.displayImage(list.get(position).getPic(), holder.grid_tupian);
		return convertView;
	}

	/**
	 * Only dian is public, which lets the page toggle the box it gets from a cell's tag.
	 */
	public class ViewHolder {
		public CheckBox dian;
		private ImageView grid_tupian;
	}
}
