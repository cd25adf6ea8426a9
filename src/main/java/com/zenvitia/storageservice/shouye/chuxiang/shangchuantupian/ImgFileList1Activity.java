/*
 * Same folder list as ImgFileListActivity, but a tapped folder opens Imgs1Activity instead of
 * ImgsActivity.
 */
package com.zenvitia.storageservice.shouye.chuxiang.shangchuantupian;

/**
 * 选择图片文件夹，上传到箱子：同 ImgFileListActivity，勾选在 Imgs1Activity
 */
public class ImgFileList1Activity extends ImgFileListActivity {

	@Override
	protected Class<?> imgsActivity() {
		return Imgs1Activity.class;
	}
}
