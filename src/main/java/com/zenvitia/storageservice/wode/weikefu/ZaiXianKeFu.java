/*
 * Opens a customer-service chat for a visitor and then closes itself: onCreate logs in as a
 * visitor through KFAPIs, starts a chat with a workgroup and calls finish. A broadcast receiver,
 * registered in onStart and unregistered in onStop so the two calls stay paired, listens for three
 * library actions: connection changes, incoming messages and workgroup online status. A connection
 * change passes its new_state to updateStatus, which may start asynchronous online checks whose
 * answers come back as the status broadcast. Messages and status replies are only logged.
 */
package com.zenvitia.storageservice.wode.weikefu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.appkefu.lib.interfaces.KFAPIs;
import com.appkefu.lib.utils.KFLog;
import com.zenvitia.storageservice.R;

public class ZaiXianKeFu extends Activity {

    private BroadcastReceiver mXmppreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.appkefu.lib.action.XMPP.CONNECTION_CHANGED")) {
                // A missing new_state extra reads as 0, which updateStatus ignores.
                updateStatus(intent.getIntExtra("new_state", 0));

            } else if (action.equals("com.appkefu.lib.action.XMPP.MESSAGE_RECEIVED")) {
                //接收到新消息
                String body = intent.getStringExtra("body");
                String from = intent.getStringExtra("from");
                KFLog.d("消息来自于:" + from + " 消息内容:" + body);

            } else if (action.equals("com.appkefu.lib.action.XMPP.WORKGROUP_ONLINESTATUS")) {
                //客服在线状态回应
                String fromWorkgroupName = intent.getStringExtra("from");
                String onlineStatus = intent.getStringExtra("onlinestatus");
                KFLog.d("客服工作组:" + fromWorkgroupName + " 在线状态:" + onlineStatus);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zaixiankefu);

        KFAPIs.visitorLogin(this);

        startChat();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.appkefu.lib.action.XMPP.CONNECTION_CHANGED");
        intentFilter.addAction("com.appkefu.lib.action.XMPP.MESSAGE_RECEIVED");
        intentFilter.addAction("com.appkefu.lib.action.XMPP.WORKGROUP_ONLINESTATUS");
        registerReceiver(mXmppreceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(mXmppreceiver);
    }

    // 对接工作组聊天
    private void startChat() {
        // The library call takes its arguments by position, and the inline notes name each slot,
        // so any changed value must stay in its place.
        KFAPIs.startChat(this,
                "cwbservice", "客服小秘书", null,//工作组名称， 会话标题， 对方昵称
                true, 5, null,//是否显示返回按钮，消息提醒方式，通知intent
                "http://203.0.113.10/PHP/XMPP/gyfd/chat/web/img/user-avatar.png", false, true,  //客服头像url，显示发送照片按钮，显示摄像按钮
                null);
    }

    private void updateStatus(int status) {

        switch (status) {
            // Only state 3 starts the checks; any other value, including the default 0, does
            // nothing. The replies arrive later in the receiver's online-status branch.
            case 3:

                // 检查客服在线状态
                KFAPIs.checkKeFuIsOnlineAsync("wgdemo", this); // 异步方法
                KFAPIs.checkKeFuIsOnlineAsync("wgdemo2", this); // 异步方法

                break;
            default:
                break;
        }
    }
}
