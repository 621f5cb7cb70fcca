/*
 * Routes exception reports, by numeric code, to registered Module handlers. initEnv must run
 * first. It stores the application context, rebuilds the code-to-module map with five modules,
 * initialises ReportBean with the product id, and only then sets hasInit. Every report method
 * returns silently before that, and a code with no registered module is dropped without error.
 */
package com.duowan.supersdk.excpreport;

import android.content.Context;

import com.duowan.supersdk.excpreport.module.ANRExcepModule;
import com.duowan.supersdk.excpreport.module.ExcepCrash;
import com.duowan.supersdk.excpreport.module.GameCrashExcepModule;
import com.duowan.supersdk.excpreport.module.Module;
import com.duowan.supersdk.excpreport.module.NetworkExcepModule;
import com.duowan.supersdk.excpreport.module.SdkCrashExcepModule;
import com.duowan.supersdk.excpreport.module.UserOperExcepModule;
import com.duowan.supersdk.excpreport.report.ReportBean;

import java.util.HashMap;

public class ExceptionReport {
    /**
     * Codes 1001 to 1005 name the report types. The enum overload of normalExpReport looks modules
     * up by the code a constant holds at call time.
     */
    public enum ExceptionType {
        Excep_GameCrash(1001, "游戏崩溃"),
        Excep_SdkCrash(1002, "SDK崩溃"),
        Excep_Anr(1003, "ANR异常"),
        Excep_Network(1004, "网络异常"),
        Excep_UserOpration(1005, "用户操作异常");

        private int code;
        private String typeName;

        ExceptionType(int expCode, String expType) {
            code = expCode;
            typeName = expType;
        }

        public int getCode() {
            return code;
        }

        /**
         * Changes the shared constant for the whole process, and with it the key used by later
         * lookups.
         */
        public void setCode(int code) {
            this.code = code;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }
        
    }

    /**
     * Keyed by each module's getExpCode, so a later module with the same code replaces the earlier
     * one. The initial capacity of 2 only sizes the table; it grows as the five modules are added.
     */
    static HashMap<Integer, Module> moduleHashMap = new HashMap<Integer, Module>(2);

    /**
     * 全局的application Context
     */
    private static Context mcontext;
    private static boolean hasInit = false;
    public Context getContext() {

        return mcontext;
    }

    public static void initEnv(Context context, String productId) {
        // Keeping the application context rather than the caller's context means the static field
        // does not hold on to a shorter-lived context.
        mcontext = context.getApplicationContext();
        // Clearing first lets initEnv be called again without leaving stale modules behind.
        moduleHashMap.clear();

        //注册各个模块
        registerModule(new ANRExcepModule());
        registerModule(new GameCrashExcepModule());
        registerModule(new SdkCrashExcepModule());
        registerModule(new UserOperExcepModule());
        registerModule(new NetworkExcepModule());

        ReportBean.getInstance().initInfo(context, productId);
        // Set last, so reports are accepted only after the modules and ReportBean are ready.
        hasInit = true;
    }

    private static void registerModule(Module module) {
        moduleHashMap.put(module.getExpCode(), module);
    }

    /**
     * **********  正常异常上报 **********
     *
     * @param expCode   异常码
     * @param msg       异常说明
     * @param extrainfo 额外参数
     */
    public static void normalExpReport(int expCode, String msg, String... extrainfo) {
        if (!hasInit) {
            return;
        }

        // An unregistered code yields null from the map, and the report is ignored.
        Module module = moduleHashMap.get(expCode);
        if (module != null) {
            module.excReport(msg, extrainfo);
        }
    }

    public static void normalExpReport(ExceptionType expType, String msg, String... extrainfo) {
        if (!hasInit) {
            return;
        }
        Module module = moduleHashMap.get(expType.getCode());
        if (module != null) {
            module.excReport(msg, extrainfo);
        }
    }

    public static void crashReport() {
        if (!hasInit) {
            return;
        }
        // Uses the application context stored by initEnv.
        ExcepCrash.crashReport(mcontext);
    }

}
