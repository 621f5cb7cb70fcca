/*
 * Bridges the game page and native code in both directions. Page calls arrive on a background
 * thread and are posted to the main looper before the handler is looked up by name. Calls to the
 * page are built as a javascript: URL and loaded on the main looper. Handlers must be registered
 * before the page calls them; unknown names are dropped.
 */
package com.duowan.yyh5new.jsbrige;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The game page's WebView (X5, which falls back to the system WebView when its core is absent).
 * The page calls a registered handler with window.yyh5bridge.callHandler(name, data); native
 * results reach the page as calls of its function named after the event, e.g.
 * onInitSuccess({'gameUrl':'...'}).
 */
public class H5WebView extends WebView {
    private static final String JS_INTERFACE_NAME = "yyh5bridge";
    /**
     * Read only inside Runnables posted to the main looper; registering a name again replaces the
     * earlier handler.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public H5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The page's script, and so its calls to yyh5bridge, need JavaScript enabled.
        getSettings().setJavaScriptEnabled(true);
        addJsInter();
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /**
     * Attaches (or re-attaches) the object the page calls the handlers through.
     */
    public void addJsInter() {
        // Adding under the same name replaces the previous object; the page sees the new one after
        // its next load.
        addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
    }

    /**
     * Calls the page's function named event with payload, a JS literal (not JSON), from any thread.
     */
    public void sendCallbackInfo(String event, String payload) {
        callJs(event, payload);
    }

    public void reportMicErrorInfo(String json) {
        callJs("reportMicErrorInfo", json);
    }

    private void callJs(String function, String argument) {
        // The argument is inserted unescaped, so it must already be a valid JS expression:
        // {"sjp":"a-b"} becomes javascript:reportMicErrorInfo({"sjp":"a-b"}).
        final String js = "javascript:" + function + "(" + argument + ")";
        // loadUrl must run on the UI thread, so the call is posted even from it, and calls run in
        // posting order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl(js);
            }
        });
    }

    public class JsInterface {
        /**
         * Runs on the JavaBridge thread, so the handler is posted to the UI thread.
         */
        @JavascriptInterface
        public void callHandler(final String name, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An unregistered name is ignored, and no reply goes back to the page.
                    BridgeHandler handler = handlers.get(name);
                    if (handler != null) {
                        // No JS callback: results come back through sendCallbackInfo.
                        handler.handler(null, data);
                    }
                }
            });
        }
    }
}
