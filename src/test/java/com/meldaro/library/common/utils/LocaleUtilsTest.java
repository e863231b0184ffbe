/*
 * Calls LocaleUtils.setLocale with each code and checks that both the app's resource configuration
 * and the JVM default locale get the expected language tag. A code with an underscore and a region
 * gives language plus country (zh_CN becomes zh-CN), while a bare code such as ru gives only the
 * language.
 */
package com.meldaro.library.common.utils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocaleUtilsTest {

    @Test
    public void regionTagsGetTheirCountryOtherCodesOnlyALanguage() {
        Application app = RuntimeEnvironment.getApplication();
        String[][] cases = {{"zh_CN", "zh-CN"}, {"zh_TW", "zh-TW"}, {"pt_BR", "pt-BR"}, {"pt_PT", "pt-PT"}, {"ru", "ru"}};
        // All cases share one application, so each call must fully replace the locale left by the
        // one before.
        for (String[] c : cases) {
            LocaleUtils.setLocale(c[0], app);
            assertEquals(c[1], app.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
            assertEquals(c[1], Locale.getDefault().toLanguageTag());
        }
    }
}
