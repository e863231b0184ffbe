package com.meldaro.kidsshell.utilities;

import android.util.Log;

public class L
{
    private static final String TAG = "KidsShell";

    public static void e(Throwable e)
    {
        Log.e(TAG, e.toString(), e);
    }
}
