/*
 * Shows transfer records held as maps, each row giving a name with a state label and a line naming
 * the transferring and receiving users.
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
public class ZhuanJiaoAdapter extends BaseAdapter {

	// 上下文
	private Context context;
	// Each map is read by the keys "state", "name", "operName" and "receiveName", and every value
	// is cast to String.
	private List<Map<String, Object>> data;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public ZhuanJiaoAdapter(Context context, List<Map<String, Object>> data) {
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
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A null parent drops the root layout parameters of gongxiang_content.
			convertView = LayoutInflater.from(context).inflate(R.layout.gongxiang_content, null);
			holder = new ViewHolder();
			holder.gongxiang_mingcheng = (TextView) convertView.findViewById(R.id.gongxiang_mingcheng);
			holder.gongxiang_jieshouren = (TextView) convertView.findViewById(R.id.gongxiang_jieshouren);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// state must be a non-null String, or the cast or equals throws. "1", "3" and "4" add
		// their label to the name; "0" and any other value show the name alone.
		String state = (String) data.get(position).get("state");
		if (state.equals("0")) {
			holder.gongxiang_mingcheng.setText((String) data.get(position).get("name"));
		} else if (state.equals("1")) {
			// For example, name "A" with state "1" shows "A（接受）" with full-width parentheses.
			holder.gongxiang_mingcheng.setText((String) data.get(position).get("name") + "（" + "接受）");
		} else if (state.equals("3")) {
			holder.gongxiang_mingcheng.setText((String) data.get(position).get("name") + "（" + "撤销）");
		} else if (state.equals("4")) {
			holder.gongxiang_mingcheng.setText((String) data.get(position).get("name") + "（" + "拒绝）");
		} else {
			holder.gongxiang_mingcheng.setText((String) data.get(position).get("name"));
		}
		// String concatenation prints "null" for a missing operName or receiveName instead of
		// throwing.
		holder.gongxiang_jieshouren.setText("转交人：" + (String) data.get(position).get("operName") + "\t\t接收人：" + (String) data.get(position).get("receiveName"));

		return convertView;
	}

	// Holds the two text views of a row so the lookups happen only once per inflated view.
	class ViewHolder {
		private TextView gongxiang_mingcheng;
		private TextView gongxiang_jieshouren;
	}

}
