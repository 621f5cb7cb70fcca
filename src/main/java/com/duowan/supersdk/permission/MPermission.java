/*
 * Each with call makes a fresh builder whose fields feed a single requestPermissions call; nothing
 * keeps the instance afterward. The answer only arrives if the host activity forwards
 * onRequestPermissionsResult to requestResult. requestResult then reduces the grant array to one
 * boolean for ProxySdk's initThen.
 */
package com.duowan.supersdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.duowan.supersdk.core.ProxySdk;
import com.duowan.supersdk.util.LogUtil;
import com.duowan.supersdk.util.SdkConst;

/**
 * 运行时权限请求: MPermission.with(activity).addRequestCode(code).permissions(perms).request();
 * the answer comes back through requestResult, which resumes SDK init for
 * BASIC_PERMISSION_REQUEST_CODE.
 */
public class MPermission {

    private Activity activity;
    private int requestCode;
    private String[] permissions;

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        LogUtil.debug(MPermission.class, "request permissions, code " + requestCode);
        // Below API 23 nothing is requested and no result callback follows. requestCode stays 0 if
        // addRequestCode was never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Called from Activity#onRequestPermissionsResult. For the SDK's own request, init goes on,
     * with isPermissed true only when every permission was granted.
     */
    public static void requestResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Other codes belong to the game's own requests and are left alone.
        if (requestCode != SdkConst.BASIC_PERMISSION_REQUEST_CODE) {
            return;
        }
        // A null or empty array counts as denied. A single DENIED makes the result false, so
        // {GRANTED, DENIED} gives false.
        boolean allGranted = grantResults != null && grantResults.length > 0;
        if (allGranted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
        }
        // Called whether granted or not, so init resumes either way.
        ProxySdk.createIntance().initThen(activity, allGranted);
    }
}
