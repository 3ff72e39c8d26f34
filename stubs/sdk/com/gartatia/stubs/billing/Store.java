/*
 * Stand-in for the app store's in-app billing service (the project holds no billing library).
 * It answers every purchase as unpaid; only the tests give it a paid answer.
 */
package com.gartatia.stubs.billing;

public class Store {

    private static String sReceipt;

    /**
     * Asks the store to sell a product. Returns the purchase receipt, or null when it was not paid.
     */
    public static String purchase(String productId) {
        return sReceipt;
    }

    /**
     * For tests only: a receipt answers the next purchases as paid with it, null as unpaid.
     */
    public static void setPaidReceipt(String receipt) {
        sReceipt = receipt;
    }
}
