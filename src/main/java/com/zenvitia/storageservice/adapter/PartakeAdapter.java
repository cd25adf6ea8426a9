/*
 * Lists auction goods for a FragmentPartake, showing each item's image, name, current price, price
 * drop, countdown to its end time and status label. The current price is worked out from the start
 * time on each bind, so the shown value only changes when the list rebinds its rows. The cancel
 * and add-to-cart buttons pass the row position back to the fragment, which carries out both
 * actions. Child views are looked up on the row through ViewHolder.get.
 */
package com.zenvitia.storageservice.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.auction.FragmentPartake;
import com.zenvitia.storageservice.bean.AuctionGoodsBean;
import com.zenvitia.storageservice.utils.TimeUtils;
import com.zenvitia.storageservice.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class PartakeAdapter extends BaseAdapter {
	private List<AuctionGoodsBean> data;
	private ImageLoader imageLoader;
	private FragmentPartake fragment;

	public PartakeAdapter(List<AuctionGoodsBean> data, ImageLoader imageLoader,FragmentPartake fragment) {
		this.imageLoader=imageLoader;
		this.data = data;
		this.fragment=fragment;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return data == null ? 0 : data.size();
	}

	@Override
	public AuctionGoodsBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_partake, null);
		}
		AuctionGoodsBean item = getItem(position);
		ImageView img_logo = ((ImageView) ViewHolder.get(convertView,
				R.id.img_logo));
		imageLoader.displayImage(item.getImg(), img_logo);
		TextView tv_title = ((TextView) ViewHolder
				.get(convertView, R.id.tv_title));
		tv_title.setText(item.getItemName());

		TextView tv_price = ((TextView) ViewHolder
				.get(convertView, R.id.tv_price));
		// BigDecimal keeps the multiplication and subtraction in decimal arithmetic; only the
		// final result is turned into a double.
		BigDecimal startprice=new BigDecimal(item.getStartprice());
		BigDecimal downprice=new BigDecimal(item.getDownprice());
		// minutes since the auction started (0 before it starts); the price drops once per minute
		long between = Math.max(0, (System.currentTimeMillis() - TimeUtils
				.getTime(item.getStarttime(),"yyyy-MM-dd HH:mm:ss")) / 1000 / 60);
		// Example: start 100, drop 0.5 and 30 minutes elapsed give 100 - 0.5 * 30 = 85.0; after
		// 250 minutes the raw result is -25, which is below a lowest price of 10, so 10 is shown
		// instead.
		double price=startprice.subtract(downprice.multiply(new BigDecimal(between+""))).doubleValue();
		if(price<Double.valueOf(item.getLowestprice())){
			price=Double.valueOf(item.getLowestprice());
		}
		// Double.toString decides the text, so a whole price such as 85 appears as "￥85.0".
		tv_price.setText("￥" + price);
		TextView tv_price_cut = ((TextView) ViewHolder.get(convertView,
				R.id.tv_price_cut));
		tv_price_cut.setText("￥" + item.getDownprice());

		CountdownView cv_time = ((CountdownView) ViewHolder.get(convertView,
				R.id.cv_time));
		long endtime = TimeUtils.getTime(item.getEndtime(), "yyyy-MM-dd HH:mm:ss");
		// The countdown runs for the milliseconds left until the end time; an end 90 seconds away
		// starts it at 90000.
		cv_time.start(endtime - System.currentTimeMillis());
		
		TextView btn_cancel= ((TextView) ViewHolder.get(convertView,
				R.id.btn_cancel));
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is captured when the row is bound; the fragment looks the item up
				// by that index.
				fragment.cancel(position);
			}
		});

		TextView btn_add_cart= ((TextView) ViewHolder.get(convertView,
				R.id.btn_add_cart));
		btn_add_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.addCart(position);
			}
		});

		TextView tv_state = ((TextView) ViewHolder.get(convertView,
				R.id.tv_state));
		// Only status codes 1, 2 and 3 set a label here.
		if(item.getStatus()==1){
			tv_state.setText("预告");
		}else if(item.getStatus()==2){
			tv_state.setText("拍卖中");
		}else if(item.getStatus()==3){
			tv_state.setText("结束");
		}
		return convertView;
	}
}
