package com.zenvitia.storageservice.shouye.dingdan.jicun;

import com.zenvitia.storageservice.BaseActivity;

public class JiCunDingDanXiangQingActivity extends BaseActivity {
}
