/*
 * Shows the user's bazaar cart, lets rows be selected, and keeps a select-all checkbox and a
 * running total in step with the selection, then deletes or checks out the selected rows. The cart
 * is reloaded in onResume, so coming back from checkout refreshes it. initData posts the stored
 * user id, and OnMessageResponse rebuilds carts and the adapter. Selection lives in each
 * BazaarCartBean, and getSelected, getSelectedNum, getSelectedIds and getAmount all read it from
 * carts. Delete uses its own callback, which on success calls initData, so the main response
 * reloads the list and dismisses the spinner.
 */
package com.zenvitia.storageservice.bazaar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.BazaarCartAdapter;
import com.zenvitia.storageservice.bean.BazaarCartBean;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BazaarCartActivity extends BaseActivity implements
		OnClickListener, BusinessResponse {

	private ListView lv_cart;
	private CheckBox cb_all;
	private TextView btn_submit;
	private TextView tv_amount;
	private LinearLayout ll_back;
	private LinearLayout ll_right;

	private SharedPreferences mySharedPreferences;

	private ProgressDialog progressDialog;

	private List<BazaarCartBean> carts;
	private BazaarCartAdapter cartAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bazaar_cart);
		Umeng("quanbushiyuangouwuche_id");
		initUI();
		// Must be set before initData reads it; onCreate always runs before onResume, which makes
		// the first call, so the order holds.
		mySharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BazaarCartActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BazaarCartActivity");
		MobclickAgent.onResume(this);
		// Runs on every return to the screen, so the cart is fetched fresh each time it becomes
		// visible.
		progressDialog.show();
		initData();
	}

	private void initUI() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		cb_all = (CheckBox) findViewById(R.id.cb_all);
		btn_submit = (TextView) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		lv_cart = (ListView) findViewById(R.id.lv_cart);

		ll_back.setOnClickListener(this);
		ll_right.setOnClickListener(this);

		lv_cart.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the tapped row, then redraws, re-syncs select-all and recomputes the
				// total so all three reflect the same selection.
				carts.get(position).setSelected(
						!carts.get(position).isSelected());
				cartAdapter.notifyDataSetChanged();
				cb_all.setChecked(getSelected());
				tv_amount.setText(getAmount() + "");
			}
		});

		cb_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// carts is null until the first successful response, so a tap before then does
				// nothing.
				if (carts == null) {
					return;
				}
				for (int i = 0; i < carts.size(); i++) {
					// Copies the checkbox state, which has already flipped on click, to every row.
					carts.get(i).setSelected(cb_all.isChecked());
				}
				cartAdapter.notifyDataSetChanged();
				tv_amount.setText(getAmount() + "");
			}
		});

	}

	private void initData() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		// Falls back to "" when no userId is stored.
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		pushData.httpClientSendWithToken(params, Constant.SELECTBUYITEMCAR,
				this);
	}

	private void delete() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		// Sends the selected ids as one comma-joined string built by getSelectedIds.
		params.addBodyParameter("buyorderitemIds", getSelectedIds());
		Log.v("cart", "selectedids = " + getSelectedIds());
		pushData.httpClientSendWithToken(params, Constant.DELBUYITEMCAR,
				new BusinessResponse() {
					@Override
					public void OnMessageResponse(String url, JSONObject jo)
							throws JSONException {
						if (jo == null) {
							progressDialog.dismiss();
							showMessage("连接网络失败，请检查网络");
						} else {
							// On code 1 the spinner stays up: initData reloads the cart and the
							// main response dismisses it.
							if (jo.getInt("code") == 1) {
								initData();
							} else {
								progressDialog.dismiss();
								showMessage(jo.getString("msg"));
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_right:
			// The delete request is sent only if at least one row is selected.
			if (getSelectedNum() == 0) {
				showMessage("请选择要删除的商品!");
			} else {
				progressDialog.show();
				delete();
			}
			break;

		case R.id.btn_submit:
			if (carts== null || carts.size()==0 || getSelectedNum() == 0) {
				showMessage("请选择要结算的商品!");
			} else {
				Intent intent = new Intent(BazaarCartActivity.this,
						BazaarComputeActivity.class);
				// Checkout receives the same comma-joined id string that delete uses.
				intent.putExtra("ids", getSelectedIds());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		progressDialog.dismiss();
		if (jo == null) {
			showMessage("连接网络失败，请检查网络");
		} else if (jo.getInt("code") != 1) {
			showMessage(jo.getString("msg"));
		} else {
			String data = jo.getString("data");
			Type listType = new TypeToken<ArrayList<BazaarCartBean>>() {
			}.getType();
			Gson gson = new Gson();
			carts = gson.fromJson(data, listType);
			cartAdapter = new BazaarCartAdapter(carts, imageLoader);
			lv_cart.setAdapter(cartAdapter);
			// Total and select-all are recomputed from the selected flags of the newly parsed
			// beans.
			tv_amount.setText(getAmount() + "");
			cb_all.setChecked(getSelected());
		}
	}

	/**
	 * Returns true only when carts exists and no row is unselected; an empty list has no
	 * unselected row, so it returns true.
	 */
	private boolean getSelected() {
		if (carts != null) {
			for (int i = 0; i < carts.size(); i++) {
				if (!carts.get(i).isSelected()) {
					return false;
				}
			}
			return true;
		}
		return false;

	}

	/**
	 * Counts the selected rows; null carts counts as 0.
	 */
	private int getSelectedNum() {
		int result = 0;
		if (carts != null) {
			for (int i = 0; i < carts.size(); i++) {
				if (carts.get(i).isSelected()) {
					result++;
				}
			}
			return result;
		}
		return 0;
	}

	/**
	 * Builds ids with a trailing comma, then strips it; for example, selected ids 5 and 9 give
	 * "5,9," and then "5,9", and no selection gives "".
	 */
	private String getSelectedIds() {
		String result = "";
		if (carts != null) {
			for (int i = 0; i < carts.size(); i++) {
				if (carts.get(i).isSelected()) {
					result += carts.get(i).getBuyorderitemId() + ",";
				}
			}
			if (result.length() > 0) {
				result = result.substring(0, result.length() - 1);
			}
			return result;
		}
		return "";
	}

	// Sums the price of every selected item in the cart
	private double getAmount() {
		// Each price string is parsed with Double.valueOf, so a non-numeric price throws
		// NumberFormatException; the sum goes through add to keep decimal digits exact.
		double result = 0;
		if (carts != null) {
			for (int i = 0; i < carts.size(); i++) {
				if (carts.get(i).isSelected())
					result = add(result, Double.valueOf(carts.get(i).getPrice()));
			}
			return result;
		}
		return 0;
	}
	
    /**
     * Turns each double into a BigDecimal through Double.toString, so the short decimal form is
     * added exactly before converting back; for example, 0.1 and 0.2 give 0.3 here, whereas plain
     * double addition gives 0.30000000000000004.
     */
    public double add(double v1,double v2){
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

}
