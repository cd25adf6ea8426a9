/*
 * Binds a list of XuanZhongBean rows to recycled list-item views. Each row shows a check state, a
 * name, a type text, a creation time, a count with a "张" suffix and four thumbnails loaded through
 * Universal Image Loader. Building the adapter configures and initialises the process-wide
 * ImageLoader singleton, which getView then uses for every thumbnail. Tapping a row's
 * quanbu_yunxiangce area opens YunXiangCeXianQingActivity with that row's spaceId.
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
import com.zenvitia.storageservice.bean.XuanZhongBean;
import com.zenvitia.storageservice.shouye.chuxiang.yunxiangce.YunXiangCeXianQingActivity;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class YunXiangCeAdapter extends BaseAdapter {
	// 上下文
	private Context context;
	// Starts as the shared singleton; initImageLoader reassigns the same instance after
	// configuring it.
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// Held by reference, not copied, so getCount and getView always read the caller's current
	// list.
	List<XuanZhongBean> list;

	public YunXiangCeAdapter(Context context, List<XuanZhongBean> list) {

		this.context = context;
		this.list = list;
		// Must run after context is assigned, because the configuration builder is created from
		// it.
		initImageLoader();
	}

	private void initImageLoader() {
		// Options cache images on disc, stretch them to the view's exact size and decode them as
		// RGB_565, which takes 2 bytes per pixel instead of 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
		// A weak-reference memory cache lets the garbage collector drop cached bitmaps under
		// memory pressure.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache());
		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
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
		// The position doubles as the id, so an id changes whenever items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates and looks up children only for a new view; a recycled view brings its holder
		// back through the tag.
		if (convertView == null) {
			// Inflating with a null parent drops the root layout parameters, which is why
			// InflateParams is suppressed.
			convertView = LayoutInflater.from(context).inflate(R.layout.yunxiangce_conytent_itme, null);
			holder = new ViewHolder();
			holder.spaceName = (TextView) convertView.findViewById(R.id.spaceName);
			holder.xiangzileixing = (TextView) convertView.findViewById(R.id.xiangzileixing);
			holder.bendixiang_layout = (LinearLayout) convertView.findViewById(R.id.bendixiang_layout);
			holder.yunxiangce_chuangjian = (TextView) convertView.findViewById(R.id.yunxiangce_chuangjian);
			holder.yunxiangce_jizhangtu = (TextView) convertView.findViewById(R.id.yunxiangce_jizhangtu);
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

		// Every field is set on each bind, because a recycled view still shows the previous row's
		// values.
		holder.radio.setChecked(list.get(position).getBo());
		holder.spaceName.setText(list.get(position).getSpaceName());
		holder.xiangzileixing.setText(list.get(position).getFenState());
		// The local-box section is hidden for every row, so recycled views can never show it.
		holder.bendixiang_layout.setVisibility(View.GONE);
		holder.yunxiangce_chuangjian.setText(list.get(position).getCreatime());
		// For example, a spaceNum of 12 displays as "12张".
		holder.yunxiangce_jizhangtu.setText(list.get(position).getSpaceNum() + "张");

		imageLoader.displayImage(list.get(position).getImg1(), holder.image1);
		imageLoader.displayImage(list.get(position).getImg2(), holder.image2);
		imageLoader.displayImage(list.get(position).getImg3(), holder.image3);
		imageLoader.displayImage(list.get(position).getImg4(), holder.image4);

		// Sets a fresh listener on each bind, replacing the one left from the view's earlier row;
		// position is captured as it was at bind time.
		holder.quanbu_yunxiangce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, YunXiangCeXianQingActivity.class);
				intent.putExtra("spaceId", list.get(position).getSpaceId());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	// Caches the child views of one row so findViewById runs only once per inflated view.
	public class ViewHolder {
		private TextView spaceName;
		private TextView xiangzileixing;
		private LinearLayout bendixiang_layout;
		private TextView yunxiangce_chuangjian;
		private TextView yunxiangce_jizhangtu;
		public CheckBox radio;
		private ImageView image1;
		private ImageView image2;
		private ImageView image3;
		private ImageView image4;
		private LinearLayout quanbu_yunxiangce;
	}
}
