/*
 * Shows AuctionGoodsBean lots whose displayed price falls with time. At bind time the price is the
 * start price less the per-minute drop times the minutes since starttime, never lower than
 * lowestprice. A status of 1 marks the lot as joined, with a check icon and a disabled-style
 * button. The join button passes the row position to AuctionGoodsActivity.join, which works on
 * data by that index.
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
import com.zenvitia.storageservice.auction.AuctionGoodsActivity;
import com.zenvitia.storageservice.bean.AuctionGoodsBean;
import com.zenvitia.storageservice.utils.TimeUtils;
import com.zenvitia.storageservice.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class AuctionGoodsAdapter extends BaseAdapter {

	private ImageLoader imageLoader;
	private AuctionGoodsActivity activity;
	/**
	 * Public so the owning activity can reach the list; getCount treats null as empty.
	 */
	public List<AuctionGoodsBean> data;

	public AuctionGoodsAdapter(List<AuctionGoodsBean> data, ImageLoader imageLoader, AuctionGoodsActivity activity) {
		this.data = data;
		this.imageLoader = imageLoader;
		this.activity = activity;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auction_goods, null);
		}
		final AuctionGoodsBean item = getItem(position);

		ImageView img_logo = ViewHolder.get(convertView, R.id.img_logo);
		imageLoader.displayImage(item.getImg(), img_logo);

		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		tv_title.setText(item.getItemName());

		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		// BigDecimal(String) throws NumberFormatException for text that is not a number, so
		// startprice and downprice must be numeric strings.
		BigDecimal startprice = new BigDecimal(item.getStartprice());
		BigDecimal downprice = new BigDecimal(item.getDownprice());
		// Whole minutes since starttime. Integer division truncates, so 150 s gives 2. Before the
		// start time it is 0.
		long minutes = Math.max(0, (System.currentTimeMillis() - TimeUtils.getTime(item.getStarttime(), "yyyy-MM-dd HH:mm:ss")) / 1000 / 60);
		// startprice minus downprice per elapsed minute. For example, 100 - 0.5 × 30 = 85.
		double price = startprice.subtract(downprice.multiply(new BigDecimal(minutes + ""))).doubleValue();
		// Floors the price at lowestprice. For example, 100 - 0.5 × 300 = -50 is below a lowest
		// price of 20, so 20 is shown.
		if(price < Double.valueOf(item.getLowestprice())){
			price = Double.valueOf(item.getLowestprice());
		}
		// The price is worked out only when the row is bound, so the text stays the same until the
		// list redraws this row.
		tv_price.setText(price+"");

		TextView tv_start = ViewHolder.get(convertView, R.id.tv_start);
		tv_start.setText("开始时间:"+item.getStarttime());

		TextView tv_end = ViewHolder.get(convertView, R.id.tv_end);
		tv_end.setText("结束时间:"+item.getEndtime());

		TextView tv_address = ViewHolder.get(convertView, R.id.tv_address);
		tv_address.setText(""+item.getCity());

		ImageView img_collection = ViewHolder.get(convertView, R.id.img_collection);

		// 参与拍卖的按钮
		TextView btn_join = ViewHolder.get(convertView, R.id.btn_join);
		
		// Only status 1 counts as joined; any other value gets the unchecked icon and the active
		// button.
		if(item.getStatus() == 1){
			img_collection.setImageResource(R.drawable.ic_auction_check);
			btn_join.setText("已参与");
			btn_join.setBackgroundResource(R.drawable.bg_disable);
		}else{
			img_collection.setImageResource(R.drawable.ic_auction_uncheck);
			btn_join.setText("参与拍");
			btn_join.setBackgroundResource(R.drawable.bg_button);
		}
		
		// The listener is replaced on each bind, so a recycled button always reports the position
		// it currently shows.
		btn_join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.join(position);
			}
		});
		
		return convertView;
	}

}
