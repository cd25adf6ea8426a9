/*
 * Binds order maps to rows of the gouxiang_content layout, showing box count, payment status text,
 * order code and creation time. A row view is inflated and its four TextViews cached in a
 * ViewHolder tag only when no convertView is supplied; recycled views reuse that holder.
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

import java.util.List;
import java.util.Map;

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class GouXiangDingDanAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;

	public GouXiangDingDanAdapter(Context context,
			List<Map<String, Object>> data) {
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
		// The position doubles as the id, so ids follow list order, not the orders themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gouxiang_content, null);
			holder = new ViewHolder();
			holder.gouxiang_shuliang = (TextView) convertView
					.findViewById(R.id.gouxiang_shuliang);
			holder.gouxiang_zhuangtai = (TextView) convertView
					.findViewById(R.id.gouxiang_zhuangtai);
			holder.gouxiang_dingdanbianhao = (TextView) convertView
					.findViewById(R.id.gouxiang_dingdanbianhao);
			holder.gouxiang_shijian = (TextView) convertView
					.findViewById(R.id.gouxiang_shijian);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Values are read as Strings under "boxNum", "payStatus", "code" and "creattime"; the keys
		// must be spelled exactly this way to match the map.
		holder.gouxiang_shuliang.setText((String)data.get(position).get("boxNum"));
		// payStatus is matched as text, so it must be the string "0" or "1"; an Integer stored
		// under that key fails this String cast.
		String str=(String)data.get(position).get("payStatus");
		// 0：未付款  1：已付款
		if (str.equals("0")) {
			
			holder.gouxiang_zhuangtai.setText("状态："+"未付款");
		}else if (str.equals("1")) {
			
			holder.gouxiang_zhuangtai.setText("状态："+"已付款");
		}
		holder.gouxiang_dingdanbianhao.setText((String)data.get(position).get("code"));
		holder.gouxiang_shijian.setText((String)data.get(position).get("creattime"));
		return convertView;
	}

	// Holds the four TextViews found once per inflated row so later binds skip the lookups.
	class ViewHolder {

		private TextView gouxiang_dingdanbianhao;

		private TextView gouxiang_shijian;

		private TextView gouxiang_shuliang;

		private TextView gouxiang_zhuangtai;

	}

}
