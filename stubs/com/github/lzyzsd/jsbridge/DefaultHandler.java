// Stand-in for the JS bridge's default handler: answers any call no registered handler takes.
package com.github.lzyzsd.jsbridge;

import android.util.Log;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        Log.i("DefaultHandler", "no handler for data: " + data);
        if (function != null) {
            // The library's DefaultHandler answers "DefaultHandler response data" instead.
            function.onCallBack("no handler");
        }
    }
}
