/*
 * Base of every result the game's listener receives: subclasses fix category in their
 * constructors, and code starts at 0.
 */
package com.duowan.supersdk.result;

/**
 * 结果基类
 * category: 0 init, 1 login, 2 logout, 3 pay, 4 exit, 5 plaza, 6 adult, 7 checkBindPhone,
 * 8 bindPhoneResult. success starts true, since the success paths never set it.
 */
public class DwResult {

    public int category;
    public boolean success = true;
    public int code;
    public String reason;

    public DwResult(int category) {
        this.category = category;
    }
}
