/*
 * Lets the user pick several items of a space in a grid and delete them in one request. The
 * MBSPACELIST request fills the shared list of Dian entries, all unchecked, and builds the grid
 * adapter over it. Tapping a cell or the select-all icon changes each entry's checked flag and the
 * running count in num. Delete sends the checked ids, comma-joined, to DELMBSPACE. A successful
 * delete broadcasts this screen's own action, and the receiver clears and reloads the grid.
 * Leaving by the back button or back key broadcasts the other action before finishing.
 */
package com.zenvitia.storageservice.shouye.chuxiang.yunxiangce;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.ShanChuAdapter;
import com.zenvitia.storageservice.bean.Dian;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除界面
 * 
 *
 */
@SuppressLint("UseSparseArrays")
public class ShanChuActivity extends BaseActivity implements View.OnClickListener,
		BusinessResponse {
	private LinearLayout fanhuijain_layout;// 返回键
	private TextView biaoti_text;// 标题
	/**
	 * Action this activity both sends after a delete and listens for, so it reloads itself.
	 */
	private String flag = "ShanChuActivity";
	/**
	 * Action broadcast when the screen is left, so any receiver registered for it can react.
	 */
	private String flag1 = "YunXiangCeXianQingActivity";
	private GridView shanchu_grid;
	private ShanChuAdapter adapter;

	private String spaceId;
	private String boxlistId;
	private ImageView xuanzhong_zhuangtai;
	private TextView xuanzhong_shuliang;
	private LinearLayout shanchu_layout;
	/**
	 * Shared with the grid adapter, so changes to it must be followed by notifyDataSetChanged.
	 */
	private List<Dian> list = new ArrayList<Dian>();
	/**
	 * Number of checked entries, kept in step with the flags in list and shown in
	 * xuanzhong_shuliang.
	 */
	private int num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shanchu);
		IntentFilter filter = new IntentFilter(flag);
		// Registered before the first load. Unregistered in onDestroy.
		registerReceiver(successReceiver, filter);
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("删除");
		shanchu_layout = (LinearLayout) findViewById(R.id.shanchu_layout);
		shanchu_layout.setOnClickListener(this);
		shanchu_grid = (GridView) findViewById(R.id.shanchu_grid);
		shanchu_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The cell's tag is the adapter's ViewHolder, whose dian CheckBox is toggled
				// directly here.
				ShanChuAdapter.ViewHolder viewHolder = (ShanChuAdapter.ViewHolder) itemView.getTag();
				viewHolder.dian.toggle();// 切换CheckBox的选中状态
				list.get(position).setBo(viewHolder.dian.isChecked());// 把CheckBox的选中状态保存到列表
				// Example: with two entries checked, tapping an unchecked cell gives 3, and
				// tapping a checked one gives 1.
				num += viewHolder.dian.isChecked() ? 1 : -1;
				xuanzhong_shuliang.setText(num + "");
				// Only records the last tapped id. The delete request uses getSelectedIds instead.
				boxlistId = list.get(position).getBoxlistId();
			}

		});
		xuanzhong_zhuangtai = (ImageView) findViewById(R.id.xuanzhong_zhuangtai);
		xuanzhong_zhuangtai.setOnClickListener(this);
		xuanzhong_shuliang = (TextView) findViewById(R.id.xuanzhong_shuliang);
		spaceId = this.getIntent().getStringExtra("spaceId");
		yunxiangcexiangqing();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fanhuijain_layout:// 返回键
			// The same broadcast-then-finish as onKeyDown, so both ways of leaving notify
			// receivers of flag1.
			Intent yunxiangceDetailIntent2 = new Intent();// 创建Intent对象
			yunxiangceDetailIntent2.setAction(flag1);// 注意与接收广播中设置的action一致
			sendBroadcast(yunxiangceDetailIntent2);
			finish();
			break;
		case R.id.xuanzhong_zhuangtai:
			// Checks every item, or unchecks every item when all are checked already. Example:
			// three items with only the first selected give all three on, num 3. An empty list
			// leaves the counter text unchanged.
			boolean quanxuan = num < list.size();
			num = 0;
			for (int i = 0; i < list.size(); i++) {
				if (!quanxuan) {
					xuanzhong_zhuangtai
							.setImageResource(R.drawable.ic_cb_unchecked);
					list.get(i).setBo(false);
				} else {
					xuanzhong_zhuangtai
							.setImageResource(R.drawable.ic_cb_checked);
					list.get(i).setBo(true);
				}
				// Runs on every pass, so the grid shows the new flags even though adapter is
				// created only by a successful load.
				adapter.notifyDataSetChanged();
				if (list.get(i).getBo()) {
					num++;
				}
				xuanzhong_shuliang.setText(num + "");
			}

			break;
		case R.id.shanchu_layout:
			shanchuyunxiangcedangewupin();
			break;
		default:
			break;
		}

	}

	private BroadcastReceiver successReceiver = new BroadcastReceiver() {

		// Fires after this screen's own successful delete. The list is cleared before reloading so
		// the new items are not appended to the old ones, and the count is reset because every new
		// entry starts unchecked.
		@Override
		public void onReceive(Context context, Intent intent) {
			list.clear();
			adapter.notifyDataSetChanged();
			num = 0;
			xuanzhong_shuliang.setText(num + "");
			yunxiangcexiangqing();
		}
	};

	/**
	 * Requests the space's items. The reply is handled in the MBSPACELIST branch of
	 * OnMessageResponse.
	 */
	public void yunxiangcexiangqing() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("spaceId", spaceId);
		pushData.httpClientSendWithToken(params, Constant.MBSPACELIST, this);
	}

	public void shanchuyunxiangcedangewupin() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		// The server receives all checked ids as one comma-separated string.
		params.addBodyParameter("mbspaceId", getSelectedIds());
		pushData.httpClientSendWithToken(params, Constant.DELMBSPACE, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo)
			throws JSONException {
		if (jo == null) {
			showMessage("连接网络失败，请检查网络");
		} else {
			if (url.equals(Constant.MBSPACELIST)) {
				Log.e("云相册详情", jo.toString());
				if (jo.getString("code").equals("1")) {
					JSONObject data = jo.getJSONObject("data");
					JSONArray items = data.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject job = items.getJSONObject(i);
						boxlistId = job.getString("mbspaceId");
						String pic = job.getString("pic");
						// Every loaded item starts unchecked.
						list.add(new Dian(boxlistId, pic, false));
					}
					// A new adapter is built over the same list on each successful load.
					adapter = new ShanChuAdapter(ShanChuActivity.this, list);
					shanchu_grid.setAdapter(adapter);
				}
			} else if (url.equals(Constant.DELMBSPACE)) {
				Log.e("删除云相册单个物品", jo.toString());
				// Success triggers successReceiver through the flag action, which refreshes the
				// grid.
				if (jo.getString("code").equals("1")) {
					Intent yunxiangceDetailIntent2 = new Intent();// 创建Intent对象
					yunxiangceDetailIntent2.setAction(flag);// 注意与接收广播中设置的action一致
					sendBroadcast(yunxiangceDetailIntent2);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(successReceiver);// 取消广播接收
	}

	/**
	 * Joins the ids of checked entries with commas and trims the trailing comma. Example: entries
	 * a, b, c with a and c checked give "a,c". No checked entries give "".
	 */
	private String getSelectedIds() {
		String ids = "";
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getBo()) {
					ids += list.get(i).getBoxlistId() + ",";
				}
			}
			if (ids.length() > 0)
				ids = ids.substring(0, ids.length() - 1);
			return ids;
		} else
			return "";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Intercepts the back key so it broadcasts flag1 like the on-screen back button. It
		// returns true so the default handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent yunxiangceDetailIntent2 = new Intent();// 创建Intent对象
			yunxiangceDetailIntent2.setAction(flag1);// 注意与接收广播中设置的action一致
			sendBroadcast(yunxiangceDetailIntent2);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
