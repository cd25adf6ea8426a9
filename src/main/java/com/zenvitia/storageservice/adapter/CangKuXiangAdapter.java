/*
 * Renders XuanZhongBean_CangKu items as rows of yunxiangce_conytent, each with a check box, the
 * box name, a fixed type label, the bar code, a status label, the bind time, a photo count and
 * four asynchronously loaded thumbnails. The constructor configures the shared ImageLoader first.
 * getView inflates each row once, keeps its children in the inner ViewHolder stored as the row's
 * tag, and rewrites every field for the current position. The status code string is turned into
 * text, and a tap opens CangKuXiangXianQingActivity with the box id as a String "boxId" extra.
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
import com.zenvitia.storageservice.bean.XuanZhongBean_CangKu;
import com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang.CangKuXiangXianQingActivity;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

@SuppressLint({"UseSparseArrays", "InflateParams"})
public class CangKuXiangAdapter extends BaseAdapter {
    // Held by reference; getCount reads its size directly, so the list must be non-null, and edits
    // to it appear only after notifyDataSetChanged.
    List<XuanZhongBean_CangKu> list; // 创建展示的集合


    private Context context;
    // initImageLoader reassigns this to the same singleton, so there is one loader for the whole
    // process.
    private ImageLoader imageLoader = ImageLoader.getInstance();
    public CangKuXiangAdapter(Context context, List<XuanZhongBean_CangKu> list) {
        this.context = context;
        this.list = list;
        initImageLoader();
    }
    // Sets disk caching, exact stretching to the view size and RGB_565 bitmaps (2 bytes per
    // pixel), plus a weak memory cache. Universal Image Loader ignores init after its first
    // configuration, so these take effect only if no other code initialized it earlier.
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
    /**
     * 获取数组的大小
     */
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * 获取集合
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * 获取id 的方法，一般情况下，这个方法一般不用的，我们一般是直接返回position
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // With no view to recycle, a row is inflated and tagged with its holder; recycled rows
        // give the holder back through getTag, which must therefore be this class's ViewHolder.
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

        // All fields are rewritten on each call so that a recycled row shows nothing from its
        // previous position; the check box only reflects getBo.
        viewHolder.radio.setChecked(list.get(position).getBo());
        viewHolder.spaceName.setText(list.get(position).getBoxName());
        viewHolder.xiangzileixing.setText("虚拟箱");
        viewHolder.bendixiang_xianghao.setText("箱号："+list.get(position).getBarCode());



        // equals is called on this value, so getStatus must not return null, or drawing the row
        // throws NullPointerException.
        String ss = list.get(position).getStatus();
        // Codes 0, 1, 3 and 4 are shown as text; any other code, including 2, is shown as it is,
        // so a recycled row never keeps the previous item's status.
        if (ss.equals("0")) {
            viewHolder.bendixiang_zhuangtai.setText("初始");
        } else if (ss.equals("1")) {
            viewHolder.bendixiang_zhuangtai.setText("接受");
        } else if (ss.equals("3")) {
            viewHolder.bendixiang_zhuangtai.setText("撤消");
        } else if (ss.equals("4")) {
            viewHolder.bendixiang_zhuangtai.setText("拒绝");
        } else {
            viewHolder.bendixiang_zhuangtai.setText(ss);
        }
        viewHolder.yunxiangce_chuangjian.setText(list.get(position).getBindTime());
        viewHolder.yunxiangce_jizhangtu.setText( list.get(position).getBoxNum()+"张");
        // Loads run asynchronously; the loader tracks each ImageView, so a newer request for a
        // reused view replaces the older one.
        imageLoader.displayImage(list.get(position).getImg1(),viewHolder.image1);
        imageLoader.displayImage(list.get(position).getImg2(),viewHolder.image2);
        imageLoader.displayImage(list.get(position).getImg3(),viewHolder.image3);
        imageLoader.displayImage(list.get(position).getImg4(),viewHolder.image4);

        // Re-attached on every bind with the captured final position, so the tap always refers to
        // the item currently in the row.
        viewHolder.quanbu_yunxiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CangKuXiangXianQingActivity.class);
                // toString turns whatever getBoxId returns into a String before it is put in the
                // intent, so the detail screen must read "boxId" as a String; a null id throws
                // only when the row is tapped.
                intent.putExtra("boxId", list.get(position).getBoxId().toString());
                context.startActivity(intent);
            }
        });


        return convertView;
    }

    // Holds one row's child views so each row runs findViewById only once, on inflation.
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
