/*
 * Check category before casting to a subclass such as SdkLoginResult.
 */
package com.duowan.supersdk.result;

/**
 * The game's single result callback: every SDK outcome arrives here as a DwResult.
 */
public interface IResultListener {

    void onResult(DwResult result);
}
