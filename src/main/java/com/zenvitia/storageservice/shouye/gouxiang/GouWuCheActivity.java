/*
 * Shows the storage-box catalogue and a popup of the user's cart, and keeps the box count and
 * running total in step with a remote cart. onCreate wires the views, requests the catalogue and,
 * when a userId is stored, the cart. Every request goes through PushData with this activity as
 * callback, and OnMessageResponse fills data with catalogue rows or data1 with cart rows and
 * updates cartNum and zongjiage. Plus and minus taps on a cart row change the counters locally and
 * send a request for that row. When the server reports a row at zero boxes, a broadcast with the
 * action in flag makes successReceiver clear the cart state and load it again.
 */
package com.zenvitia.storageservice.shouye.gouxiang;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.LoginActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.GouWuCheAdapter;
import com.zenvitia.storageservice.adapter.GouWuCheTanKuangAdapter;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shopping cart screen for storage boxes. cartNum holds the number of boxes in the cart and zongjiage
 * the total price. Every request sends its reply to OnMessageResponse, which picks
 * the branch by url.
 */
@SuppressLint("UseSparseArrays")
public class GouWuCheActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	private LinearLayout fanhuijain_layout;// 返回键
	private TextView biaoti_text;// 标题
	private ImageView gouwuche_tubiao, tankuang_tupian;// 购物车弹框展示
	private LinearLayout gouwuchexianshi;
	private TextView gouwuche_gong;
	private TextView gouwu_shu, gouwu_shu1;// 购物车中商品数量
	private LinearLayout gouwu_shu_layout, gouwu_shu1_layout, qingkonggouwuche,
			quanbu, xuanhaole;
	private ListView gouwuche_list, gouwuche_tankuang_list;
	/**
	 * Catalogue rows, one map per box with keys boxId, img1, name, boxprice, weight, height,
	 * length and width. List positions index straight into it.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Cart rows for the popup, keyed buyboxorderdetailId, price, boxName and buyNum. buyNum is
	 * stored as a String and parsed where it is needed.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	/**
	 * Each of map and map1 serves twice: as a builder while a reply is parsed, and as the row last
	 * tapped in its list.
	 */
	private Map<String, Object> map, map1;
	private GouWuCheAdapter adapter;
	private GouWuCheTanKuangAdapter adapter1;
	/**
	 * Request inputs: boxId feeds jiarugouwuche, boxprice feeds its reply, and buyboxorderdetailId
	 * feeds the quantity requests. Parsing a reply also overwrites them, so the tap handlers set
	 * them again right before each request.
	 */
	private String boxId, boxprice, price, buyboxorderdetailId;
	/**
	 * Broadcast action used both by the receiver's filter and by the intent sent when a row
	 * reaches zero.
	 */
	private String flag = "GouWuCheActivity";
	/**
	 * boxNum is the quantity of the cart row being changed. It is read from the row's text view
	 * and then overwritten by the server's boxNum in the reply.
	 */
	private int cartNum, boxNum;
	/**
	 * Scratch value holding one row's buyNum inside the SELECTBUYBOXCAR loop.
	 */
	private int rowNum = 0;
	/**
	 * BigDecimal keeps sums of prices exact, e.g. 0.10 added ten times gives 1.00 and not a
	 * rounded binary value.
	 */
	private BigDecimal zongjiage = BigDecimal.ZERO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gouwuche);
		// Analytics setup. Automatic duration tracking is off, so the page is timed by the
		// onPageStart and onPageEnd calls in onResume and onPause.
		MobclickAgent.setDebugMode(true);
		//统计时长
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(this,
				MobclickAgent.EScenarioType.E_UM_NORMAL);
		
		MobclickAgent.onEvent(GouWuCheActivity.this, "gouxiang_id");
		
		// The receiver hears only intents whose action is the value of flag. That intent is sent
		// by the DELBUYBOXCARITEMNUM branch, and onDestroy unregisters the receiver.
		IntentFilter filter = new IntentFilter(flag);
		registerReceiver(successReceiver, filter);
		fanhuijain_layout = (LinearLayout) this
				.findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) this.findViewById(R.id.biaoti_text);
		biaoti_text.setText("购物车");
		gouwuche_tubiao = (ImageView) this.findViewById(R.id.gouwuche_tubiao);
		gouwuche_tubiao.setOnClickListener(this);

		gouwuchexianshi = (LinearLayout) this
				.findViewById(R.id.gouwuchexianshi);
		// The cart popup starts hidden; tapping the cart icon opens it.
		gouwuchexianshi.setVisibility(View.GONE);
		gouwuche_gong = (TextView) this.findViewById(R.id.gouwuche_gong);
		gouwu_shu_layout = (LinearLayout) findViewById(R.id.gouwu_shu_layout);
		gouwu_shu = (TextView) this.findViewById(R.id.gouwu_shu);
		gouwu_shu1_layout = (LinearLayout) findViewById(R.id.gouwu_shu1_layout);
		gouwu_shu1 = (TextView) this.findViewById(R.id.gouwu_shu1);
		// No cart reply has been handled at this point, so the badge's visibility follows the text
		// the layout gives gouwu_shu.
		if (gouwu_shu.getText().toString().equals("0")) {
			gouwu_shu_layout.setVisibility(View.GONE);
		} else {
			gouwu_shu_layout.setVisibility(View.VISIBLE);
		}
		xuanhaole = (LinearLayout) this.findViewById(R.id.xuanhaole);
		xuanhaole.setOnClickListener(this);

		gouwuche_list = (ListView) this.findViewById(R.id.gouwuche_list);
		gouwuche_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Keeps the tapped catalogue row, so the ADDBUYBOXCAR reply can add the boxprice
				// of this row.
				map = data.get(position);
				boxId = map.get("boxId").toString();
				boxprice = map.get("boxprice").toString();
				// The cast needs the adapter to tag every row view with a
				// GouWuCheAdapter.ViewHolder.
				GouWuCheAdapter.ViewHolder viewHolder = (GouWuCheAdapter.ViewHolder) view.getTag();
				// The plus button of a product row gets its listener here, when the row is tapped.
				// GouWuCheAdapter's own listener on the plus button taps the row first, so the first
				// tap on the plus button already adds.
				viewHolder.gouwuche_jia.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the row again at click time, because a later reply may have
						// overwritten boxId and boxprice since the row was tapped.
						boxId = data.get(position).get("boxId").toString();
						boxprice = data.get(position).get("boxprice").toString();
						Log.e("boxprice", boxprice);
						Log.e("boxId", boxId);
						// An empty userId means no login. The user goes to LoginActivity and
						// nothing is added.
						if (mySharedPreferences.getString("userId", "").equals("")) {
							startActivity(new Intent(GouWuCheActivity.this,
									LoginActivity.class));
						} else {
							jiarugouwuche();
						}
					}
				});

			}
		});
		tankuang_tupian = (ImageView) this.findViewById(R.id.tankuang_tupian);
		qingkonggouwuche = (LinearLayout) this
				.findViewById(R.id.qingkonggouwuche);
		quanbu = (LinearLayout) this.findViewById(R.id.quanbu);
		tankuang_tupian.setOnClickListener(this);
		qingkonggouwuche.setOnClickListener(this);
		quanbu.setOnClickListener(this);
		gouwuche_tankuang_list = (ListView) this
				.findViewById(R.id.gouwuche_tankuang_list);
		gouwuche_tankuang_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// The cast needs the popup adapter to tag every row view with a ViewHolder1.
				final GouWuCheTanKuangAdapter.ViewHolder1 viewHolder = (GouWuCheTanKuangAdapter.ViewHolder1) view.getTag();
				map1 = data1.get(position);
				// buyNum is a String here; a value that is not numeric throws
				// NumberFormatException.
				boxNum = Integer.valueOf((String) map1.get("buyNum"));
				price = map1.get("price").toString();
				viewHolder.gouwuche_tankuang_content_jia
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								buyboxorderdetailId = data1.get(position)
										.get("buyboxorderdetailId").toString();
								// The count is read from the row's text view, not from data1,
								// because local taps update only the text. E.g. buyNum "2" shows 3
								// after one plus, and the next tap reads 3.
								boxNum = Integer
										.valueOf(viewHolder.gouwuche_tankuang_content_shuliang
												.getText().toString());
								price = data1.get(position).get("price")
										.toString();
								Log.e("price", price);
								Log.e("zongjiage", zongjiage + "");
								if (boxNum >= 1) {
									if (boxNum >= 1) {

										// The request goes out first, and then the counters change
										// locally without waiting for the reply. E.g. price
										// "30.00", a total of 60.00 and 2 boxes become 3 boxes and
										// 90.00.
										shuliangzengjia();
										boxNum = boxNum + 1;
										cartNum = cartNum + 1;
										gouwu_shu.setText(cartNum + "");
										gouwu_shu1.setText(cartNum + "");
										viewHolder.gouwuche_tankuang_content_shuliang
												.setText(boxNum + "");
										zongjiage = zongjiage.add(new BigDecimal(price));
										gouwuche_gong.setText(zongjiage + "");
									}
								}
							}
						});
				viewHolder.gouwuche_tankuang_content_jian
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								buyboxorderdetailId = data1.get(position)
										.get("buyboxorderdetailId").toString();
								// Like the plus handler, this takes the current count from the
								// text view and the price from data1.
								boxNum = Integer
										.valueOf(viewHolder.gouwuche_tankuang_content_shuliang
												.getText().toString());
								price = data1.get(position).get("price")
										.toString();
								Log.e("price", price);
								Log.e("zongjiage", zongjiage + "");
								// At 1 the request is sent and the local values stay as they are.
								// A reply with boxNum 0 then zeroes the counters and reloads the
								// cart through the broadcast.
								if (boxNum == 1) {
									shuliangjianshao();
								} else if (boxNum > 1) {
									// Above 1 the row count, cartNum and total drop at once. E.g.
									// 3 boxes at 30.00 with a total of 90.00 become 2 boxes and
									// 60.00.
									shuliangjianshao();
									boxNum = boxNum - 1;
									cartNum = cartNum - 1;
									gouwu_shu.setText(cartNum + "");
									gouwu_shu1.setText(cartNum + "");
									viewHolder.gouwuche_tankuang_content_shuliang
											.setText(boxNum + "");
									zongjiage = zongjiage.subtract(new BigDecimal(price));
									gouwuche_gong.setText(zongjiage + "");
								}
							}
						});
			}
		});
		// The catalogue is requested whether or not the user is logged in.
		chuwuxiangliebiao();// 初始化物箱商品列表
		// The cart is fetched on start only for a logged-in user. Otherwise cartNum and the total stay
		// at zero.
		if (!mySharedPreferences.getString("userId", "").equals("")) {
			chakangouwuche();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GouWuCheActivity");
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GouWuCheActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuijain_layout:
			GouWuCheActivity.this.finish();
			break;
		case R.id.gouwuche_tubiao:// 点击购物车图标，弹出购物车弹框
			gouwuchexianshi.setVisibility(View.VISIBLE);
			quanbu.setVisibility(View.VISIBLE);
			// The icon stays hidden while the popup is open; the quanbu and tankuang_tupian taps
			// show it again.
			gouwuche_tubiao.setVisibility(View.INVISIBLE);
			// The SELECTBUYBOXCAR handler appends rows and adds to cartNum and zongjiage rather than
			// replacing them, so all three must be cleared before asking again.
			data1.clear();
			if (adapter1 != null) {
				adapter1.notifyDataSetChanged();
			}
			cartNum = 0;
			zongjiage = BigDecimal.ZERO;
			// With no login the counters have been zeroed but no cart is requested, so the popup
			// stays empty.
			if (mySharedPreferences.getString("userId", "").equals("")) {
				startActivity(new Intent(GouWuCheActivity.this,
						LoginActivity.class));
			} else {
				chakangouwuche();// 查看购物车信息
			}
			break;
		// Opens order confirmation; the intent carries no cart data.
		case R.id.xuanhaole:
			startActivity(new Intent(GouWuCheActivity.this,
					QueRenDingDanActivity.class));
			break;
		case R.id.quanbu:
			// Hides only the quanbu layout and shows the icon again; gouwuchexianshi keeps its
			// visibility. The badge shows only if data1 holds at least one row.
			quanbu.setVisibility(View.GONE);
			gouwuche_tubiao.setVisibility(View.VISIBLE);
			gouwu_shu.setVisibility(View.VISIBLE);
			if (data1.size() >= 1) {
				gouwu_shu_layout.setVisibility(View.VISIBLE);
			} else {
				gouwu_shu_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.tankuang_tupian:
			// Closes the popup. After a cart clear data1 is empty, so the badge stays hidden.
			gouwuchexianshi.setVisibility(View.GONE);
			gouwuche_tubiao.setVisibility(View.VISIBLE);
			gouwu_shu.setVisibility(View.VISIBLE);
			if (data1.size() >= 1) {
				gouwu_shu_layout.setVisibility(View.VISIBLE);
			} else {
				gouwu_shu_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.qingkonggouwuche:
			// The popup closes before the clear request. The rows and counters are reset only when
			// the DELBUYBOXCAR reply has code "1".
			gouwuchexianshi.setVisibility(View.GONE);
			gouwuche_tubiao.setVisibility(View.VISIBLE);
			gouwu_shu.setVisibility(View.VISIBLE);
			if (mySharedPreferences.getString("userId", "").equals("")) {
				startActivity(new Intent(GouWuCheActivity.this,
						LoginActivity.class));
			} else {
				qingkong();// 清空购物车
			}
			break;
		default:
			break;
		}
	}

	// 初始化物箱商品列表
	public void chuwuxiangliebiao() {
		// Sends no parameters; the BOXLIST branch of OnMessageResponse handles the reply.
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		pushData.httpClientSendWithToken(params, Constant.BOXLIST, this);
	}

	// 清空购物车
	public void qingkong() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId",
				mySharedPreferences.getString("userId", ""));
		pushData.httpClientSendWithToken(params, Constant.DELBUYBOXCAR, this);
	}

	// 查看购物车
	public void chakangouwuche() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		// The SELECTBUYBOXCAR reply appends to data1 and adds to cartNum and zongjiage, so every
		// caller clears those three first.
		params.addBodyParameter("userlistId",
				mySharedPreferences.getString("userId", ""));
		pushData.httpClientSendWithToken(params, Constant.SELECTBUYBOXCAR, this);
	}

	// 加入购物车
	public void jiarugouwuche() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId",
				mySharedPreferences.getString("userId", ""));
		// boxId must already hold the tapped row's id, because the reply branch adds boxprice on
		// the assumption that it is the same row.
		params.addBodyParameter("boxId", boxId);
		pushData.httpClientSendWithToken(params, Constant.ADDBUYBOXCAR, this);
	}

	// 箱子增加
	public void shuliangzengjia() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		// buyboxorderdetailId is set by the tap handler just before this call. The reply stores
		// the server's count in boxNum.
		params.addBodyParameter("buyboxorderdetailId", buyboxorderdetailId);
		pushData.httpClientSendWithToken(params, Constant.ADDBUYBOXCARITEMNUM,
				this);
	}

	// 箱子减少
	public void shuliangjianshao() {
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		// The boxNum in the reply decides whether the cart is reloaded.
		params.addBodyParameter("buyboxorderdetailId", buyboxorderdetailId);
		pushData.httpClientSendWithToken(params, Constant.DELBUYBOXCARITEMNUM,
				this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null reply counts as a network failure: a toast is shown and no state changes.
		if (jo == null) {
			Toast.makeText(GouWuCheActivity.this, "连接网络失败，请检查网络",
					Toast.LENGTH_SHORT).show();
		} else {
			// The branch is chosen by comparing url with the Constant the request was sent to. In
			// every branch a reply whose code is not "1" changes nothing, and a missing key throws
			// JSONException to the caller.
			if (url.equals(Constant.BOXLIST)) {
				Log.e("储物箱商品列表", jo.toString());
				String code = jo.getString("code");
				if (code.equals("1")) {
					JSONArray job = jo.getJSONArray("data");
					for (int i = 0; i < job.length(); i++) {
						JSONObject j = job.getJSONObject(i);
						// The boxId and boxprice fields are overwritten on each row, so after the
						// loop they hold the values of the last catalogue row.
						boxId = j.getString("boxId");
						String img1 = j.getString("img1");
						String name = j.getString("name");
						boxprice = j.getString("boxprice");
						String weight = j.getString("weight");
						String height = j.getString("height");
						String length = j.getString("length");
						String width = j.getString("width");
						map = new HashMap<String, Object>();
						map.put("boxId", boxId);
						map.put("img1", img1);
						map.put("name", name);
						map.put("boxprice", boxprice);
						map.put("weight", weight);
						map.put("height", height);
						map.put("length", length);
						map.put("width", width);
						this.data.add(map);
					}
					// The adapter is built over data itself, so it shows every row appended so
					// far.
					adapter = new GouWuCheAdapter(GouWuCheActivity.this, data);
					gouwuche_list.setAdapter(adapter);
				}
			} else if (url.equals(Constant.DELBUYBOXCAR)) {
				Log.e("清空购箱购物车", jo.toString());
				String code = jo.getString("code");
				if (code.equals("1")) {
					// A successful clear empties the popup rows and zeroes both badges, the count
					// and the total.
					data1.clear();
					if (adapter1 != null) {
						adapter1.notifyDataSetChanged();
					}
					gouwu_shu_layout.setVisibility(View.GONE);
					cartNum = 0;
					gouwu_shu1_layout.setVisibility(View.GONE);
					zongjiage = BigDecimal.ZERO;
					gouwuche_gong.setText(zongjiage + "");
				}
			} else if (url.equals(Constant.SELECTBUYBOXCAR)) {
				Log.e("查看购箱购物车", jo.toString());
				String code = jo.getString("code");
				if (code.equals("1")) {
					// E.g. rows (price 30.00, buyNum 2) and (price 15.50, buyNum 1) give cartNum 3
					// and zongjiage 60.00 + 15.50 = 75.50.
					JSONArray j = jo.getJSONArray("data");
					for (int i = 0; i < j.length(); i++) {
						JSONObject job = j.getJSONObject(i);
						// The buyboxorderdetailId and price fields end up holding the last row's
						// values; the tap handlers set them again before use.
						buyboxorderdetailId = job
								.getString("buyboxorderdetailId");
						price = job.getString("price");
						String boxName = job.getString("boxName");
						String buyNum = job.getString("buyNum");
						map1 = new HashMap<String, Object>();
						map1.put("buyboxorderdetailId", buyboxorderdetailId);
						map1.put("price", price);
						map1.put("boxName", boxName);
						map1.put("buyNum", buyNum);
						this.data1.add(map1);
						// cartNum adds up buyNum over all rows, giving the total box count, not the
						// number of rows.
						cartNum = cartNum + Integer.valueOf(buyNum);
						rowNum = rowNum + Integer.valueOf(buyNum);
						Log.e("ky", rowNum + "");
						// Cart prices keep their decimal part: price "30.00" with buyNum "2" adds
						// 60.00 to zongjiage.
						Log.e("price", price);
						zongjiage = zongjiage.add(new BigDecimal(price).multiply(new BigDecimal(rowNum)));
						gouwuche_gong.setText(zongjiage + "");
						// rowNum is reset after every row, so each row contributes only its own unit
						// price times its own buyNum.
						rowNum = 0;
					}
					adapter1 = new GouWuCheTanKuangAdapter(
							GouWuCheActivity.this, data1);
					gouwuche_tankuang_list.setAdapter(adapter1);
					// After a load the popup badge shows and the main badge hides, and both show
					// cartNum as text.
					gouwu_shu1_layout.setVisibility(View.VISIBLE);
					gouwu_shu_layout.setVisibility(View.GONE);
					gouwu_shu.setText(cartNum + "");
					gouwu_shu1.setText(cartNum + "");
				}
			} else if (url.equals(Constant.ADDBUYBOXCAR)) {
				Log.e("购箱加入购物车", jo.toString());
				String code = jo.getString("code");
				if (code.equals("1")) {
					// Here the count and total change only after a successful reply, while the
					// popup's plus and minus change them before the reply arrives.
					gouwu_shu_layout.setVisibility(View.VISIBLE);
					cartNum = cartNum + 1;
					gouwu_shu.setText(cartNum + "");
					// boxprice comes from the list row tapped in onItemClick, not from the cart rows.
					zongjiage = zongjiage.add(new BigDecimal(boxprice));
					gouwuche_gong.setText(zongjiage + "");
				}
			} else if (url.equals(Constant.ADDBUYBOXCARITEMNUM)) {
				Log.e("购箱购物车增加箱子数量", jo.toString());
				String code = jo.getString("code");
				if (code.equals("1")) {
					// This local data shadows the catalogue field data inside this block.
					JSONObject data = jo.getJSONObject("data");
					boxNum = data.getInt("boxNum");
				}
			} else if (url.equals(Constant.DELBUYBOXCARITEMNUM)) {
				Log.e("购箱购物车减少箱子数量", jo.toString());
				String code = jo.getString("code");
				if (code.equals("1")) {
					JSONObject data = jo.getJSONObject("data");
					// Same shadowing of data as in the branch above; boxNum now holds the server's
					// count for the row.
					boxNum = data.getInt("boxNum");
					// When the server reports zero boxes left, the counters are zeroed before the
					// broadcast. The receiver's reload then adds up cartNum and zongjiage again from a
					// clean start.
					if (boxNum == 0) {
						cartNum = 0;
						gouwu_shu1_layout.setVisibility(View.GONE);
						// sendBroadcast delivers the intent asynchronously, so the zeroing below
						// still happens before the receiver runs its reload.
						Intent intent = new Intent();
						intent.setAction(flag);
						sendBroadcast(intent);
						zongjiage = BigDecimal.ZERO;
						gouwuche_gong.setText(zongjiage + "");
					}

				}
			}
		}
	}

	// 箱子数量减为0后广播接收，重新查看购物车信息
	private BroadcastReceiver successReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears the popup rows, the count and the total before chakangouwuche adds up the
			// fresh ones, so nothing is doubled and an emptied cart shows 0. The popup's adapter
			// exists only once the cart has been loaded.
			data1.clear();
			cartNum = 0;
			zongjiage = BigDecimal.ZERO;
			gouwuche_gong.setText(zongjiage + "");
			if (adapter1 != null) {
				adapter1.notifyDataSetChanged();
			}
			// The reload goes through the SELECTBUYBOXCAR branch, which builds adapter1 again over
			// the cleared data1.
			chakangouwuche();
		}
	};

	// 解绑广播接收
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This call pairs with registerReceiver in onCreate; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(successReceiver);
	}
}
