// Stand-in for Weex / uni-app's WXModule (the host is not served): the base of a module; the host sets its instance.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
