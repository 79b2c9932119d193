/* Stand-in for the Facebook SDK's LoginStatusCallback. */
package com.facebook;

public interface LoginStatusCallback {
    void onCompleted(AccessToken token);
    void onFailure();
    void onError(Exception exception);
}
