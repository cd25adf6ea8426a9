/*
 * Shows a list of XuanZhongBean_BenDi items in the yunxiangce_conytent layout with a checkbox, box
 * name, barcode, bind time, status and up to four images loaded through Universal Image Loader.
 * The constructor configures the ImageLoader singleton before any row is bound, and getView relies
 * on that configuration for every image it requests. Tapping a row's quanbu_yunxiangce area opens
 * one of two detail screens chosen by the item's status text, each given the box id under
 * "spaceId". Row views are recycled through a ViewHolder kept in the view tag.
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
import com.zenvitia.storageservice.shouye.chuxiang.juanzengxiang.JuanZengXiangXianQing1Activity;
import com.zenvitia.storageservice.shouye.chuxiang.juanzengxiang.JuanZengXiangXianQingActivity;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class JuanZengXiangAdapter extends BaseAdapter {
	private Context context;
	
	// Set to the singleton here and assigned the same singleton again in initImageLoader, so both
	// refer to one process-wide loader.
	private ImageLoader imageLoader = ImageLoader.getInstance();

	// Kept by reference and read on every bind and again inside click handlers, so a click uses
	// whatever item sits at that position when it happens.
	List<XuanZhongBean_BenDi> list;
	
	public JuanZengXiangAdapter(Context context ,List<XuanZhongBean_BenDi> list) {
		
		this.context = context;
		this.list = list;
		initImageLoader();		
	}

	// Builds default display options with disk caching, images stretched to the target view's
	// exact size and RGB_565 bitmaps, then a configuration with a weak-reference memory cache, and
	// passes it to the shared loader. RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, so a
	// 100 by 100 image needs 20000 bytes instead of 40000.
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(defaultOptions)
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
		// The position doubles as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.yunxiangce_conytent, null);
			holder = new ViewHolder();
			holder.spaceName = (TextView) convertView
					.findViewById(R.id.spaceName);
			holder.xiangzileixing = (TextView) convertView
					.findViewById(R.id.xiangzileixing);
			holder.bendixiang_xianghao = (TextView) convertView
					.findViewById(R.id.bendixiang_xianghao);
			holder.bendixiang_zhuangtai = (TextView) convertView
					.findViewById(R.id.bendixiang_zhuangtai);
			holder.yunxiangce_chuangjian = (TextView) convertView
					.findViewById(R.id.yunxiangce_chuangjian);
			holder.yunxiangce_jizhangtu = (TextView) convertView
					.findViewById(R.id.yunxiangce_jizhangtu);
			holder.radio = (CheckBox) convertView.findViewById(R.id.radio);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
			holder.image4 = (ImageView) convertView.findViewById(R.id.image4);
			holder.quanbu_yunxiangce = (LinearLayout) convertView.findViewById(R.id.quanbu_yunxiangce);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The checked state is set from getBo on every bind, so a recycled row shows the current
		// item's value rather than the previous one's.
		holder.radio.setChecked(list.get(position).getBo());
		holder.spaceName.setText(list.get(position).getBoxName());
		// This list leaves the type field and the second status field of the layout unused;
		// setting GONE on each bind keeps them hidden on recycled views as well.
		holder.xiangzileixing.setVisibility(View.GONE);
		holder.bendixiang_xianghao.setText("说明："+list.get(position).getBarCode());
		holder.bendixiang_zhuangtai.setVisibility(View.GONE);
		holder.yunxiangce_chuangjian.setText(list.get(position).getBindTime());
		holder.yunxiangce_jizhangtu.setText("状态："+list.get(position).getStatus());
		// Each of the four URLs is loaded into its own ImageView with the default options set in
		// initImageLoader.
		imageLoader.displayImage(list.get(position).getImg1(), holder.image1);
		imageLoader.displayImage(list.get(position).getImg2(), holder.image2);
		imageLoader.displayImage(list.get(position).getImg3(), holder.image3);
		imageLoader.displayImage(list.get(position).getImg4(), holder.image4);
		// A new listener is set on each bind, replacing the one left from the view's previous
		// position; it captures the final position argument for use at click time.
		holder.quanbu_yunxiangce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only a status exactly equal to "未捐赠" opens JuanZengXiangXianQingActivity; every
				// other status opens JuanZengXiangXianQing1Activity, and both receive the same box
				// id under "spaceId".
				if (list.get(position).getStatus().equals("未捐赠")) {
					Intent intent = new Intent(context,JuanZengXiangXianQingActivity.class);
					intent.putExtra("spaceId", list.get(position).getBoxId());
					context.startActivity(intent);
				}else {
					Intent intent = new Intent(context,JuanZengXiangXianQing1Activity.class);
					intent.putExtra("spaceId", list.get(position).getBoxId());
					context.startActivity(intent);
				}
				
			}
		});
		return convertView;
	}

	// Caches the checkbox, six text fields, four images and the clickable layout of one inflated
	// row.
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
