/*
 * Message what codes; TModule sends MESSAGE_DEBUG_CHANGE through MessageManager whenever the debug
 * flag is set.
 */
package com.duowan.supersdk.app;

public class MessageConst {

	public static int MESSAGE_DEBUG_CHANGE = 0x1001;// debug状态改变
	public static int MESSAGE_SPLASHACTIVITY_END = 0x2001;// 闪屏页结束
}
