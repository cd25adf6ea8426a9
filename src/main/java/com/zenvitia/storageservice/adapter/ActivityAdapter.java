/*
 * Binds a list of ActivityBean rows into item_activity views, loading each pic through the shared
 * ImageLoader and showing the note in the price view. A moren badge appears on rows whose
 * isdefault is not "0". Tapping set_as_default stores that row's commonId in a field, and
 * Set_as_default posts userId and commonId to Constant.CHOOSECOMMON. Any non-null reply broadcasts
 * the "set_as_default" action through the stored context, so a registered receiver can reload the
 * list.
 */
package com.zenvitia.storageservice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.bean.ActivityBean;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.zenvitia.storageservice.view.ViewHolder;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动
 */
public class ActivityAdapter extends BaseAdapter implements BusinessResponse {

	/**
	 * May be null, in which case getCount reports 0 rows.
	 */
	private List<ActivityBean> data;
	private Context context;
	private ImageLoader imageLoader;
	private String userId;
	/**
	 * Holds only the most recently tapped row's id; each tap overwrites it before the request is
	 * built.
	 */
	private String commonId;

	public ActivityAdapter(Context context, List<ActivityBean> data, ImageLoader imageLoader, String userId) {
		this.context = context;
		this.data = data;
		this.imageLoader = imageLoader;
		this.userId = userId;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public ActivityBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids do not tell rows apart.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view still carries the last row's state, which is why both branches below set
		// the badge visibility explicitly.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity, null);
		}
		final ActivityBean bean = getItem(position);

		ImageView img_logo = ViewHolder.get(convertView, R.id.img_logo);
		imageLoader.displayImage(bean.getPic(), img_logo);

		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		tv_title.setText(bean.getTitle());

		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		tv_price.setText(bean.getNote());

		ImageView set_as_default = ViewHolder.get(convertView, R.id.set_as_default);
		
		ImageView moren = ViewHolder.get(convertView, R.id.moren);
		
		// Only the exact string "0" hides the badge; any other value, such as "1", shows it.
		if (bean.getIsdefault().equals("0")) {
			moren.setVisibility(View.INVISIBLE);
		}else{
			moren.setVisibility(View.VISIBLE);
			moren.setImageResource(R.drawable.moren);
		}
		
		// The tap records the row's commonId and sends it with Set_as_default.
		set_as_default.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonId = bean.getCommonId();
				Log.e("commonId", commonId);
				Set_as_default();
			}
		});
		return convertView;
	}

	/**
	 * 设置默认 参数：用户id，常用联系信息id
	 */
	public void Set_as_default() {
		PushData push = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		params.addBodyParameter("commonId", commonId);
		push.httpClientSendWithToken(params, Constant.CHOOSECOMMON, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// The broadcast depends only on a reply arriving; its code or msg are not checked.
		if (jo != null) {
			Intent intent = new Intent();
			intent.setAction("set_as_default");
			context.sendBroadcast(intent);
		}

	}
}
