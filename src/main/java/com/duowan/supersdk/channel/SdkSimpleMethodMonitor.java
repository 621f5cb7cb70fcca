/*
 * Flags calls that come too often. addmonitor counts calls in a window that opens at the first
 * call, and at the tenth call checks whether they averaged under ten seconds apart. Once flagged,
 * isMonitorWarn stays true and further calls are ignored until cleanMonitorState resets all three
 * fields. Calls of every type share one counter.
 */
package com.duowan.supersdk.channel;

public class SdkSimpleMethodMonitor implements SdkMethodMoniInterface {

    private static final long METHOD_INVOKE_WARN_DURINIG = 10000; // ms
    private static final long METHOD_WARN_TIMES = 10;

    private long methodApiBeginTime = 0;
    private long methodInvokeTimes = 0;
    private boolean monitorResult = false;

    public SdkSimpleMethodMonitor() {
        methodApiBeginTime = 0;
        methodInvokeTimes = 0;
    }

    @Override
    public void addmonitor(String type) {

        // A start time under 100000, as after construction or cleanMonitorState, means no window
        // is open, so this call opens one with a count of 1.
        if (methodApiBeginTime < 100000) {
            methodApiBeginTime = System.currentTimeMillis();
            methodInvokeTimes = 1;
            monitorResult = false;
        } else {
            if (monitorResult) {
                return;
            } else {
                methodInvokeTimes += 1;
                // The second to ninth calls of a window are only counted.
                if (methodInvokeTimes < METHOD_WARN_TIMES) {
                    return;
                } else {
                    long nowTime = System.currentTimeMillis();
                    long timeSpan = nowTime - methodApiBeginTime;
                    // For example, 10 calls in 60 s give 6000 ms each, which is under 10000, so it
                    // warns. At 100 s or more it does not, and this call opens the next window.
                    if (timeSpan / METHOD_WARN_TIMES < METHOD_INVOKE_WARN_DURINIG) {
                        // 警告
                        monitorResult = true;
                    } else {
                        methodApiBeginTime = nowTime;
                        methodInvokeTimes = 1;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public boolean isMonitorWarn() {
        return monitorResult;
    }

    @Override
    public void cleanMonitorState() {
        methodApiBeginTime = 0;
        methodInvokeTimes = 0;
        monitorResult = false;
    }
}
