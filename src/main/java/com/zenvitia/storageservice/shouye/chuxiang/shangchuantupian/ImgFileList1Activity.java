package com.zenvitia.storageservice.shouye.chuxiang.shangchuantupian;

import com.zenvitia.storageservice.BaseActivity;

public class ImgFileList1Activity extends BaseActivity {
}
