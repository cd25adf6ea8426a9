/*
 * Callback that hands a loaded bitmap to the ImageView it is meant for.
 */
package com.zenvitia.storageservice.shouye.chuxiang.shangchuantupian;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	public void resultImgCall(ImageView imageView,Bitmap bitmap);
}
