/*
 * Stand-in for Alipay's PayTask (the Alipay SDK is not served by the registries here). No payment
 * is made: payV2 answers "4000" (not paid) unless a test's own call has set another result.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String sResultStatus = "4000";

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next payments answer. */
    public static void setResultStatusForTest(String resultStatus) {
        sResultStatus = resultStatus;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", sResultStatus);
        result.put("result", "");
        result.put("memo", "9000".equals(sResultStatus) ? "" : "stand-in: not paid");
        return result;
    }
}
