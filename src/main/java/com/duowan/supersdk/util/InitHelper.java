/*
 * Sets SdkGlobals from TModule.gMainContext on every call, then returns the InitUrlBuilder URL
 * unchanged.
 */
package com.duowan.supersdk.util;

import com.duowan.supersdk.app.TModule;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.runtime.SdkGlobals;

/**
 * The wired stack's name for InitUrlBuilder. InitUrlBuilder reads the device set through
 * SdkGlobals.app, which only the older stack sets, so it is set here from TModule first.
 */
public class InitHelper extends InitUrlBuilder {

    /**
     * Static methods are hidden, not overridden, so callers naming InitUrlBuilder.buildInitUrl
     * directly skip the SdkGlobals step.
     */
    public static String buildInitUrl(SdkInitInfo initInfo, String sdkFinChannelGroup) {
        SdkGlobals.init(TModule.gMainContext);
        return InitUrlBuilder.buildInitUrl(initInfo, sdkFinChannelGroup);
    }
}
