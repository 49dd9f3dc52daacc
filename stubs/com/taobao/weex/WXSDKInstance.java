// Stand-in for Weex / uni-app's WXSDKInstance (the host is not served): the page instance, which holds the host's Context.
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
