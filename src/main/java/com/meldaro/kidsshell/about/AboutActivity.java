/*
 * About screen that pages through content from AboutAdapter in a ViewPager, with a title indicator
 * bound to that pager. A single menu item closes the activity. Key-down events other than home,
 * back and menu are consumed and dropped.
 */
package com.meldaro.kidsshell.about;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.viewpagerindicator.TitlePageIndicator;
import com.meldaro.kidsshell.R;
import com.meldaro.library.common.utils.LocaleUtils;
import com.meldaro.kidsshell.whisperartsapps.TrackableActivity;

/**
 * Activity showing the about pages.
 */
public class AboutActivity extends TrackableActivity {

    private final static int MENU_BACK_ITEM = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so any locale it applies is in place when the layout
        // inflates.
        LocaleUtils.setLocale(this);
        setContentView(R.layout.about);

        AboutAdapter adapter = new AboutAdapter(getSupportFragmentManager(), this);

        ViewPager pager = (ViewPager) findViewById(R.id.about_pager);
        pager.setAdapter(adapter);

        TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.about_indicator);
        // Bound after the adapter is set, so the indicator reads titles from a populated pager.
        indicator.setViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id MENU_BACK_ITEM is what onOptionsItemSelected matches to finish.
        menu.add(0, MENU_BACK_ITEM, Menu.NONE, R.string.menu_back)
                .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case MENU_BACK_ITEM:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A key-down for, say, volume up keeps this true and never reaches super; home, back and
        // menu key-downs and all non-down events use the default result.
        boolean result = true; // CONSUME THE EVENT
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MENU:
                    // Allow handling of default keys.
                    result = super.dispatchKeyEvent(event);
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }
}
