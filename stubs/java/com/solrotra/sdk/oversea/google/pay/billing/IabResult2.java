/*
 * Stand-in for the in-app billing helper's result (IabResult2): the game helper's result
 * (com.google.util.IabResult) with its code and message readable. Beside Play's billing response
 * codes the helper has its own negative ones (-1005 user cancelled, -1002 bad purchase data).
 */
package com.solrotra.sdk.oversea.google.pay.billing;

import com.google.util.IabResult;

public class IabResult2 extends IabResult {

    public IabResult2(int response, String message) {
        super(response, message);
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
