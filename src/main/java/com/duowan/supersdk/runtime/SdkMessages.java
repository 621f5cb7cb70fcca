/*
 * Gives MESSAGE_DEBUG_CHANGE a runtime name, copying the value when this class initializes.
 */
package com.duowan.supersdk.runtime;

import com.duowan.supersdk.app.MessageConst;

/**
 * Message.what values of the runtime package, the same codes as MessageConst.
 */
public class SdkMessages extends MessageConst {

    public static int DEBUG_MODE_CHANGED = MESSAGE_DEBUG_CHANGE;
}
