package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stands in for the store's billing screen, which this build cannot reach. It finishes at once
 * and answers unpaid (RESPONSE_CODE 1, user cancelled); only a test's own call
 * setPaidForTest(true) makes it answer bought (RESPONSE_CODE 0).
 */
public class PurchaseActivity extends Activity {

    private static boolean paidForTest = false;

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", paidForTest ? 0 : 1));
        finish();
    }
}
