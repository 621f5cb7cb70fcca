/*
 * Calls GameSDK's applicationOnCreate with the context after the application is created, looking
 * the method up by reflection.
 */
package com.duowan.supersdk.channel;

import android.content.Context;

import com.duowan.supersdk.core.SdkAppExtraInterface;

import java.lang.reflect.Method;

public class GameSdkApplicationAdapter implements SdkAppExtraInterface {
    @Override
    public void beforeAppAttach(Context context) {

    }

    @Override
    public void afterAppOnCreate(Context context) {

        // Any throw, such as a missing class or method, is swallowed so that application startup
        // continues.
        try {
            Class gameSdkClass = Class.forName("com.duowan.client.GameSDK");
            Method method = gameSdkClass.getMethod("applicationOnCreate", Context.class);
            if (method != null) {
                method.invoke(null, context);
            }
        } catch(Throwable e) {

        }
    }
}
