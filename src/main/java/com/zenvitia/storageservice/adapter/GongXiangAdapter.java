/*
 * Shows share records from maps as two-line rows. The first line is the name, with a bracketed
 * label appended for some state codes. The second names the sharer ("operName") and the receiver
 * ("receiveName"), separated by two tabs. getView inflates gongxiang_content once per row, keeps
 * its two text views in the inner ViewHolder stored as the tag, and rewrites both on every call.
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

@SuppressLint({"UseSparseArrays", "InflateParams"})
public class GongXiangAdapter  extends BaseAdapter {
    private Context context;
    // Values under "state", "name", "operName" and "receiveName" are cast to String; "state" must
    // also be non-null, since equals is called on it.
    private List<Map<String, Object>> data;

    public GongXiangAdapter(Context context, List<Map<String, Object>> data) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows give their holder back through getTag; new rows are inflated and tagged
        // once, so findViewById runs only on inflation.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gongxiang_content, null);
            viewHolder = new ViewHolder();
            viewHolder.gongxiang_mingcheng = (TextView) convertView.findViewById(R.id.gongxiang_mingcheng);
            viewHolder.gongxiang_jieshouren = (TextView) convertView.findViewById(R.id.gongxiang_jieshouren);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String ss= (String) data.get(position).get("state");
        // States 1, 3 and 4 add their label to the name; 0 and any other state show the name
        // alone. For example, name "A" with state "3" shows "A（撤销）".
        if (ss.equals("0")) {//0 共享中
            viewHolder.gongxiang_mingcheng.setText((String) data.get(position).get("name"));
        } else  if (ss.equals("1") ) {//1 接受
            viewHolder.gongxiang_mingcheng.setText((String) data.get(position).get("name")+"（"+"接受）");
        }else  if (ss.equals("3") ) {//3 撤销
            viewHolder.gongxiang_mingcheng.setText((String) data.get(position).get("name")+"（"+"撤销）");
        }else  if (ss.equals("4") ) {//4 拒绝
            viewHolder.gongxiang_mingcheng.setText((String) data.get(position).get("name")+"（"+"拒绝）");
        } else {
            viewHolder.gongxiang_mingcheng.setText((String) data.get(position).get("name"));
        }
        // A missing "operName" or "receiveName" shows as the text "null" in this line.
        viewHolder.gongxiang_jieshouren.setText("共享人："+(String) data.get(position).get("operName")+"\t\t"+"接收人："+(String) data.get(position).get("receiveName"));
        return convertView;
    }
    // Caches the two text views of one row; getView alone reads and writes these fields.
    class ViewHolder {
        private TextView gongxiang_mingcheng;
        private TextView gongxiang_jieshouren;
    }
}
