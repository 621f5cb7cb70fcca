/*
 * Hooks into the application lifecycle. beforeAppAttach does nothing, and afterAppOnCreate uses
 * reflection to call a static applicationOnCreate(Context) on com.duowan.client.GameSDK. Any
 * Throwable, such as the class being absent, is swallowed, so the hook then does nothing.
 */
package com.duowan.supersdk.channel;

import android.content.Context;

import com.duowan.supersdk.core.SdkAppExtraInterface;

import java.lang.reflect.Method;

public class DefaultApplicationSdk implements SdkAppExtraInterface {


    public DefaultApplicationSdk() {

    }

    @Override
    public void beforeAppAttach(Context context) {

    }

    @Override
    public void afterAppOnCreate(Context appContext) {
        try {
            Class<?> gameSdkClass = Class.forName("com.duowan.client.GameSDK");
            Method method = gameSdkClass.getMethod("applicationOnCreate", Context.class);

            if (method != null) {
                // A null target works only because the method is static.
                method.invoke(null, appContext);
            }
        } catch (Throwable e) {
            //ignore
        }
    }

}
