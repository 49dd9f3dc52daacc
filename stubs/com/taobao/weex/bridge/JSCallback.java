// Stand-in for Weex / uni-app's JSCallback (the host is not served): hands a module's answer back to the page.
package com.taobao.weex.bridge;

/**
 * Lacks Weex's invokeAndKeepAlive.
 */
public interface JSCallback {
    void invoke(Object data);
}
