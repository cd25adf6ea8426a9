/*
 * Binds a list of string-valued maps to rows of the gouwuche_tankuang_content layout, showing each
 * entry's boxName, price and buyNum and passing the row's two image buttons to
 * GouWuCheAdapter.dianJiHang. Rows are recycled: a view is inflated and its children cached in a
 * ViewHolder1 tag only when the list supplies no convertView.
 */
package com.zenvitia.storageservice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitia.storageservice.R;

import java.util.List;
import java.util.Map;

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class GouWuCheTanKuangAdapter extends BaseAdapter {
	private Context context;
	// Each map is read by the keys "boxName", "price" and "buyNum" and each value is cast to
	// String in getView, so a non-String value there throws ClassCastException; the list is kept
	// by reference, so changes made by its owner show on the next bind.
	private List<Map<String, Object>> data;
	
	public GouWuCheTanKuangAdapter(Context context, List<Map<String, Object>> data) {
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
		// The position doubles as the item id, so an id names a slot in the list, not a particular
		// entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder = null;
		if (convertView == null) {
			// With a null parent the layout root's own layout params are dropped and the row takes
			// the list's defaults.
			convertView = LayoutInflater.from(context).inflate(R.layout.gouwuche_tankuang_content, null);
			holder = new ViewHolder1();
			
			holder.gouwuche_tankuang_content_jian = (ImageView) convertView
					.findViewById(R.id.gouwuche_tankuang_content_jian);
			holder.gouwuche_tankuang_content_jia = (ImageView) convertView
					.findViewById(R.id.gouwuche_tankuang_content_jia);
			holder.gouwuche_tankuang_content_shuliang = (TextView) convertView
					.findViewById(R.id.gouwuche_tankuang_content_shuliang);
			holder.gouwuche_tankuang_content_jiage = (TextView) convertView
					.findViewById(R.id.gouwuche_tankuang_content_jiage);
			holder.gouwuche_tankuang_content_mingcheng = (TextView) convertView
					.findViewById(R.id.gouwuche_tankuang_content_mingcheng);

			
			// Keeping the holder in the tag lets the else branch skip all five findViewById
			// lookups for recycled rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}
		// 设置数据
		
		holder.gouwuche_tankuang_content_mingcheng.setText((String) data.get(position).get("boxName"));
		holder.gouwuche_tankuang_content_jiage.setText((String) data.get(position).get("price") );
		holder.gouwuche_tankuang_content_shuliang.setText((String) data.get(position).get("buyNum"));
		// A recycled view may now stand for a different position, so both buttons are handed to
		// dianJiHang again on every bind with the current row view, parent and position rather
		// than only when the view is first inflated.
		GouWuCheAdapter.dianJiHang(holder.gouwuche_tankuang_content_jia, convertView, parent, position);
		GouWuCheAdapter.dianJiHang(holder.gouwuche_tankuang_content_jian, convertView, parent, position);
		return convertView;
	}

	// Caches the five child views of one inflated row; as a non-static inner class each instance
	// also keeps a reference to the adapter.
	public class ViewHolder1 {

		public TextView gouwuche_tankuang_content_shuliang;
		public ImageView gouwuche_tankuang_content_jian;
		public ImageView gouwuche_tankuang_content_jia;
		private TextView gouwuche_tankuang_content_mingcheng;
		private TextView gouwuche_tankuang_content_jiage;

	}
}
