// Stand-in for Umeng push: handles the messages the push service delivers. No push service is here,
// so nothing is delivered; the app overrides dealWithCustomMessage.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
