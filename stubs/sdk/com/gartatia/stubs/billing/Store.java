/*
 * Stand-in for the app store's in-app billing service (the project holds no billing library).
 * It answers every purchase as unpaid; only the tests give it a paid answer.
 */
package com.gartatia.stubs.billing;

public class Store {

    /** Null: unpaid. Only test code (same package, under src/test) sets a receipt. */
    static String sReceipt;

    /**
     * Asks the store to sell a product. Returns the purchase receipt, or null when it was not paid.
     */
    public static String purchase(String productId) {
        return sReceipt;
    }
}
