/*
 * Stores "ru" as the language and then checks that the about pages come up in it. The page titles
 * and the version line on the first page must be in Russian. The test also checks that choosing a
 * page on the title indicator moves the pager, and that menu item 0 finishes the activity.
 */
package com.meldaro.kidsshell.about;

import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.meldaro.kidsshell.BuildConfig;
import com.meldaro.kidsshell.R;
import com.viewpagerindicator.TitlePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void pagesShowInTheStoredLanguageAndBackCloses() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_lang", "ru").commit();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ViewPager pager = about.findViewById(R.id.about_pager);
        PagerAdapter pages = pager.getAdapter();
        assertEquals("О программе", pages.getPageTitle(0));
        assertEquals("Справка", pages.getPageTitle(1));
        // Reads the text of the pager's first child, which must show the running build's version
        // name.
        String first = ((TextView) pager.getChildAt(0).findViewById(R.id.about_page_text)).getText().toString();
        assertTrue(first, first.contains("Версия " + BuildConfig.VERSION_NAME));
        ((TitlePageIndicator) about.findViewById(R.id.about_indicator)).setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        shadowOf(about).clickMenuItem(0);
        assertTrue(about.isFinishing());
    }
}
