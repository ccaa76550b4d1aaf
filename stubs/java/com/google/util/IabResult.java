/*
 * Stand-in for the game's in-app billing helper result (com.google.util.IabResult): a Play
 * billing response code with its message. See standin.PlayStore.
 */
package com.google.util;

public class IabResult {
    protected final int response;
    protected final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
