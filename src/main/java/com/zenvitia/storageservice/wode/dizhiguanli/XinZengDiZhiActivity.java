/*
 * Lets the user create, edit or delete a delivery address and pick its province, city and zone
 * from lists fetched level by level from the server. The "ss" extra picks the mode: "0" opens the
 * region picker at once, and "1" fills the form from extras and shows the delete button. Every
 * request goes through PushData with this activity as the callback, so OnMessageResponse
 * dispatches on the URL. Add, edit and delete results broadcast the flag action and close the
 * screen on code "1", while district results fill one of three lists. The fields parentCode and x
 * carry the picker state between the dialog's click handlers and that callback.
 */
package com.zenvitia.storageservice.wode.dizhiguanli;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.ShengShiXianAdapter;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增和编辑地址
 * x: 0省1市2区
 */
@SuppressLint("UseSparseArrays")
public class XinZengDiZhiActivity extends Activity implements View.OnClickListener, BusinessResponse{
	private LinearLayout fanhuijain_layout;
	private TextView biaoti_text;
	private TextView dizhi_suozaidiqu;// 所在地区
	private EditText dizhi_jiedao;// 街道地址
	private EditText dizhi_xingming;// 姓名
	private EditText dizhi_shoujihao;// 手机号
	private LinearLayout dizhi_shanchu;// 删除该收货地址
	private LinearLayout dizhi_baocun;// 保存该收货地址
	/**
	 * Broadcast action sent after a successful add, edit or delete, just before the screen
	 * finishes.
	 */
	private String flag = "cn.tianqiziben.p2p.dibu_PersonalCentery";
	/**
	 * Scratch maps for the last parsed or clicked row at each level; each holds the keys "codes"
	 * and "name".
	 */
	private Map<String, Object> map;
	private Map<String, Object> map1;
	private Map<String, Object> map2;
	/**
	 * Code of the region whose children the next district request asks for; "0" asks for the top
	 * level, the provinces.
	 */
	private String parentCode = "0";
	/**
	 * Rows of the province, city and zone columns; each response appends to its list, so a list is
	 * cleared before it is requested again.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> data2 = new ArrayList<Map<String, Object>>();
	private LinearLayout layout_sheng;// 省
	private LinearLayout layout_shi;// 市
	private LinearLayout layout_qu;// 区
	private ListView list_sheng;
	private ListView list_shi;
	private ListView list_qu;
	private ShengShiXianAdapter adapter;
	/**
	 * Names of the picked levels, joined without separators into the area text, e.g. province A,
	 * city B and zone C show as "ABC".
	 */
	private String province;
	private String city;
	private String zone;
	private String roadName;
	private String mobilPhone;
	private String userName;
	/**
	 * Only "0" (add) and "1" (edit) are handled; any other value leaves both the setup branch and
	 * the save branch idle.
	 */
	private String ss;// 用于判断是新增还是编辑
	private String addressId;
	private SharedPreferences mySharedPreferences;
	/**
	 * Read from the "user" preferences in onCreate, empty if absent; sent as userlistId when
	 * adding.
	 */
	private String userId;
	/**
	 * Zone code sent as "areaid"; in add mode it stays null until a zone row is clicked, and
	 * saving is refused while it is null.
	 */
	private String areaId;
	/**
	 * Level the next district response belongs to; set by the click handlers and reset to "0" when
	 * the area text is tapped.
	 */
	private String x = "0";
	// 新增、修改
	private String dizhi_jiedaos;
	/**
	 * Snapshots of the text fields taken when saving, read by isopen and bianjia.
	 */
	private String dizhi_xingmings;
	private String dizhi_shoujihaos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xinzengdizhi);
		fanhuijain_layout=(LinearLayout)findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text=(TextView)findViewById(R.id.biaoti_text);
		biaoti_text.setText("收货地址");
		dizhi_suozaidiqu = (TextView) findViewById(R.id.dizhi_suozaidiqu);
		dizhi_suozaidiqu.setOnClickListener(this);
		dizhi_jiedao = (EditText) findViewById(R.id.dizhi_jiedao);
		dizhi_xingming = (EditText) findViewById(R.id.dizhi_xingming);
		dizhi_shoujihao = (EditText) findViewById(R.id.dizhi_shoujihao);
		dizhi_shanchu=(LinearLayout)findViewById(R.id.dizhi_shanchu);
		dizhi_shanchu.setOnClickListener(this);
		dizhi_baocun=(LinearLayout)findViewById(R.id.dizhi_baocun);
		dizhi_baocun.setOnClickListener(this);
		
		// 获取点击的地址返回来的值，其中要判断是修改地址还是新增地址。
		Intent intent = getIntent();
		// Only bianjia and shanchu use addressId; in add mode the delete button is hidden.
		addressId = intent.getStringExtra("addressId");
		ss = intent.getStringExtra("ss");
		
		//判断是新增还是编辑
		if (ss.equals("0")) {// ss == 0为新增
			// The province request is sent before tankuang builds the dialog; the response handler
			// fills list_sheng, which tankuang assigns.
			xuanzeshengshiqu();
			tankuang();
			dizhi_shanchu.setVisibility(View.INVISIBLE);// ss==0时为新增地址，不出现删除按钮。
		} else if (ss.equals("1")) {// ss == 1为编辑
			province = intent.getStringExtra("province");
			city = intent.getStringExtra("city");
			zone = intent.getStringExtra("zone");
			roadName = intent.getStringExtra("roadName");
			mobilPhone = intent.getStringExtra("mobilPhone");
			userName = intent.getStringExtra("userName");
			// In edit mode areaId comes from the extras, so saving works without reopening the
			// picker.
			areaId = intent.getStringExtra("areaId");//在编辑时，用此名称传递给服务器和areaId.

			dizhi_shanchu.setVisibility(View.VISIBLE);// ss=1，为编辑地址，可以删除。
			dizhi_suozaidiqu.setText(province + city + zone);// 获取所在地区。
			dizhi_jiedao.setText(roadName);// 街道地址
			dizhi_xingming.setText(userName);// 姓名
			dizhi_shoujihao.setText(mobilPhone);// 手机号
		}
		mySharedPreferences = getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		userId = mySharedPreferences.getString("userId", "");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fanhuijain_layout://返回按键
			finish();
			break;
		case R.id.dizhi_suozaidiqu:
			// Reset the picker to the province level and drop old province rows so the new
			// response does not append to them.
			parentCode="0";
			x="0";
			data.clear();
			xuanzeshengshiqu();
			tankuang();
			break;
		case R.id.dizhi_shanchu:// 删除该收货地址。
			shanchu();
			break;

		case R.id.dizhi_baocun:// 保存该收货地址
			dizhi_jiedaos = dizhi_jiedao.getText().toString();
			dizhi_xingmings = dizhi_xingming.getText().toString();
			dizhi_shoujihaos = dizhi_shoujihao.getText().toString();
			// All three text fields must be non-empty, and a zone picked (or brought by the edit),
			// before any request is sent.
			if (dizhi_jiedaos.equals("") || dizhi_xingmings.equals("")
					|| dizhi_shoujihaos.equals("") || areaId == null) {
				Toast.makeText(XinZengDiZhiActivity.this, "请将信息补充完整",
						Toast.LENGTH_SHORT).show();
			} else {
				// Add and edit send different keys: add needs userlistId, edit needs addressId.
				if (ss.equals("0")) {
					isopen();
				} else if (ss.equals("1")) {// ss == 1为编辑
					bianjia();
				}
			}

			break;
		default:
			break;
		}

	}

	// 编辑地址 上传数据areaId（县ID）
	// roadName、mobilPhone、userName、addressId
	public void bianjia() {
		// Sends the edited address keyed by addressId; the result returns to OnMessageResponse
		// under Constant.EDITADDRESS.
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("addressId", addressId);
		params.addBodyParameter("areaid", areaId);
		params.addBodyParameter("roadName", dizhi_jiedaos);
		params.addBodyParameter("userName", dizhi_xingmings);
		params.addBodyParameter("mobilPhone", dizhi_shoujihaos);

		pushData.httpClientSendWithToken(params, Constant.EDITADDRESS, this);
	}

	// 添加地址 userId (userlistId)，areaid（县ID）
	// roadName, mobilPhone, userName
	public void isopen() {
		// Sends a new address tied to userId; the result returns under Constant.ADDADDRESS.
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", userId);
		params.addBodyParameter("areaid", areaId);
		params.addBodyParameter("roadName", dizhi_jiedaos);
		params.addBodyParameter("mobilPhone", dizhi_shoujihaos);
		params.addBodyParameter("userName", dizhi_xingmings);
		pushData.httpClientSendWithToken(params, Constant.ADDADDRESS, this);
	}

	// 删除地址 addressId
	public void shanchu() {
		// Sends only addressId; on code "1" the callback broadcasts flag and closes the screen.
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("addressId", addressId);
		pushData.httpClientSendWithToken(params, Constant.DELADDRESS, this);
	}

	// 获取省、市、县/区 parentCode
	public void xuanzeshengshiqu() {
		// Requests the children of parentCode; the callback routes the rows to a column by x, not
		// by the request, so x must name the level being loaded.
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("parentCode", parentCode);
		pushData.httpClientSendWithToken(params, Constant.DISTINCTLIST, this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null object is treated as a network failure; nothing else changes.
		if (jo == null) {
			Toast.makeText(XinZengDiZhiActivity.this, "连接网络失败，请检查网络",
					Toast.LENGTH_SHORT).show();
		} else {
			if (url.equals(Constant.ADDADDRESS)) {
				Log.e("新增地址", jo.toString());
				// Only code "1" counts as success; any other code leaves the screen open with no
				// message.
				String code = jo.getString("code");
				if (code.equals("1")) {
					Intent intent = new Intent();
					intent.setAction(flag);
					sendBroadcast(intent);
					XinZengDiZhiActivity.this.finish();
				}
			} else if (url.equals(Constant.EDITADDRESS)) {
				Log.e("编辑地址", jo.toString());
				String code = jo.getString("code");
				if (code.equals("1")) {
					Intent intent = new Intent();
					intent.setAction(flag);
					sendBroadcast(intent);
					XinZengDiZhiActivity.this.finish();
				}
			} else if (url.equals(Constant.DELADDRESS)) {
				Log.e("删除地址", jo.toString());
				String code = jo.getString("code");
				if (code.equals("1")) {
					Intent intent = new Intent();
					intent.setAction(flag);
					sendBroadcast(intent);
					XinZengDiZhiActivity.this.finish();
				}
			} else if (url.equals(Constant.DISTINCTLIST)) {
				Log.e("省、市、县／区", jo.toString());
				String code = jo.getString("code");
				if (code.equals("1")) {
					// Each branch parses the items' "code" and "name" into maps under "codes" and
					// "name" and appends them; for example, after a province click x is "1", so
					// the cities land in data1 and list_shi.
					if (x.equals("0")) {
						JSONArray job = jo.getJSONArray("data");
						for (int i = 0; i < job.length(); i++) {
							JSONObject jsonObject = job.getJSONObject(i);
							String codes = jsonObject.getString("code");// 省、市级ID
							String name = jsonObject.getString("name");// 名称
							map = new HashMap<String, Object>();
							map.put("codes", codes);
							map.put("name", name);
							data.add(map);
						}
						// 此处为省级的adapter
						adapter = new ShengShiXianAdapter(this, data);
						list_sheng.setAdapter(adapter);
					} else if(x.equals("1")) {
						JSONArray job = jo.getJSONArray("data");
						for (int i = 0; i < job.length(); i++) {
							JSONObject jsonObject = job.getJSONObject(i);
							String codes = jsonObject.getString("code");// 省、市级ID
							String name = jsonObject.getString("name");// 名称
							map1 = new HashMap<String, Object>();
							map1.put("codes", codes);
							map1.put("name", name);
							data1.add(map1);
						}
						// 此处为市级的adapter
						adapter = new ShengShiXianAdapter(this, data1);
						list_shi.setAdapter(adapter);
					}else if(x.equals("2")) {
						JSONArray job = jo.getJSONArray("data");
						for (int i = 0; i < job.length(); i++) {
							JSONObject jsonObject = job.getJSONObject(i);
							String codes = jsonObject.getString("code");// 省、市级ID
							String name = jsonObject.getString("name");// 名称
							map2 = new HashMap<String, Object>();
							map2.put("codes", codes);
							map2.put("name", name);
							data2.add(map2);
						}
						// 此处为区级的adapter
						adapter = new ShengShiXianAdapter(this, data2);
						list_qu.setAdapter(adapter);
					}
				}
			}
		}
	}
/**
 * 弹出框设置
 */
	public void tankuang() {
		// The dialog is shown first, then its window is widened to the display width and given the
		// picker layout.
		final android.app.AlertDialog alertDialog = new AlertDialog.Builder(this)
				.create();
		alertDialog.show();
		WindowManager m = this.getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = alertDialog.getWindow()
				.getAttributes();
		p.width = d.getWidth();
		alertDialog.getWindow().setAttributes(p);
		Window window = alertDialog.getWindow();// 设置窗口部分内容
		window.setContentView(R.layout.xuanzeshengshiqu);

		layout_sheng = (LinearLayout) window.findViewById(R.id.layout_sheng);
		list_sheng = (ListView) window.findViewById(R.id.list_sheng);
		list_sheng.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a province shows the city column and hides the zone column, hiding zones
				// from an earlier pick.
				layout_sheng.setVisibility(View.VISIBLE);
				layout_shi.setVisibility(View.VISIBLE);
				layout_qu.setVisibility(View.GONE);
				map = data.get(position);
				// The province code becomes the parent for the city request.
				parentCode = (String) map.get("codes");
				province = (String) map.get("name");
				data1.clear();
				xuanzeshengshiqu();
				// The callback reads x to route the incoming cities to data1.
				x="1";
			}
		});
		layout_shi=(LinearLayout)window.findViewById(R.id.layout_shi);
		 list_shi = (ListView) window.findViewById(R.id.list_shi);
		 list_shi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Picking a city reveals the zone column next to the other two.
					layout_sheng.setVisibility(View.VISIBLE);
					layout_shi.setVisibility(View.VISIBLE);
					layout_qu.setVisibility(View.VISIBLE);
					map1 = data1.get(position);
					// The city code becomes the parent for the zone request.
					parentCode = (String) map1.get("codes");
					city = (String) map1.get("name");
					xuanzeshengshiqu();					
					// Clears the zone rows so the new city's zones replace the old ones.
					data2.clear();
					x="2";
				}
			});
		 layout_qu=(LinearLayout)window.findViewById(R.id.layout_qu);
		 list_qu = (ListView) window.findViewById(R.id.list_qu);
		 list_qu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Choosing a zone completes the pick: its code becomes areaId and the three
					// names fill the area text, e.g. A, B and C show as "ABC".
					map2 = data2.get(position);
					areaId = (String) map2.get("codes");//县级ID，传递给服务器area参数
					zone = (String) map2.get("name");//县级地区
					dizhi_suozaidiqu.setText(province + city + zone);// 获取所在地区。
					alertDialog.dismiss();
				}
			});
		  // Initial state: only the province column is visible until a province is picked.
		  layout_sheng.setVisibility(View.VISIBLE);
		  layout_shi.setVisibility(View.GONE);
		  layout_qu.setVisibility(View.GONE);
	}

}
