/*
 * Builds the order string from the URL-encoded parameters, then "&", then the sign= part signed
 * with JuanZengActivity.RSA_PRIVATE. It hands the string to PayTask on a new thread, because payV2
 * blocks until the Alipay flow returns.
 */
package com.zenvitia.storageservice.shouye.zhifubao;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang.JuanZengActivity;

import java.util.Map;

/**
 * 支付宝支付一个订单：签好订单串，在子线程里调 PayTask，回到主线程提示支付成功/支付失败，再执行 afterPay（可为 null）。
 */
public class ZhiFuBao {

	public static void payV2(final Activity activity, String userid, String totalmoney, String ordercode,
			final Runnable afterPay) {
		Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(JuanZengActivity.APPID, userid,
				totalmoney, ordercode);
		final String orderInfo = OrderInfoUtil2_0.buildOrderParam(params) + "&"
				+ OrderInfoUtil2_0.getSign(params, JuanZengActivity.RSA_PRIVATE);
		// 必须异步调用
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The second argument asks PayTask to show its loading view. The toast and
				// afterPay touch the UI, so they are posted back with runOnUiThread.
				final PayResult payResult = new PayResult(new PayTask(activity).payV2(orderInfo, true));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 判断resultStatus 为9000则代表支付成功；订单真实的支付结果依赖服务端的异步通知
						Toast.makeText(activity, TextUtils.equals(payResult.getResultStatus(), "9000") ? "支付成功"
								: "支付失败", Toast.LENGTH_SHORT).show();
						if (afterPay != null) {
							afterPay.run();
						}
					}
				});
			}
		}).start();
	}
}
