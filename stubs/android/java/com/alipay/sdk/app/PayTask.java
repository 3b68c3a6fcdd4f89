/*
 * Stand-in for Alipay's PayTask (the Alipay SDK is not served by the registries here). No payment
 * is made: payV2 answers "4000" (not paid) unless a test's own call has set another result.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class PayTask {
    private static String sResultStatus = "4000";
    private static Consumer<String> sOnPay;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the resultStatus the next payments answer, and what the test itself does
     * with each order before the answer (null for nothing).
     */
    public static void setResultForTest(String resultStatus, Consumer<String> onPay) {
        sResultStatus = resultStatus;
        sOnPay = onPay;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        if (sOnPay != null) {
            sOnPay.accept(orderInfo);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", sResultStatus);
        // Always empty here; Alipay's SDK returns the signed payment response in this field.
        result.put("result", "");
        result.put("memo", "9000".equals(sResultStatus) ? "" : "stand-in: not paid");
        return result;
    }
}
