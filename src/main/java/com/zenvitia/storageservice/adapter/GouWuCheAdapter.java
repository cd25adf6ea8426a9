/*
 * Binds product maps to rows and caches each row's views in a ViewHolder tag. Every bind refills
 * the image and texts and rewires the plus button through dianJiHang. That helper makes a button
 * tap first fire the list's item click for its row and then the button's own listener.
 * GouWuCheTanKuangAdapter uses the same helper for its plus and minus buttons.
 */
package com.zenvitia.storageservice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitia.storageservice.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 购箱的商品列表：图片、名称、尺寸、重量、价格和加号。每行的 tag 是 ViewHolder，
 * 页面通过它给加号 gouwuche_jia 设置点击（加入购物车）。
 */
@SuppressLint("InflateParams")
public class GouWuCheAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;
	/**
	 * The singleton must already be configured, as BaseActivity screens do, before displayImage is
	 * called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public GouWuCheAdapter(Context context, List<Map<String, Object>> data) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gouwuche_content, null);
			holder = new ViewHolder();
			holder.gouwuche_img = (ImageView) convertView.findViewById(R.id.gouwuche_img);
			holder.gouwuche_title = (TextView) convertView.findViewById(R.id.gouwuche_title);
			holder.gouwuche_chicun = (TextView) convertView.findViewById(R.id.gouwuche_chicun);
			holder.gouwuche_chengzhong = (TextView) convertView.findViewById(R.id.gouwuche_chengzhong);
			holder.gouwuche_jiage = (TextView) convertView.findViewById(R.id.gouwuche_jiage);
			holder.gouwuche_jia = (ImageView) convertView.findViewById(R.id.gouwuche_jia);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder that was set when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		imageLoader.displayImage((String) map.get("img1"), holder.gouwuche_img);
		holder.gouwuche_title.setText((String) map.get("name"));
		// With length 40, width 30 and height 20 this reads "尺寸：40×30×20". Missing keys show as
		// "null".
		holder.gouwuche_chicun.setText("尺寸：" + map.get("length") + "×" + map.get("width") + "×" + map.get("height"));
		holder.gouwuche_chengzhong.setText("重量：" + map.get("weight"));
		holder.gouwuche_jiage.setText("￥" + map.get("boxprice"));
		// The button is rewired on every bind because a reused row now stands at a different
		// position.
		dianJiHang(holder.gouwuche_jia, convertView, parent, position);
		return convertView;
	}

	/**
	 * 页面在行的点击里才给行内按钮设置点击：按钮先点一下所在的行（页面随即换上自己的点击），
	 * 再点一次自己，所以第一次点按钮就生效。行被复用时这里重新设置。
	 */
	static void dianJiHang(View button, final View row, final ViewGroup parent, final int position) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// performItemClick returns true only when the list has an item click listener.
				// Without one, the tap stops here.
				if (((AdapterView<?>) parent).performItemClick(row, position, position)) {
					v.performClick();
				}
			}
		});
	}

	/**
	 * Only gouwuche_jia is public, so the page can reach only the plus button through the tag.
	 */
	public class ViewHolder {
		public ImageView gouwuche_jia;
		private ImageView gouwuche_img;
		private TextView gouwuche_title;
		private TextView gouwuche_chicun;
		private TextView gouwuche_chengzhong;
		private TextView gouwuche_jiage;
	}
}
