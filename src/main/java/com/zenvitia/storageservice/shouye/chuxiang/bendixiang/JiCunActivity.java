package com.zenvitia.storageservice.shouye.chuxiang.bendixiang;

import com.zenvitia.storageservice.BaseActivity;

public class JiCunActivity extends BaseActivity {
}
