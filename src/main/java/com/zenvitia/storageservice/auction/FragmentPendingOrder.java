/*
 * Lists items awaiting settlement as selectable rows, keeps a running total of the selected
 * prices, and sends the selected ids to AuctionComputeActivity. The list is fetched in init and
 * again on each onResume. OnMessageResponse replaces auctions, reports the count to tab 1 of
 * MyAuctionActivity, rebuilds the adapter and recomputes the total and the select-all box. A row
 * click toggles one item's flag and the select-all box sets every flag; both then refresh the
 * adapter and the total. The private helpers scan auctions to derive the total, the all-selected
 * flag, the count and the joined ids.
 */
package com.zenvitia.storageservice.auction;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitia.storageservice.BaseFragment;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.PendingOrderAdapter;
import com.zenvitia.storageservice.bean.AuctionPendingBean;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPendingOrder extends BaseFragment implements
		BusinessResponse {
	private ListView lv_partake;
	private TextView tv_amount;
	private TextView btn_submit;
	private CheckBox cb_all;

	/**
	 * Selection lives in each bean's select flag; null until the first successful reply, and every
	 * reload replaces the list along with its flags.
	 */
	private List<AuctionPendingBean> auctions;
	private PendingOrderAdapter orderAdapter;

	@Override
	public int getContentId() {
		return R.layout.fragment_pending_order;
	}

	@Override
	public void init(View view) {
		lv_partake = (ListView) view.findViewById(R.id.lv_partake);
		tv_amount = (TextView) view.findViewById(R.id.tv_amount);
		cb_all = (CheckBox) view.findViewById(R.id.cb_all);
		btn_submit = (TextView) view.findViewById(R.id.btn_submit);

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submission needs a loaded list with at least one selected item.
				if (auctions == null || auctions.size() <= 0
						|| getSelectedNum() <= 0)
					showMessage("请选择要提交的商品！");
				else {
					Intent intent = new Intent(getActivity(),
							AuctionComputeActivity.class);
					// Ids travel as one comma-joined string, e.g. selected items with ids 12 and
					// 15 give "12,15".
					intent.putExtra("ids", getSelectedIds());
					startActivity(intent);
				}
			}
		});
		
		lv_partake.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// After toggling, the select-all box is re-derived so it is checked only when
				// every item is selected.
				auctions.get(position).setSelect(!auctions.get(position).isSelect());
				orderAdapter.notifyDataSetChanged();
				cb_all.setChecked(getSelected());
				tv_amount.setText(getAmount() + "");
			}
		});
		
		cb_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// By the time this runs the CheckBox has already toggled itself, so isChecked() is
				// the new state copied to every item.
				if (auctions == null)
					return;
				for (int i = 0; i < auctions.size(); i++)
					auctions.get(i).setSelect(cb_all.isChecked());
				orderAdapter.notifyDataSetChanged();
				tv_amount.setText(getAmount() + "");
			}
		});
		initImageLoader();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on resume refreshes the list after returning from AuctionComputeActivity.
		initData();
	}

	public void initData() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId",
				mySharedPreferences.getString("userId", ""));
		pushData.httpClientSendWithToken(params,
				Constant.USERTODEALPAIITEMLIST, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo)
			throws JSONException {
		if (jo == null) {
			showMessage("连接网络失败，请检查网络");
		}else if(jo.getInt("code") == 1){
			String data = jo.getString("data");
			Log.e("data", "data = " + data);
			auctions = new Gson().fromJson(data,
					new TypeToken<ArrayList<AuctionPendingBean>>() {
					}.getType());
			((MyAuctionActivity)getActivity()).refreshNum(1, auctions == null ? 0 : auctions.size());
			orderAdapter = new PendingOrderAdapter(auctions, imageLoader);
			lv_partake.setAdapter(orderAdapter);
			// Sums the price of the selected items; the selection handlers update it too.
			tv_amount.setText(getAmount() + "");
			// For an empty, non-null list getSelected returns true, so the box shows checked.
			cb_all.setChecked(getSelected());
		}else {
			showMessage(jo.getString("msg"));
		}
	}

	/**
	 * Adds the price of each selected item through add; for prices 0.1 and 0.2 the total is 0.3
	 * rather than 0.30000000000000004, and a null list gives 0.
	 */
	private double getAmount() {
		double s = 0;
		if (auctions != null) {
			for (int i = 0; i < auctions.size(); i++) {
				if (auctions.get(i).isSelect())
					s = add(s, Double.valueOf(auctions.get(i).getPrice()));
			}
			return s;
		} else {
			return 0;
		}
	}

	/**
	 * True only for a non-null list with every flag set; the first unselected item returns false
	 * at once.
	 */
	private boolean getSelected() {
		if (auctions != null) {
			for (int i = 0; i < auctions.size(); i++) {
				if (!auctions.get(i).isSelect()) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Counts selected items; the submit button refuses to proceed when this is 0.
	 */
	private int getSelectedNum() {
		int s = 0;
		if (auctions != null) {
			for (int i = 0; i < auctions.size(); i++) {
				if (auctions.get(i).isSelect()) {
					s++;
				}
			}
			return s;
		} else {
			return 0;
		}
	}

	/**
	 * Appends each selected id followed by a comma, then drops the final comma; the result is
	 * empty when nothing is selected.
	 */
	private String getSelectedIds() {
		String s = "";
		if (auctions != null) {
			for (int i = 0; i < auctions.size(); i++) {
				if (auctions.get(i).isSelect()) {
					s += auctions.get(i).getPaiorderitemId() + ",";
				}
			}
			if (s.length() > 0) {
				s = s.substring(0, s.length() - 1);
			}
			return s;
		} else {
			return "";
		}
	}

	/**
	 * 提供（相对）精确的加法运算。
	 * @param v1 被加数
	 * @param v2 加数
	 * @return 两个参数的和
	 */
	public double add(double v1,double v2){ 
		// Double.toString gives the shortest decimal form, so the BigDecimals add those decimal
		// digits instead of the binary expansions, and the sum is converted back to double.
		BigDecimal b1 = new BigDecimal(Double.toString(v1)); 
		BigDecimal b2 = new BigDecimal(Double.toString(v2)); 
		return b1.add(b2).doubleValue(); 
	}
}
