/*
 * Builds the home screen and checks for a newer app version. Each tile or header button launches
 * an activity; the storage tile goes to login instead when no user id is saved. On creation,
 * isopen() asks the server for the latest version, and OnMessageResponse shows an update dialog
 * when the server's code is higher than the installed one. Accepting downloads the APK on a worker
 * thread. down() then returns to the main thread, where update() opens the installer only if the
 * archive has this app's package name and signatures. The slideshow plays only between onResume
 * and onPause.
 */
package com.zenvitia.storageservice.shouye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvitia.storageservice.LoginActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.auction.AuctionActivity;
import com.zenvitia.storageservice.bazaar.BazaarActivity;
import com.zenvitia.storageservice.shouye.chuxiang.CXZhuYeActivity;
import com.zenvitia.storageservice.shouye.dingdan.DingDanShouYeActivity;
import com.zenvitia.storageservice.shouye.gouxiang.GouWuCheActivity;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.zenvitia.storageservice.view.Common;
import com.zenvitia.storageservice.view.SlideShowView;
import com.zenvitia.storageservice.xiaoxi.XiaoXiActivity;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class HomePageFragment extends Fragment implements View.OnClickListener,BusinessResponse {
	
	private LinearLayout homepage_xiaoxi,saoyisao;
	private ImageView iv_about_to_fuwu,iv_instrument,iv_about_to_open,ll_auction;
	private com.zenvitia.storageservice.view.SlideShowView slideshowView;
	private RelativeLayout rl_storage_box,rl_buy_box,rl_order;
	/**
	 * Assigned only in onCreateView, so a login made after the view is built is not seen here
	 * until the view is created again; the empty string means no user.
	 */
	private String userId;
	private SharedPreferences mySharedPreferences;
	
	/**  
	 * app名字 
	 * */
	private String m_appNameStr;
	/**  
	 *  下载对话框  
	 * */
	private ProgressDialog m_progressDlg;
	
	
	/**  
	 *  主线程handler  
	 * */
	private Handler m_mainHandler; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout params on the XML root are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.homepage, null);
		saoyisao = (LinearLayout) view.findViewById(R.id.saoyisao);
		saoyisao.setOnClickListener(this);
		homepage_xiaoxi = (LinearLayout) view.findViewById(R.id.homepage_xiaoxi);
		homepage_xiaoxi.setOnClickListener(this);
		
		slideshowView = (SlideShowView) view.findViewById(R.id.slideshowView);
		rl_storage_box = (RelativeLayout) view.findViewById(R.id.rl_storage_box);
		rl_storage_box.setOnClickListener(this);
		rl_buy_box = (RelativeLayout) view.findViewById(R.id.rl_buy_box);
		rl_buy_box.setOnClickListener(this);
		rl_order = (RelativeLayout) view.findViewById(R.id.rl_order);
		rl_order.setOnClickListener(this);
		iv_about_to_fuwu = (ImageView) view.findViewById(R.id.iv_about_to_fuwu);
		iv_about_to_fuwu.setOnClickListener(this);
		iv_instrument = (ImageView) view.findViewById(R.id.iv_instrument);
		iv_instrument.setOnClickListener(this);
		ll_auction= (ImageView) view.findViewById(R.id.ll_auction);
		ll_auction.setOnClickListener(this);
		iv_about_to_open = (ImageView) view.findViewById(R.id.iv_about_to_open);
		iv_about_to_open.setOnClickListener(this);
		
		// Reads the private "user" preferences; a missing "userId" key yields the empty string
		// checked in onClick.
		mySharedPreferences = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE); 
		userId = mySharedPreferences.getString("userId", "");
		
		// Runs before isopen so the handler and progress dialog exist by the time an update can be
		// accepted.
		initVariable();  //初始化变量   

		isopen();
		
		return view;
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.saoyisao:
			startActivity(new Intent(getActivity(), MipcaActivityCapture.class));
			break;
		case R.id.homepage_xiaoxi:
			startActivity(new Intent(getActivity(), XiaoXiActivity.class));
			break;
		case R.id.rl_storage_box:
			// An empty id sends the user to login rather than into the storage screens.
			if (userId.equals("")) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}else{
				startActivity(new Intent(getActivity(), CXZhuYeActivity.class));
			}
			break;
		case R.id.rl_buy_box:
			startActivity(new Intent(getActivity(), GouWuCheActivity.class));
			break;
		case R.id.rl_order:
			startActivity(new Intent(getActivity(), DingDanShouYeActivity.class));
			break;
		case R.id.iv_about_to_fuwu:
			// Both information tiles open the same activity and differ only in the newsid and the
			// title passed as name.
			Intent intent = new Intent(getActivity(), fuwushequ.class);
			intent.putExtra("newsid", "83");
			intent.putExtra("name", "服务社区");
			startActivity(intent);
			break;
		case R.id.iv_instrument:
			Intent intent1 = new Intent(getActivity(), fuwushequ.class);
			intent1.putExtra("newsid", "84");
			intent1.putExtra("name", "用户指南");
			startActivity(intent1);
			break;
		case R.id.iv_about_to_open:
			startActivity(new Intent(getActivity(), BazaarActivity.class));
			break;
		case R.id.ll_auction:
			startActivity(new Intent(getActivity(), AuctionActivity.class));
			break;
		}
	}
	
	/**
	 * Sends an empty parameter set to Constant.VALSYS through the token-carrying request, with
	 * this fragment as the BusinessResponse that receives the reply in OnMessageResponse.
	 */
	public void isopen(){
		PushData pushData = PushData.getInstance();
		RequestParams params = new RequestParams();
		pushData.httpClientSendWithToken(params, Constant.VALSYS,this);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		// A null object is treated as a network failure, and no version check happens. The toast
		// is left out once the fragment has left its activity.
		if (jo == null) {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "连接网络失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Missing "code" or "name" fields make getInt/getString throw JSONException to the
			// caller. For example, server code 12 against installed 11 opens the dialog, while 11
			// or lower does nothing.
			int m_newVerCode = jo.getInt("code");
			String m_newVerName = jo.getString("name");
			int vercode = Common.getVerCode(getActivity());
			// 检测版本
			if (m_newVerCode > vercode) {
				doNewVersionUpdate(m_newVerCode,m_newVerName);
			} 
		}	
	}
	
	@Override
	public void onResume() {
		// Starting here and stopping in onPause ties the slideshow to the fragment being in the
		// foreground.
		slideshowView.startPlay();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		slideshowView.stopPlay();
		super.onPause();
	}
	
	/**  
	 * 初始化变量  
	 * */
	private void initVariable() {
		m_mainHandler = new Handler();
		m_progressDlg = new ProgressDialog(getActivity());
		// Horizontal and determinate, so setMax and setProgress in downFile show bytes received
		// out of the total.
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_progressDlg.setIndeterminate(false);
		// A bare file name under the external storage root; downFile writes to this path and
		// update reads it, so both depend on this one value.
		m_appNameStr = "TheAntOfCar.apk";
	}

	
	/**  
	 * 更新最新版本   
	 * */
	private void doNewVersionUpdate(int m_newVerCode,String m_newVerName) {
		String verName = Common.getVerName(getActivity());
		Log.e("verName", verName);
		String str = "当前版本：" + verName + "," + "最新版本为：" + m_newVerName + " ，是否升级？";
		// The dialog is made non-cancelable below, so only its two buttons close it.
		Dialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("更新")
				.setMessage(str)
				// 更新
				.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						m_progressDlg.setTitle("更新");
						m_progressDlg.setMessage("正在更新...");
						// The download address is fixed; the version code and name only feed the
						// dialog text.
						downFile("http://www.storagebox.example/download/StorageServiceAndroid.apk");
					}
		}).setNegativeButton("稍后再说",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// 点击"稍后再说"按钮之后关闭对话框
						dialog.dismiss();
						dialog.cancel();
					}
				}).create();// 创建
		// 显示对话框

		dialog.setCancelable(false);
		dialog.show();
	}
	
	
	/**
	 * 下载文件
	 * */

	private void downFile(final String url) {
		// Shown on the calling main thread before the worker starts, so the dialog is up while
		// bytes arrive.
		m_progressDlg.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// An unknown length comes back as -1, and progress is then never set. With a
					// known 3,000,000-byte body, three full 1024-byte reads bring count to 3072.
					long length = entity.getContentLength();
					m_progressDlg.setMax((int) length);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					// With no content stream nothing is written, yet down() still runs and
					// update() checks whatever file is at that path.
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								m_appNameStr);

						// Opening the stream this way truncates any file already at that path.
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							if (length > 0) {
								m_progressDlg.setProgress(count);
							}
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// Reached on success; the catch blocks below call it too, so the dialog closes
					// on every path.
					down();
				} catch (ClientProtocolException e) {
					// A failed download also closes the dialog: update() then rejects and deletes
					// what was written, with its toast.
					e.printStackTrace();
					down();
				} catch (IOException e) {
					e.printStackTrace();
					down();
				}
			}
		}.start();
	}
	
	
	private void down() {
		
		// down() is called from the download thread. Cancelling the dialog, showing a Toast and
		// starting the installer are therefore moved onto the main thread; the last two not once
		// the fragment has left its activity (the 首页 tab was tapped again meanwhile).
		m_mainHandler.post(new Runnable() {
			public void run() {
				m_progressDlg.cancel();
				if (getActivity() != null) {
					update();
				}
			}
		});
	}
	
	
	/**   
	 * 安装新版的应用程序   
	 * */
	void update() {
		
		// Rebuilt from the same directory and name that downFile wrote to.
		File apkFile = new File(Environment
				.getExternalStorageDirectory(), m_appNameStr);
		// A rejected archive is deleted, so a file that failed the check is not left on storage.
		if (!isSignedLikeThisApp(apkFile)) {
			apkFile.delete();
			Toast.makeText(getActivity(), "更新文件校验失败",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// ACTION_VIEW with the package-archive MIME type hands the file URI to the system
		// installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * 检查安装包与当前应用的包名和签名是否一致
	 * */
	private boolean isSignedLikeThisApp(File apkFile) {
		// getPackageArchiveInfo gives null when the file is missing or cannot be parsed. The
		// result is true only when the package names match and both signature arrays are equal
		// element by element, in order.
		PackageManager pm = getActivity().getPackageManager();
		String packageName = getActivity().getPackageName();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return packageName.equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// Raised if this app's own package cannot be looked up; treated as a failed check.
			return false;
		}
	}
	
}
