/*
 * Binds AuctionBean entries into item_auction rows. Each row gets an image, labelled counts of
 * items, participants and finished items, start and end times, and a countdown. The countdown is
 * started from the milliseconds left until endtime, measured at the moment the row is bound.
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
import com.zenvitia.storageservice.bean.AuctionBean;
import com.zenvitia.storageservice.utils.TimeUtils;
import com.zenvitia.storageservice.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 拍卖列表adapter
 */
public class AuctionAdapter extends BaseAdapter {

	private List<AuctionBean> auctions;
	private ImageLoader imageLoader;

	public AuctionAdapter(List<AuctionBean> auctions, ImageLoader imageLoader) {
		this.auctions = auctions;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty.
		return auctions == null ? 0 :auctions.size();
	}

	@Override
	public AuctionBean getItem(int position) {
		return auctions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when there is no view to reuse, and every field below is reset on
		// each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auction, null);
		}
		AuctionBean item = getItem(position);

		ImageView img_logo = ViewHolder.get(convertView, R.id.img_logo);
		imageLoader.displayImage(item.getImg(), img_logo);

		TextView tv_number = ViewHolder.get(convertView, R.id.tv_number);
		tv_number.setText("拍品数量："+item.getNum());

		TextView tv_participating = ViewHolder.get(convertView, R.id.tv_participating);
		tv_participating.setText("参与人数："+item.getJoinusernum());

		TextView tv_finish = ViewHolder.get(convertView, R.id.tv_finish);
		tv_finish.setText("完成数量："+item.getPaiednum());
		
		CountdownView cv_time = ViewHolder.get(convertView, R.id.cv_time);
		// The parsed endtime is compared with System.currentTimeMillis, so it is handled as epoch
		// milliseconds. For example, an end 90 s from now starts the countdown at 90000 ms, and an
		// endtime already past gives a negative value, which is passed on unchanged.
		long time = TimeUtils.getTime(item.getEndtime(), "yyyy-MM-dd HH:mm:ss");
		// This restarts on every bind, including when a recycled row is rebound to a different
		// auction.
		cv_time.start(time - System.currentTimeMillis());

		TextView tv_time_start = ViewHolder.get(convertView, R.id.tv_time_start);
		tv_time_start.setText("开始时间:"+item.getStarttime());

		TextView tv_time_end = ViewHolder.get(convertView, R.id.tv_time_end);
		tv_time_end.setText("结束时间:"+item.getEndtime());

		return convertView;
	}

}
