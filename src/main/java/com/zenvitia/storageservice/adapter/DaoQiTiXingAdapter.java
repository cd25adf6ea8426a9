/*
 * Lists Daoqitixingliebiao items as daoqitixingliebiao rows. Each row shows the item's first
 * image, one sentence built from the box bar code and end time, and the item detail text. The
 * ImageLoader is supplied by the caller and not configured here, so whatever configuration the
 * caller set up is used. getView finds each child view through ViewHolder.get on the row.
 */
package com.zenvitia.storageservice.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.bean.Daoqitixingliebiao;
import com.zenvitia.storageservice.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("InflateParams")
public class DaoQiTiXingAdapter extends BaseAdapter {


    private List<Daoqitixingliebiao> data;

    private ImageLoader imageLoader ;

    public DaoQiTiXingAdapter(List<Daoqitixingliebiao> data,ImageLoader imageLoader) {
        this.data = data;
        this.imageLoader=imageLoader;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView and getItem are never called.
        return data == null ? 0 : data.size();
    }

    @Override
    public Daoqitixingliebiao getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.daoqitixingliebiao, null);
        }
        Daoqitixingliebiao item = getItem(position);

        ImageView tupian = (ImageView) ViewHolder.get(convertView, R.id.tupian);
        imageLoader.displayImage(item.getImg1(),tupian);

        TextView mingcheng = (TextView) ViewHolder.get(convertView, R.id.mingcheng);
        // Concatenates in fixed order: bar code "B01" and end time "T" give "您的B01储物箱将于T到期", and a
        // null field shows as the text "null".
        mingcheng.setText( "您的"+item.getBoxbarCode()+"储物箱将于"+item.getEndTime()+"到期");

        TextView qingdan = (TextView) ViewHolder.get(convertView, R.id.qingdan);
        qingdan.setText(item.getItemDetail());

        return convertView;
    }

}
