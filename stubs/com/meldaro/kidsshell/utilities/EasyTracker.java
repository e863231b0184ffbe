package com.meldaro.kidsshell.utilities;

import android.content.Context;
import android.util.Log;

/**
 * Stands in for the analytics tracker. The analytics service is not available to this build, so
 * each event is written to the log instead of being sent.
 */
public class EasyTracker
{
    private static EasyTracker instance;

    private final String tag;

    private EasyTracker(Context context)
    {
        tag = context.getPackageName();
    }

    public static synchronized EasyTracker getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new EasyTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void send(String category, String action, String label)
    {
        Log.i(tag, "event " + category + "/" + action + "/" + label);
    }
}
