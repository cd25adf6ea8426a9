package com.zenvitia.storageservice.shouye.dingdan.xufei;

import com.zenvitia.storageservice.BaseActivity;

public class XuFeiDingDanXiangQing1Activity extends BaseActivity {
}
