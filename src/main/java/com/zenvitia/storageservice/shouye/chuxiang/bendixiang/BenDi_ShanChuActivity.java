/*
 * Lets the user check items of one box in a grid and delete the checked ones. onCreate registers
 * successReceiver for the flag action, reads the "spaceId" extra and loads the items through
 * Constant.BOXITEMDETAIL into list and ShanChuAdapter. Taps toggle single items, the select-all
 * button checks or clears every item, and the delete button posts the checked ids to
 * Constant.DELBOXITEM. A success reply broadcasts flag back to this same activity, whose receiver
 * clears the grid and reloads it. Leaving by the back button or back key broadcasts flag1 before
 * finishing, and onDestroy unregisters the receiver.
 */
package com.zenvitia.storageservice.shouye.chuxiang.bendixiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * 
 * 类名称：BenDi_ShanChuActivity 类描述：本地删除页
 */
@SuppressLint("UseSparseArrays")
public class BenDi_ShanChuActivity extends Activity implements
		View.OnClickListener, BusinessResponse {
	private TextView biaoti_text;// 标题
	private LinearLayout fanhuijain_layout;// 返回键
	private LinearLayout shanchu_layout;// 删除按钮
	private ImageView xuanzhong_zhuangtai;// 全选按钮
	private GridView shanchu_grid;// 删除的gridview控件
	private TextView xuanzhong_shuliang;// 选中数量

	private ShanChuAdapter adapter;// 删除用的adapter
	/**
	 * flag is both sent after a successful delete and listened for by successReceiver, which
	 * reloads the grid. flag1, set by the detail page that opens this one, goes to that page
	 * when this one is left.
	 */
	private String flag = "BenDi_ShanChuActivity";
	public static String flag1;

	/**
	 * One Dian per item; its index is the grid position and getBo is its checked state.
	 */
	private List<Dian> list = new ArrayList<Dian>();

	private ArrayList<String> Ast = new ArrayList<String>();

	/**
	 * Kept in step with the checked entries of list by the tap handler, the select-all button and
	 * the receiver.
	 */
	private int num = 0;// 选中状态的个数

	private String boxlistId;

	/**
	 * Comes from the "spaceId" extra and is sent as "boxId"; it is null if the extra was not
	 * supplied.
	 */
	private String spaceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shanchu);

		// 注册删除广播事件
		IntentFilter intentFilter = new IntentFilter(flag);
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(successReceiver, intentFilter);

		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("删除");

		shanchu_layout = (LinearLayout) findViewById(R.id.shanchu_layout);
		shanchu_layout.setOnClickListener(this);

		shanchu_grid = (GridView) findViewById(R.id.shanchu_grid);
		// 如果点击控件，则动态变换打勾和不打勾的背景
		shanchu_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the ViewHolder the adapter attached to the cell; toggle only flips
				// the visible checkbox.
				ShanChuAdapter.ViewHolder holder = (ShanChuAdapter.ViewHolder) view.getTag();
				holder.dian.toggle();// 反转状态

				boxlistId = list.get(position).getBoxlistId();

				// The branch follows the state stored in list, not the checkbox, and stores its
				// inverse: a checked item becomes false with num one lower, an unchecked one
				// becomes true with num one higher.
				if (list.get(position).getBo()) {

					list.get(position).setBo(holder.dian.isChecked());
					list.get(position).setBo(false);
					num--;
					Log.e("Ast", Ast.toString());

				} else {

					list.get(position).setBo(holder.dian.isChecked());
					list.get(position).setBo(true);
					num++;

					Ast.add(boxlistId);

					Log.e("Ast", Ast.toString());

				}
				// The count is shown as plain text.
				xuanzhong_shuliang.setText(num + "");
			}
		});

		// 全选按钮
		xuanzhong_zhuangtai = (ImageView) findViewById(R.id.xuanzhong_zhuangtai);
		xuanzhong_zhuangtai.setOnClickListener(this);

		xuanzhong_shuliang = (TextView) findViewById(R.id.xuanzhong_shuliang);

		Intent intent = getIntent();
		spaceId = intent.getStringExtra("spaceId");

		bendixiangxiangqing();
	}

	/* 点击监听 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:// 返回键
			sendBroadcast(new Intent(flag1));
			finish();
			break;
		case R.id.xuanzhong_zhuangtai:// 全选按钮
			// True while any item is unchecked: 2 of 3 checked gives true (check all), 3 of 3
			// gives false (clear all).
			boolean quanxuan = num < list.size();
			// num is rebuilt from scratch by counting inside the loop; on an empty list the loop
			// never runs, so the icon and count text stay untouched.
			num = 0;

			// Every item is checked, or unchecked when all are checked already, e.g.
			// [true,false,false] becomes [true,true,true] with num 3.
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
				adapter.notifyDataSetChanged();

				if (list.get(i).getBo()) {

					num++;
				}
				// Updated on every pass, so the text ends on the final count.
				xuanzhong_shuliang.setText(num + "");
			}

			break;
		case R.id.shanchu_layout:// 删除按钮
			// With nothing checked the request carries an empty id string.
			shanchuyunxiangcedangewupin();
			break;
		default:
			break;
		}
	}

	/*
	 * 与网络进行交互 类描述：获取箱子内物品列表
	 */
	public void bendixiangxiangqing() {
		PushData p = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("boxId", spaceId);
		p.httpClientSendWithToken(params, Constant.BOXITEMDETAIL, this);
	}

	/*
	 * 与网络进行交互 类描述：删除选中的物品
	 */
	public void shanchuyunxiangcedangewupin() {
		PushData p = PushData.getInstance();
		RequestParams params = new RequestParams();
		// Ids are taken from list's checked states, e.g. "a,c".
		params.addBodyParameter("boxlistId", getSelectedIds());
		p.httpClientSendWithToken(params, Constant.DELBOXITEM, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo)
			throws JSONException {
		// A null reply means the request failed; only a toast is shown.
		if (jo == null) {
			Toast.makeText(BenDi_ShanChuActivity.this, "连接网络失败，请检查网络",
					Toast.LENGTH_SHORT).show();
		} else if (url.equals(Constant.BOXITEMDETAIL)) {
			Log.e("云相册详情", jo.toString());
			// Each loaded item starts unchecked, and a new adapter is built over list on every
			// successful load.
			if (jo.getString("code").equals("1")) {
				// 返回data的值
				JSONObject job_data = jo.getJSONObject("data");
				JSONArray job = job_data.getJSONArray("items");
				for (int i = 0; i < job.length(); i++) {
					JSONObject jsonObject = job.getJSONObject(i);
					boxlistId = jsonObject.getString("boxlistId");
					String pic = jsonObject.getString("pic");
					Dian dian = new Dian(boxlistId, pic, false);
					list.add(dian);
				}

				// 设置adapter
				adapter = new ShanChuAdapter(BenDi_ShanChuActivity.this, list);
				// 数据添加到适配器
				shanchu_grid.setAdapter(adapter);
			}
		} else if (url.equals(Constant.DELBOXITEM)) {
			Log.e("删除云相册单个物品", jo.toString());
			// On success the flag broadcast reaches successReceiver in this same activity, which
			// triggers the reload; any other code does nothing.
			if (jo.getString("code").equals("1")) {
				Intent intent = new Intent();
				intent.setAction(flag);
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * 类描述：注销广播
	 * 
	 * @see android.app.Activity#onDestroy()
	 * 
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here stops the receiver from outliving the activity.
		unregisterReceiver(successReceiver);
	}

	/**
	 * Runs after a successful delete: the grid is emptied at once, then refilled when the reload
	 * reply arrives.
	 */
	private BroadcastReceiver successReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 删除成功后，清空集合
			list.clear();
			// 更新信息后刷新GridView
			adapter.notifyDataSetChanged();
			// All items are gone, so the checked count restarts at zero.
			num = 0;
			// 刷新xuanzhong_shuliang显示的数字
			xuanzhong_shuliang.setText(num + "");
			// 重新接收web数据
			bendixiangxiangqing();
		}
	};

	// 获取选中项的id
	private String getSelectedIds() {
		// Joins the ids of checked items with commas and drops the trailing one: checked "a" and
		// "c" give "a,c," then "a,c"; nothing checked gives "".
		String s = "";
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getBo()) {
					s += list.get(i).getBoxlistId() + ",";
				}
			}

			if (s.length() > 0) {
				s = s.substring(0, s.length() - 1);
			}
		} else {
			return "";
		}
		return s;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's down event is handled: it behaves like the on-screen back button,
		// and returning true skips the default back handling; other keys fall through.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 通知BenDiXiangXianQingActivity后关闭当前页面

			Intent intent = new Intent();
			intent.setAction(flag1);
			sendBroadcast(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
