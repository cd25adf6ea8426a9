/*
 * Fetches the stored user's box list from COMMONBOXITEMLIST and shows it in a ListView where each
 * row carries a checked flag. The flags live in the XuanZhongBean_BenDi objects that the adapter
 * shares, and num counts the true ones for the label juanzeng_quanxuan. Row taps flip one flag,
 * and the select-all icon sets all flags at once. The take-out button joins the checked box ids
 * and opens CangKuZhuanJiaoActivity. A broadcast with action flag clears the list, resets num and
 * fetches again; the receiver is registered in onCreateView and unregistered in onDestroy.
 */
package com.zenvitia.storageservice.shouye.chuxiang.juanzengxiang;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.JuanZengXiangAdapter;
import com.zenvitia.storageservice.bean.XuanZhongBean_BenDi;
import com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang.CangKuZhuanJiaoActivity;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 捐赠箱Fragment
 */
@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class JuanZengXiangFragment extends Fragment implements View.OnClickListener,BusinessResponse {
	
	private ListView juanzengxiang_list;
	
	private LinearLayout quzou_juanzengxiang;
	// Read from the "user" preferences under "userId", with "" when nothing was stored, and sent
	// as userlistId.
	private String userId;
	private String boxId;
	private String boxName;
	private String img1;
	private String listNote;
	
	private ImageView juanzeng_xuanzhongtu;
	private TextView juanzeng_quanxuan;
	
	private JuanZengXiangAdapter adapter;
	
	// The same list object is handed to each adapter, so changing a bean's flag and calling
	// notifyDataSetChanged is enough to redraw it.
	private List<XuanZhongBean_BenDi> list;
	
	private SharedPreferences mySharedPreferences;
	// Action name of the refresh broadcast; any broadcast with this action clears and reloads the
	// list.
	private String flag = "JuanZengXiangFragment";// 刷新广播的标识
	// Number of beans whose flag is true; row taps, select-all and the refresh receiver keep it in
	// step.
	private int num = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.juanzengxiang, null);

		// 设置为开发者模式可以看到更多的日志信息
		MobclickAgent.setDebugMode(true);

		// 关闭自动的Activity页面统计，改为手动统计页面
		MobclickAgent.openActivityDurationTrack(false);

		// 设置统计场景类型为普通统计
		MobclickAgent.setScenarioType(getActivity(), MobclickAgent.EScenarioType.E_UM_NORMAL);

		// 设置用户自定义事件
		MobclickAgent.onEvent(getActivity(), "juanzengxiang_id");
		
		
		// The receiver needs list, adapter and the label, so it must only run after they exist; it
		// stays registered until onDestroy.
		IntentFilter myfilter = new IntentFilter(flag);
		getActivity().registerReceiver(successReceiver, myfilter);
		
		// A fresh list before the request, because the response appends to it.
		list = new ArrayList<XuanZhongBean_BenDi>();
		juanzeng_xuanzhongtu = (ImageView) v.findViewById(R.id.juanzeng_xuanzhongtu);
		juanzeng_xuanzhongtu.setOnClickListener(this);
		
		juanzeng_quanxuan = (TextView) v.findViewById(R.id.juanzeng_quanxuan);
		
		quzou_juanzengxiang = (LinearLayout) v.findViewById(R.id.quzou_juanzengxiang);
		quzou_juanzengxiang.setOnClickListener(this);
		
		juanzengxiang_list = (ListView) v.findViewById(R.id.juanzengxiang_list);
		juanzengxiang_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// 改变CheckBox的状态
				JuanZengXiangAdapter.ViewHolder holder = (JuanZengXiangAdapter.ViewHolder) v.getTag();
				holder.radio.toggle();	
				// boxId is set to the last tapped row whether it was selected or deselected; the
				// take-out button sends the checked rows' ids instead.
				boxId = list.get(position).getBoxId();
				// The stored flag, not the checkbox, decides the count. Example: num is 2 and the
				// row's flag is true, so the flag becomes false and num becomes 1.
				if(list.get(position).getBo()){
					// 将CheckBox的选中状况记录下来
					list.get(position).setBo(holder.radio.isChecked());
					
					// The earlier setBo is overwritten here, so the flag always ends as the
					// inverse of its old value.
					list.get(position).setBo(false);
					
					num--;
				}else{
					// 将CheckBox的选中状况记录下来
					list.get(position).setBo(holder.radio.isChecked());
					
					list.get(position).setBo(true);
					
					num++;
				}
				
				adapter.notifyDataSetChanged();
				juanzeng_quanxuan.setText(num+"");

			}
		});
		
		mySharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		userId = mySharedPreferences.getString("userId", "");
		
		// Sent after the views are bound, because the response sets juanzengxiang_list's adapter.
		juanzengxiang();
		
		return v;
	}
	
	
	@Override
	public void onResume() {
	    super.onResume();
	    // The page name must match the one passed to onPageEnd in onPause.
	    MobclickAgent.onPageStart("JuanZengXiangFragment"); //统计页面，与onPageEnd对应
	    MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("JuanZengXiangFragment");
	    MobclickAgent.onPause(getActivity());
	}
	
	// 收到广播后清空列表并重新加载捐赠箱列表
		private BroadcastReceiver successReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// Cleared first, because the response appends, and old rows would otherwise be
				// listed twice.
				list.clear();
				
				// adapter stays null until the first successful response.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
				num = 0;
				juanzeng_quanxuan.setText(num+"");
				
				juanzengxiang();
			}
		};

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.juanzeng_xuanzhongtu:// 全选按钮
			// Select-all checks every row, or unchecks them all when all were checked, then
			// recounts from zero. Example: flags true,false,false become true,true,true and num
			// is 3. The icon shows the new state.
			boolean quanxuan = num < list.size();
			// With an empty list, quanxuan is false, the loop does not run, and num stays 0 with
			// the icon unchanged.
			num = 0;
			for(int i = 0; i < list.size(); i++) {
				if(!quanxuan){	
					juanzeng_xuanzhongtu.setImageResource(R.drawable.ic_cb_unchecked);
					list.get(i).setBo(false);
				}else{
					juanzeng_xuanzhongtu.setImageResource(R.drawable.ic_cb_checked);
					
					list.get(i).setBo(true);
				}
				
				
				adapter.notifyDataSetChanged();
				
				if(list.get(i).getBo()){
					num++;
				}
				
				// Set inside the loop, so after the last row it shows the full count.
				juanzeng_quanxuan.setText(num+"");
			}
			
			break;
			
		case R.id.quzou_juanzengxiang:// 取走按钮
			Intent intenty = new Intent(getActivity(),CangKuZhuanJiaoActivity.class);
			// The checked rows' ids joined by ","; "" when no row is checked.
			boxId = "";
			for(int i = 0; i < list.size(); i++) {
				if(list.get(i).getBo()){
					// Example: rows with ids "7" and "9" checked give "7,9".
					boxId += (boxId.equals("") ? "" : ",") + list.get(i).getBoxId();
				}
			}
			// The key is "spaceId" even though the value holds box ids.
			intenty.putExtra("spaceId", boxId);
			startActivity(intenty);
			
			break;
			default:
				break;
		}
	}
	
	
	// Posts userlistId with the token; the reply comes back through OnMessageResponse on this
	// fragment.
	public void juanzengxiang(){
	    PushData pushData = PushData.getInstance();
	    RequestParams params = new RequestParams();		
	    params.addBodyParameter("userlistId" ,userId);	
		pushData.httpClientSendWithToken(params, Constant.COMMONBOXITEMLIST, this);
	 }


	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null reply is treated as a network failure; the list is left as it was.
		if (jo == null) {
			 Toast.makeText(getActivity(), "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
    	 }else if(url.equals(Constant.COMMONBOXITEMLIST)){
			Log.e("捐赠箱列表",jo.toString());
			// Only code "1" fills the list; other codes are ignored, and a missing key throws
			// JSONException to the caller.
			if(jo.getString("code").equals("1")){
				JSONArray job = jo.getJSONArray("data");
				for(int i =0;i<job.length();i++){
					JSONObject jot = job.getJSONObject(i);
					// These fields are overwritten for every row, so after the loop they hold the
					// last row's values.
					boxId = jot.getString("boxId");
					boxName = jot.getString("boxName");
					String storeTime = jot.getString("storeTime");
					String boxNum = jot.getString("boxNum");
					String status = jot.getString("status");
					listNote = jot.getString("listNote");
					img1 = jot.getString("img1");
					String img2 = jot.getString("img2");
					String img3 = jot.getString("img3");
					String img4 = jot.getString("img4");
					
					// Every new row starts unchecked, which keeps num valid without recounting.
					list.add(new XuanZhongBean_BenDi(boxId, boxName, storeTime, boxNum, status, listNote, img1 , img2, img3, img4, false));
				}
				// A new adapter on each successful reply, wrapping the same shared list.
				adapter = new JuanZengXiangAdapter(getActivity(), list);
				juanzengxiang_list.setAdapter(adapter);
			 }
		}
	}

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView; getActivity() must still return the
		// activity here.
		getActivity().unregisterReceiver(successReceiver);
	}

}
