package com.zenvitia.storageservice.shouye.dingdan.quhui;

import com.zenvitia.storageservice.BaseActivity;

public class QuHuiDingDanXiangQing1Activity extends BaseActivity {
}
