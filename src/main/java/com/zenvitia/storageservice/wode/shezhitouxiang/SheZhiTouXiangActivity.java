package com.zenvitia.storageservice.wode.shezhitouxiang;

import com.zenvitia.storageservice.BaseActivity;

public class SheZhiTouXiangActivity extends BaseActivity {
}
