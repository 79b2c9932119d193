/*
 * Process-wide payment switches.
 */
package com.brivador.inf;

import com.brivador.Logger;

public class PayInf {
    /**
     * 1 when the game's own pay flow is used instead of the store's default one.
     */
    public static int customPay = 0;

    public static void setCustomPay(int value) {
        customPay = value;
    }

    public static void exit() {
        Logger.log("PayInf exit, customPay=" + customPay);
        customPay = 0;
    }
}
