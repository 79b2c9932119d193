/*
 * Receives the result of a login started through one of the login facades.
 */
package com.brivador.inf;

public interface LoginCallback {
    void onSuccess(String type, String data, String other);

    void onClose();
}
