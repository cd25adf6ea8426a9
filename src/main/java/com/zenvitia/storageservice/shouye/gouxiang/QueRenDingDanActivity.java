package com.zenvitia.storageservice.shouye.gouxiang;

import com.zenvitia.storageservice.BaseActivity;

public class QueRenDingDanActivity extends BaseActivity {
}
