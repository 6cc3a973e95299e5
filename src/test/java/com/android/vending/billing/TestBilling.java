package com.android.vending.billing;

/**
 * Test code alone may make the billing stand-in answer paid.
 */
public final class TestBilling {

    private TestBilling() {
    }

    public static void setPaid(boolean paid) {
        BillingService.sPaid = paid;
    }
}
