package com.meldaro.kidsshell.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.android.vending.billing.PurchaseActivity;
import com.meldaro.kidsshell.R;
import com.meldaro.kidsshell.utilities.Constants;

/**
 * Buys the pro version through the store's billing screen and records a completed purchase.
 */
public class InAppManager {

    /**
     * Kept from purchase(), as the result may reach another instance after its activity was
     * recreated.
     */
    private static Context context;

    public void purchase(Activity activity) {
        context = activity.getApplicationContext();
        activity.startActivityForResult(new Intent(activity, PurchaseActivity.class),
                Constants.Requests.BUY_PRO_VERSION);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // RESPONSE_CODE 0 means bought; any other answer leaves the app unpaid.
        if (requestCode == Constants.Requests.BUY_PRO_VERSION && resultCode == Activity.RESULT_OK
                && data != null && data.getIntExtra("RESPONSE_CODE", 1) == 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(context.getString(R.string.key_is_pro), true)
                    .commit();
        }
    }
}
