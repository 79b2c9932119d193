/*
 * Pairs a billing response code with a readable message; only code 0 counts as success.
 */
package com.brivador;

public class BillingResult {
    int responseCode;
    String message;

    public BillingResult(int response, String message) {
        responseCode = response;
        // A null or whitespace-only message is replaced by IabHelper's description of the code.
        // Any other message is kept, with that description appended as " (response: ...)".
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        }
        else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }
    public int getResponseCode() {
        return responseCode;
    }
    public String getMessage() {
        return message;
    }
    public boolean isSuccess() {
        return responseCode == 0;
    }
    public boolean isFailure() {
        return !isSuccess();
    }
    @Override
    public String toString() {
        return "IabResult: "+getMessage();
    }
}
