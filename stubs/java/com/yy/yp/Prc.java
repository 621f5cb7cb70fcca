/*
 * Stand-in for com.yy.yp.Prc, a class of the anti-plugin library; DefaultChannelSdk.checkAntiClass
 * loads it by name to see whether that library is packaged. Nothing calls it.
 */
package com.yy.yp;

public class Prc {
}
