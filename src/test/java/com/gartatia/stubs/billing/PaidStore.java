package com.gartatia.stubs.billing;

/** Test code only: makes the billing stand-in answer paid with a receipt (null: unpaid again). */
public final class PaidStore {
    private PaidStore() {
    }

    public static void setReceipt(String receipt) {
        Store.sReceipt = receipt;
    }
}
