/*
 * A menu screen that opens DaoQiTiXing for one of two reminder lists. Tapping daoqitixing passes
 * id "0" and tapping yimaitixing passes "1", and DaoQiTiXing reads this extra to choose which list
 * to request. The back layout closes the screen, and analytics page tracking starts in onResume
 * and ends in onPause.
 */
package com.zenvitia.storageservice.xiaoxi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitia.storageservice.R;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("UseSparseArrays")
public class XiaoXiActivity extends Activity implements View.OnClickListener{

	private LinearLayout fanhuijain_layout,daoqitixing;
    private Context mContext;
    private TextView biaoti_text;
    private LinearLayout yimaitixing;
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature has to run before setContentView, because window features cannot be
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
            
		
		setContentView(R.layout.xiaoxi);
		mContext = XiaoXiActivity.this;
		//启动应用，“普通”场景类型
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.onEvent(mContext, "xiaoxi_id");
		
		fanhuijain_layout=(LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(XiaoXiActivity.this);
		biaoti_text=(TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("消息");
		
		daoqitixing=(LinearLayout) findViewById(R.id.daoqitixing);
		daoqitixing.setOnClickListener(this);
		yimaitixing=(LinearLayout) findViewById(R.id.yimaitixing);
		yimaitixing.setOnClickListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("XiaoXiActivity");  //统计页面
		MobclickAgent.onResume(mContext);	
	}
	 @Override
		public void onPause() {
			super.onPause();
		  	MobclickAgent.onPageEnd("XiaoXiActivity");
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
			
		case R.id.daoqitixing:
			Intent intent=new Intent(XiaoXiActivity.this,DaoQiTiXing.class);
			// Must stay exactly "0", because DaoQiTiXing compares the extra with equals("0") to
			// request USERBOXSALELIST.
			intent.putExtra("id", "0");
			startActivity(intent);
			break;
			
		case R.id.yimaitixing:
			Intent intent1=new Intent(XiaoXiActivity.this,DaoQiTiXing.class);
			// Any value other than "0" makes DaoQiTiXing request USERCHARITYSALELIST.
			intent1.putExtra("id", "1");
			startActivity(intent1);
			break;

		default:
			break;
		}

	}

	
}
