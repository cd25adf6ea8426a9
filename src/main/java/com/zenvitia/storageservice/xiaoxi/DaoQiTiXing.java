/*
 * Shows one of two reminder lists, chosen by the "id" extra: "0" requests USERBOXSALELIST and any
 * other value requests USERCHARITYSALELIST. Both requests post the stored userId through PushData,
 * and the replies come back to OnMessageResponse, which tells them apart by the relative url. A
 * reply with code "1" has its data array parsed by Gson into reminders, and a new adapter is built
 * from that list. Tapping a row opens the box detail screen with that row's boxId.
 */
package com.zenvitia.storageservice.xiaoxi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.adapter.DaoQiTiXingAdapter;
import com.zenvitia.storageservice.bean.Daoqitixingliebiao;
import com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang.CangKuXiangXianQingActivity;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class DaoQiTiXing extends BaseActivity implements  View.OnClickListener,BusinessResponse{

	private LinearLayout fanhuijain_layout;
    private Context mContext;
    private TextView biaoti_text;
    private ListView daoqitixing_list;
    private DaoQiTiXingAdapter reminderAdapter;
    /**
     * Filled only by a successful response, and read by the row click handler.
     */
    private List<Daoqitixingliebiao> reminders;
	/**
	 * The "id" extra must be present, because onCreate calls equals on it.
	 */
	private String id;
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daoqitixing);
		// Kept as the context for the analytics calls in onResume and onPause.
		mContext=DaoQiTiXing.this;
		//启动应用，“普通”场景类型
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.onEvent(mContext, "daoqitixing_id");
		
		fanhuijain_layout=(LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(DaoQiTiXing.this);
		biaoti_text=(TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("消息");
		
		id=getIntent().getStringExtra("id");
		daoqitixing_list=(ListView) findViewById(R.id.daoqitixing_list);
		
		daoqitixing_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id)
			{
				// position indexes reminders, which is the list the current adapter was built from.
				// Each successful response replaces both together, so they stay in step.
				String boxId = reminders.get(position).getBoxId();
				Log.e("boxId", boxId);
				Intent intent=new Intent(DaoQiTiXing.this,CangKuXiangXianQingActivity.class);
				intent.putExtra("boxId", boxId);
				startActivity(intent);
				
			}
		});
		// Only the exact string "0" selects the first list; any other value, including the "1"
		// sent by XiaoXiActivity, selects the second.
		if(id.equals("0")){
			jicunchaxun();
		}else {
			yimai();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("DaoQiTiXing");  //统计页面
		MobclickAgent.onResume(mContext);	
	}
	 @Override
		public void onPause() {
			super.onPause();
		  	MobclickAgent.onPageEnd("DaoQiTiXing");
		    MobclickAgent.onPause(mContext);
		}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.fanhuijain_layout:
			finish();
			break;

		default:
			break;
		}

	}
	
	/**
	 * 请求到期提醒列表
	 */
	public void jicunchaxun(){
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		// An empty string is sent when no userId is stored in the preferences.
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		pushData.httpClientSendWithToken(params,Constant.USERBOXSALELIST,DaoQiTiXing.this);
	}
	/**
	 * 请求已卖提醒列表
	 */
	public void yimai(){
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
		pushData.httpClientSendWithToken(params,Constant.USERCHARITYSALELIST,DaoQiTiXing.this);
		
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException
	{
		// A null object means the request failed, so only a toast is shown and the list keeps
		// whatever adapter it already had.
		if (jo == null)
		{
			Toast.makeText(DaoQiTiXing.this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
		}else
			if(url.equals(Constant.USERBOXSALELIST))
			{
				Log.e("jo", jo.toString());
				// Any code other than "1" leaves the list unchanged with no message, while a
				// missing code or data key throws JSONException out of this method.
				if (jo.getString("code").equals("1"))
				{
					
					String data = jo.getString("data");
					Log.e("data", data);
					Gson gson=new Gson();
					// The TypeToken keeps the generic element type, so Gson builds
					// Daoqitixingliebiao objects rather than generic maps.
					reminders = gson.fromJson(data, new TypeToken<ArrayList<Daoqitixingliebiao>>() {}.getType());
					reminderAdapter=new DaoQiTiXingAdapter(reminders,imageLoader);
					daoqitixing_list.setAdapter(reminderAdapter);
				}
				
			}else if(url.equals(Constant.USERCHARITYSALELIST)){
				Log.e("jo", jo.toString());
				if (jo.getString("code").equals("1"))
				{
					
					String data = jo.getString("data");
					Log.e("data", data);
					Gson gson=new Gson();
					reminders = gson.fromJson(data, new TypeToken<ArrayList<Daoqitixingliebiao>>() {}.getType());
					reminderAdapter=new DaoQiTiXingAdapter(reminders,imageLoader);
					daoqitixing_list.setAdapter(reminderAdapter);
				}
			}
		
	}
	
	

}
