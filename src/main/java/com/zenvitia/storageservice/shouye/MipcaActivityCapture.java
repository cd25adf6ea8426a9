/*
 * Opening the camera and creating the surface can happen in either order, so whichever comes
 * second starts the preview. Frames arrive one at a time through a one-shot callback, are decoded
 * on a new thread and handed back to the main thread. A failed decode asks for the next frame; a
 * success sends the text to the server, whose reply ends the screen.
 */
package com.zenvitia.storageservice.shouye;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.zenvitia.storageservice.BaseActivity;
import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.utils.Constant;
import com.zenvitia.storageservice.utils.PushData;
import com.lidroid.xutils.BusinessResponse;
import com.lidroid.xutils.http.RequestParams;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫: decodes a QR or bar code from the camera's preview frames (ZXing), sends it to
 * SKANRESULT, shows the box the server answers with (or its message) and closes.
 */
public class MipcaActivityCapture extends BaseActivity implements View.OnClickListener,
		SurfaceHolder.Callback, Camera.PreviewCallback, BusinessResponse {
	private LinearLayout fanhuijain_layout;
	private TextView biaoti_text;
	private SurfaceHolder surfaceHolder;
	/**
	 * Non-null only from a successful open in onResume until the release in onPause; posted decode
	 * results check it to discard work that finishes after release.
	 */
	private Camera camera;
	private boolean hasSurface;
	/**
	 * Shared by all decode threads; decode resets it after every attempt so no state carries from
	 * one frame to the next.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		Umeng("saoyisao_id");
		fanhuijain_layout = (LinearLayout) findViewById(R.id.fanhuijain_layout);
		fanhuijain_layout.setOnClickListener(this);
		biaoti_text = (TextView) findViewById(R.id.biaoti_text);
		biaoti_text.setText("扫一扫");
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Throws RuntimeException if the camera is busy or access is refused; the screen then
			// closes.
			camera = Camera.open();
		} catch (RuntimeException e) {
			showMessage("无法打开相机");
			finish();
			return;
		}
		// Rotates only what is shown, for portrait use; frames handed to onPreviewFrame keep the
		// sensor's landscape layout.
		camera.setDisplayOrientation(90);
		// A one-shot callback delivers just the next frame and then clears itself, so decoding is
		// paced by results, not frame rate.
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Clearing the callback before stopping and releasing keeps frames from reaching a
			// released camera; nulling the field makes pending results return early.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** A preview frame (NV21): decoded off the main thread; no code found asks for the next frame. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera c) {
		final Camera.Size size = c.getParameters().getPreviewSize();
		new Thread() {
			public void run() {
				final String text = decode(data, size.width, size.height);
				handler.post(new Runnable() {
					public void run() {
						if (camera == null) {
							return;
						}
						if (text == null) {
							camera.setOneShotPreviewCallback(MipcaActivityCapture.this);
						} else {
							// A decoded code is sent with the stored user ID; no further frame is
							// requested, so scanning stops until the reply closes the screen.
							RequestParams params = new RequestParams();
							params.addBodyParameter("userlistId", mySharedPreferences.getString("userId", ""));
							params.addBodyParameter("barCode", text);
							PushData.getInstance().httpClientSendWithToken(params, Constant.SKANRESULT, MipcaActivityCapture.this);
						}
					}
				});
			}
		}.start();
	}

	private String decode(byte[] data, int width, int height) {
		// Uses the first width times height bytes of the NV21 frame, its luminance plane, with the
		// crop set to the whole frame and no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			// With no hints ever set, decodeWithState sets up readers for all supported formats on
			// first use and keeps them for later calls.
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// Not found, checksum and format failures all become null, which the caller treats as
			// try again.
			return null;
		} finally {
			reader.reset();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fanhuijain_layout) {
			finish();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo) throws JSONException {
		if (jo == null) {
			showMessage("连接网络失败，请检查网络");
		} else if (jo.getString("code").equals("1")) {
			JSONObject box = jo.getJSONObject("data");
			showMessage("箱子：" + box.getString("boxName") + "\n箱号：" + box.getString("barCode")
					+ "\n状态：" + box.getString("status"));
		} else {
			showMessage(jo.getString("msg"));
		}
		finish();
	}
}
