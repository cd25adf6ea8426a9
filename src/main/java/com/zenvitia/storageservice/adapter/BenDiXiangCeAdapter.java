/*
 * Renders XuanZhongBean_BenDi items as rows of yunxiangce_conytent. Each row shows a check box,
 * the box name, a fixed type label, the bar code, the status, the bind time, a photo count and
 * four thumbnails that Universal Image Loader loads asynchronously. The constructor configures the
 * shared ImageLoader before any row is drawn. getView inflates each row once, keeps its child
 * views in the inner ViewHolder stored as the row's tag, and rebinds them for every position.
 * Tapping a row's container opens BenDiXiangXianQingActivity with the item's box id as the
 * "spaceId" extra.
 */
package com.zenvitia.storageservice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.bean.XuanZhongBean_BenDi;
import com.zenvitia.storageservice.shouye.chuxiang.bendixiang.BenDiXiangXianQingActivity;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

@SuppressLint({"UseSparseArrays", "InflateParams"})
public class BenDiXiangCeAdapter extends BaseAdapter {
    // Held by reference, not copied; getCount reads its size directly, so it must be non-null, and
    // edits appear only after notifyDataSetChanged.
    List<XuanZhongBean_BenDi> list;

    private Context context;
    // initImageLoader assigns the same singleton again, so both assignments point at the one
    // process-wide loader.
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public BenDiXiangCeAdapter(Context context, List<XuanZhongBean_BenDi> list) {
        this.context = context;
        this.list = list;
        initImageLoader();
    }

    // Sets display defaults: disk caching, images stretched to the exact view size, and RGB_565
    // bitmaps, which take 2 bytes per pixel instead of 4 for ARGB_8888. It adds a weakly
    // referenced memory cache and hands the result to the singleton. Universal Image Loader keeps
    // only the first configuration it is given and ignores later init calls, so these settings
    // apply only if no other code initialized it first.
    private void initImageLoader() {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context)
                .defaultDisplayImageOptions(options)
                .memoryCache(new WeakMemoryCache());
        ImageLoaderConfiguration configuration = config.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // A null convertView means no row is being recycled. The new row gets its holder as its
        // tag so the else branch can cast getTag back, which works only for rows this adapter
        // inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.yunxiangce_conytent, null);
            viewHolder = new ViewHolder();
            viewHolder.spaceName = (TextView) convertView.findViewById(R.id.spaceName);
            viewHolder.xiangzileixing = (TextView) convertView.findViewById(R.id.xiangzileixing);
            viewHolder.bendixiang_xianghao = (TextView) convertView.findViewById(R.id.bendixiang_xianghao);
            viewHolder.bendixiang_zhuangtai = (TextView) convertView.findViewById(R.id.bendixiang_zhuangtai);
            viewHolder.yunxiangce_chuangjian = (TextView) convertView.findViewById(R.id.yunxiangce_chuangjian);
            viewHolder.yunxiangce_jizhangtu = (TextView) convertView.findViewById(R.id.yunxiangce_jizhangtu);
            viewHolder.radio = (CheckBox) convertView.findViewById(R.id.radio);
            viewHolder.image1 = (ImageView) convertView.findViewById(R.id.image1);
            viewHolder.image2 = (ImageView) convertView.findViewById(R.id.image2);
            viewHolder.image3 = (ImageView) convertView.findViewById(R.id.image3);
            viewHolder.image4 = (ImageView) convertView.findViewById(R.id.image4);
            viewHolder.quanbu_yunxiangce  = (LinearLayout) convertView.findViewById(R.id.quanbu_yunxiangce);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on every call, recycled or new, so nothing from the row's previous
        // position stays visible. The check box only mirrors getBo; no listener is attached to it
        // here.
        viewHolder.radio.setChecked(list.get(position).getBo());
        viewHolder.spaceName.setText(list.get(position).getBoxName());
        viewHolder.xiangzileixing.setText("虚拟箱");
        viewHolder.bendixiang_xianghao.setText("箱号："+list.get(position).getBarCode());
        viewHolder.bendixiang_zhuangtai.setText(list.get(position).getStatus());
        viewHolder.yunxiangce_chuangjian.setText(list.get(position).getBindTime());
        viewHolder.yunxiangce_jizhangtu.setText( list.get(position).getBoxNum()+"张");
        // Each call starts an asynchronous load. Universal Image Loader tracks the target view, so
        // a newer request for a reused ImageView supersedes the older one and a recycled row does
        // not end with the old picture.
        imageLoader.displayImage(list.get(position).getImg1(),viewHolder.image1);
        imageLoader.displayImage(list.get(position).getImg2(),viewHolder.image2);
        imageLoader.displayImage(list.get(position).getImg3(),viewHolder.image3);
        imageLoader.displayImage(list.get(position).getImg4(),viewHolder.image4);

        // A new listener replaces the old one on each bind, and it captures the final position, so
        // a tap always opens the item the row currently shows.
        viewHolder.quanbu_yunxiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BenDiXiangXianQingActivity.class);
                intent.putExtra("spaceId", list.get(position).getBoxId());
                context.startActivity(intent);
            }
        });


        return convertView;
    }

    // Holds one row's child views so that findViewById runs only when the row is first inflated;
    // getView alone reads and writes these fields.
    public class ViewHolder {
        public CheckBox radio;
        private TextView spaceName;
        private TextView xiangzileixing;
        private TextView bendixiang_xianghao;
        private TextView bendixiang_zhuangtai;
        private TextView yunxiangce_chuangjian;
        private TextView yunxiangce_jizhangtu;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private ImageView image4;
        private LinearLayout quanbu_yunxiangce;
    }

}
