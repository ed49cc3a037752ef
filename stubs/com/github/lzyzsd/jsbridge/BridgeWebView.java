// Stand-in for the JS bridge's WebView: keeps the handlers registered on it and the default
// handler, and exposes one @JavascriptInterface object ("bridge") through which the page calls a
// handler by name with its data. Each answer goes back to the page through
// window.bridgeCallback(callbackId, answer).
//
// After each page load it defines, for the page:
//   WebViewJavascriptBridge.callHandler(name, data, callback)  callback(answer) gets each answer
//   WebViewJavascriptBridge.send(data, callback)               the same, to the default handler
// and then fires the document event "WebViewJavascriptBridgeReady".
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String TAG = "BridgeWebView";

    private static final String PAGE_SCRIPT = "(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var callbacks = {};"
            + "var nextId = 1;"
            + "window.bridgeCallback = function(id, data) {"
            + "  var callback = callbacks[id];"
            + "  if (callback) { callback(data); }"
            + "};"
            + "window.WebViewJavascriptBridge = {"
            + "  callHandler: function(name, data, callback) {"
            + "    var id = '';"
            + "    if (callback) { id = 'cb' + (nextId++); callbacks[id] = callback; }"
            + "    if (data === undefined || data === null) { data = ''; }"
            + "    if (typeof data !== 'string') { data = JSON.stringify(data); }"
            + "    window.bridge.callHandler(name, data, id);"
            + "  },"
            + "  send: function(data, callback) { this.callHandler('', data, callback); }"
            + "};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The page's calls come in through this JavaScript interface, while the library passes
        // messages through URL loads that its WebViewClient intercepts, and it reads its page
        // script from the app's assets.
        addJavascriptInterface(new PageBridge(), "bridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.evaluateJavascript(PAGE_SCRIPT, null);
            }
        });
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /**
     * What the page's call comes to, on the main thread: the handler registered under the name
     * (or else the default handler) gets the data and the answer to send back.
     */
    public void callHandlerFromPage(String handlerName, String data, CallBackFunction answer) {
        // The library has no such public method; here it lets native code act as if the page had
        // called a handler by name.
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            Log.w(TAG, "no handler for " + handlerName);
            return;
        }
        handler.handler(data, answer);
    }

    private void answerPage(String callbackId, String data) {
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        final String script = "window.bridgeCallback(" + JSONObject.quote(callbackId) + ", "
                + JSONObject.quote(data) + ");";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    /**
     * The one object the page sees. The page's calls arrive on a WebView thread and are handed to
     * the main thread.
     */
    final class PageBridge {
        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callHandlerFromPage(handlerName, data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            answerPage(callbackId, answer);
                        }
                    });
                }
            });
        }
    }
}
