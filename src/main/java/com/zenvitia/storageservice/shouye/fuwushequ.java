package com.zenvitia.storageservice.shouye;

import com.zenvitia.storageservice.BaseActivity;

public class fuwushequ extends BaseActivity {
}
