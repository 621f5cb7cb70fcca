/*
 * data is the raw string the page passed.
 */
package com.duowan.yyh5new.jsbrige;

/**
 * A native function the page calls by name through H5WebView; it runs on the UI thread.
 */
public interface BridgeHandler {
    void handler(String jsCallback, String data);
}
