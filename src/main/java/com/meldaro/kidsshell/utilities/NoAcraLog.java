package com.meldaro.kidsshell.utilities;

import android.util.Log;

import org.acra.log.ACRALog;

/**
 * Keeps ACRA's own messages out of the log: every call writes nothing, so 0 bytes are written.
 */
public class NoAcraLog implements ACRALog
{
    @Override
    public int v(String tag, String msg)
    {
        return 0;
    }

    @Override
    public int v(String tag, String msg, Throwable tr)
    {
        return 0;
    }

    @Override
    public int d(String tag, String msg)
    {
        return 0;
    }

    @Override
    public int d(String tag, String msg, Throwable tr)
    {
        return 0;
    }

    @Override
    public int i(String tag, String msg)
    {
        return 0;
    }

    @Override
    public int i(String tag, String msg, Throwable tr)
    {
        return 0;
    }

    @Override
    public int w(String tag, String msg)
    {
        return 0;
    }

    @Override
    public int w(String tag, String msg, Throwable tr)
    {
        return 0;
    }

    @Override
    public int w(String tag, Throwable tr)
    {
        return 0;
    }

    @Override
    public int e(String tag, String msg)
    {
        return 0;
    }

    @Override
    public int e(String tag, String msg, Throwable tr)
    {
        return 0;
    }

    @Override
    public String getStackTraceString(Throwable tr)
    {
        return Log.getStackTraceString(tr);
    }
}
