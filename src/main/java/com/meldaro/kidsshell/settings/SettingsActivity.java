/*
 * Hosts the launcher's settings screen. The activity adds one PrefsFragment under a fixed tag and
 * finds it again by that tag to pass on purchase results, change notices and the pin checkbox used
 * by the password dialog. The fragment inflates the settings XML in onCreate. In onActivityCreated
 * it sets summaries and click handlers and removes entries by build and API level; it attaches
 * change listeners in onResume and detaches them in onPause. Tracked changes set a flag that
 * onPause writes to shared preferences, and non-pro users see pro-only entries disabled, with the
 * upgrade entry starting a purchase.
 */
package com.meldaro.kidsshell.settings;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.preference.PreferenceFragment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.michaelnovakjr.numberpicker.NumberPickerPreference;
import com.meldaro.kidsshell.R;
import com.meldaro.kidsshell.billing.InAppManager;
import com.meldaro.kidsshell.dialogs.CreatePasswordDialog;
import com.meldaro.kidsshell.settings.apprename.RenameActivity;
import com.meldaro.kidsshell.settings.whitelist.WhitelistActivity;
import com.meldaro.kidsshell.utilities.AppUtils;
import com.meldaro.kidsshell.utilities.Config;
import com.meldaro.kidsshell.utilities.Constants;
import com.meldaro.library.common.utils.LocaleUtils;
import com.meldaro.kidsshell.utilities.SettingsUtils;
import com.meldaro.kidsshell.whisperartsapps.TrackableActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import mobi.zalrefen.android.stock.launcher.DesktopUtils;
import mobi.zalrefen.android.stock.launcher.ItemInfo;
import mobi.zalrefen.android.stock.launcher.Launcher;
import mobi.zalrefen.android.stock.launcher.LauncherModel;
import mobi.zalrefen.android.stock.launcher.Utilities;
import mobi.zalrefen.android.stock.launcher.WallpaperChooser;

/**
 * Filters hardware keys and routes results and dialogs to the fragment; all preference logic lives
 * in PrefsFragment.
 */
public class SettingsActivity extends TrackableActivity {

    /**
     * Id handed to showDialog to get the password-creation dialog built in onCreateDialog.
     */
    public static final int DIALOG_SET_PASSWORD = 0;

    /**
     * Tag for the one fragment; every lookup in this activity uses it, so result forwarding and
     * the pin checkbox link depend on it matching.
     */
    private static final String PREFS_FRAGMENT = "com.meldaro.kidsshell.settings.PREFS_FRAGMENT";

    /**
     * Pin checkbox taken from the fragment when the password dialog is built, kept here so the
     * dialog's callback can still reach it.
     */
    private CheckBoxPreference pinPreference;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The up arrow shown here is handled in onOptionsItemSelected by finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Called before the fragment is added, so the fragment's XML is inflated after the locale
        // has been set.
        LocaleUtils.setLocale(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        PrefsFragment prefsFragment = new PrefsFragment();
        // replace rather than add: when onCreate runs again with a restored fragment, the old one
        // is swapped out under the same tag instead of a second being stacked.
        fragmentTransaction.replace(android.R.id.content, prefsFragment, PREFS_FRAGMENT);
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 3 is the one the fragment's license-key click passes when asking for
        // READ_PHONE_STATE, so a grant here opens the license dialog that the click could not. A
        // denial, or an empty result array after a cancelled request, shows a short error
        // snackbar.
        switch (requestCode) {
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new LicenseDialog(this).show();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), R.string.error_no_permissions, Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // InAppManager starts the purchase from this activity, so the fragment gets its result
        // from here.
        PrefsFragment fragment = (PrefsFragment) getSupportFragmentManager().findFragmentByTag(PREFS_FRAGMENT);
        // Results of requests the fragment started itself are delivered by super; only the
        // purchase request needs forwarding by hand, and only while the fragment is found.
        if (requestCode == Constants.Requests.BUY_PRO_VERSION && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Lets code that holds only the activity mark the settings as changed; does nothing if no
     * fragment is registered under the tag.
     */
    public void somethingChanged() {
        PrefsFragment fragment = (PrefsFragment) getSupportFragmentManager().findFragmentByTag(PREFS_FRAGMENT);
        if (fragment != null) {
            fragment.somethingChanged();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Starts as true, so a swallowed key down is reported as handled and goes no further.
        boolean result = true;

        // Only home, menu and back key presses get through; other key downs are swallowed
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BACK:
                    result = super.dispatchKeyEvent(event);
            }
        } else {
            // Key ups and every other non-down action pass through unfiltered.
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_SET_PASSWORD: {
                // If the fragment is absent the field keeps its earlier value, possibly null,
                // which is why the callback checks for null.
                PrefsFragment fragment = (PrefsFragment) getSupportFragmentManager().findFragmentByTag(PREFS_FRAGMENT);
                if (fragment != null) {
                    pinPreference = fragment.getPinPreference();
                }
                // The callback ticks the pin checkbox when CreatePasswordDialog runs it.
                dialog = new CreatePasswordDialog(this, new Runnable() {
                    public void run() {
                        if (pinPreference != null) {
                            pinPreference.setChecked(true);
                        }
                    }
                })
                        .create();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The break leads on to super, so the base handling still runs after finish.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Preference logic for the screen. Fields set in onActivityCreated are dereferenced without
     * checks in onResume and onPause, so those calls depend on onActivityCreated having run first.
     */
    public static class PrefsFragment extends PreferenceFragment {
        /**
         * Keys of pro-only settings, held as string resource ids and resolved with getString when
         * used. For non-pro users each one still on the screen is disabled.
         */
        private final List<Integer> proFeatures = Arrays.asList(
                R.string.key_wallpaper_string,
                R.string.key_desktop_number_of_screens,
                R.string.key_desktop_default_screen,
                R.string.key_wifi_mode,
                R.string.key_airplane_mode,
                R.string.key_warn_in,
                R.string.key_warning_enabled,
                R.string.key_block_after,
                R.string.key_timer_enabled,
                R.string.key_file_types,
                R.string.key_lock_image,
                R.string.key_lock_text,
                R.string.key_user_mode_header,
                R.string.key_use_internal_viewer,
                R.string.key_settings_whitelist_apps);

        /**
         * Set by ModifyPreferenceChangeListener, somethingChanged() and some activity results;
         * onPause turns it into the stored settings-changed flag. Nothing in this fragment sets it
         * back to false.
         */
        private boolean somethingChanged = false;

        /**
         * True between opening the system overlay settings and the next onResume, which uses it to
         * match the call indicator checkbox to the permission actually granted.
         */
        private boolean isChangingSystemOverlaySetting = false;

        /**
         * Built once in onActivityCreated and attached only while the fragment is resumed.
         */
        private Preference.OnPreferenceChangeListener languagePreferenceChangeEventListener;
        private Preference.OnPreferenceChangeListener pinPreferenceChangeEventListener;
        private Preference.OnPreferenceChangeListener numberOfScreensChangeEventListener;
        private SharedPreferences preferences;
        private Preference languagePreference;
        private CheckBoxPreference pinPreference;
        private NumberPickerPreference numberOfScreensPreference;
        private NumberPickerPreference defaultScreenPreference;
        private CheckBoxPreference showInfoPreference;
        /**
         * Index-paired resource arrays: entries[i] is the text shown for values[i], and the
         * lookups below rely on both arrays keeping the same order.
         */
        private String[] langEntries;
        private String[] langValues;
        private String[] blockEntries;
        private String[] blockValues;
        private String[] warnEntries;
        private String[] warnValues;
        private final InAppManager inAppManager = new InAppManager();


        /**
         * Read by the activity when it builds the password dialog; null until onActivityCreated
         * has run.
         */
        public CheckBoxPreference getPinPreference() {
            return pinPreference;
        }

        /**
         * Scans the pairs and sets the summary to the description whose value equals the given
         * one. If the value sits at index 2, the summary becomes blockEntries[2]; with no match
         * the summary is left unchanged.
         */
        private void setBlockAfterSummary(String blockAfterValue, ListPreference targetPref) {
            for (int i = 0; i < blockEntries.length; ++i) {
                if (blockValues[i].equals(blockAfterValue)) {
                    targetPref.setSummary(blockEntries[i]);
                }
            }
        }

        /**
         * Same paired lookup as setBlockAfterSummary, over the warning arrays.
         */
        private void setWarnInSummary(String warnInValue, ListPreference targetPref) {
            for (int i = 0; i < warnEntries.length; ++i) {
                if (warnValues[i].equals(warnInValue)) {
                    targetPref.setSummary(warnEntries[i]);
                }
            }
        }

        /**
         * Maps a stored language code to its display name. An unknown code falls back to the first
         * entry instead of returning null.
         */
        public CharSequence getLanguageText(String currentLang) {
            for (int i = 0; i < langValues.length; ++i) {
                if (currentLang.equals(langValues[i])) {
                    return langEntries[i];
                }
            }

            return langEntries[0];
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Extends the modify listener, so a change to the screen count also sets the changed
            // flag before its own work.
            numberOfScreensChangeEventListener = new ModifyPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    super.onPreferenceChange(preference, newValue);
                    final int numberOfScreens = (Integer) newValue;
                    // A saved default screen beyond the new count is moved to the middle screen,
                    // n/2 + n%2. For example, 5 screens give 2 + 1 = 3, and 4 screens give 2 + 0 =
                    // 2.
                    if (DesktopUtils.getDefaultScreen(getActivity()) > numberOfScreens) {
                        preferences.edit()
                                .putInt(getString(R.string.key_desktop_default_screen), numberOfScreens / 2 + numberOfScreens % 2)
                                .commit();
                    }

                    // The default-screen picker is 1-based and is capped at the new count.
                    defaultScreenPreference.setRange(1, numberOfScreens);
                    // Desktop items on screens that no longer exist are removed.
                    removeIllegalItemsFromDb(numberOfScreens);
                    return true;
                }
            };

            languagePreferenceChangeEventListener = new LanguagePreferenceChangeListener((SettingsActivity) getActivity());

            // The preferences and the arrays below must be loaded before the summary calls further
            // down use them.
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            langEntries = getResources().getStringArray(R.array.entries_lang);
            langValues = getResources().getStringArray(R.array.entryvalues_lang);

            blockEntries = getResources().getStringArray(R.array.block_after_description);
            blockValues = getResources().getStringArray(R.array.block_after_values);

            warnEntries = getResources().getStringArray(R.array.warn_in_description);
            warnValues = getResources().getStringArray(R.array.warn_in_values);

            languagePreference = findPreference(getString(R.string.key_lang));
            languagePreference.setSummary(getLanguageText(getCurrentLangCode()));

            pinPreferenceChangeEventListener = new PinPreferenceChangeListener(getActivity());

            pinPreference = (CheckBoxPreference) findPreference(getString(R.string.key_use_pin));
            numberOfScreensPreference = (NumberPickerPreference) findPreference(getString(R.string.key_desktop_number_of_screens));
            defaultScreenPreference = (NumberPickerPreference) findPreference(getString(R.string.key_desktop_default_screen));
            // The range starts from the saved screen count, and the screen-count listener keeps it
            // in step afterwards.
            defaultScreenPreference.setRange(1, DesktopUtils.getNumberOfScreens(getActivity()));
            showInfoPreference = (CheckBoxPreference) findPreference(getString(R.string.key_show_info));

            findPreference(getString(R.string.key_wallpaper_string)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // The result comes back to onActivityResult, which only marks the settings
                    // changed.
                    startActivityForResult(
                            new Intent(getActivity(), WallpaperChooser.class), Constants.Requests.SELECT_WALLPAPER_REQUEST);
                    return true;
                }
            });

            findPreference(getString(R.string.key_settings_whitelist_apps)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    startActivity(new Intent(getActivity(), WhitelistActivity.class));
                    return true;
                }
            });

            // The rename entry may be absent from the XML, so it is null-checked, unlike the other
            // lookups here.
            Preference renameApp = findPreference(getString(R.string.key_remane_apps));
            if (renameApp != null) {
                renameApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        startActivity(new Intent(getActivity(), RenameActivity.class));
                        return true;
                    }
                });
            }

            final ListPreference blockPreference = (ListPreference) findPreference(getString(R.string.key_block_after));
            blockPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    setBlockAfterSummary((String) newValue, blockPreference);
                    return true;
                }
            });
            // The initial summary comes from the saved value, with the first listed value as
            // default when nothing is saved.
            setBlockAfterSummary(preferences.getString(getString(R.string.key_block_after), blockValues[0]), blockPreference);

            final ListPreference warningPreference = (ListPreference) findPreference(getString(R.string.key_warn_in));
            warningPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference changedTo, Object warnInValue) {
                    // Values from the string array are parsed as integers, and the warning is
                    // shown at once with the chosen time.
                    int warnTime = Integer.parseInt((String) warnInValue);
                    AppUtils.showWarning(getActivity(), warnTime);
                    setWarnInSummary((String) warnInValue, warningPreference);
                    return true;
                }
            });
            setWarnInSummary(preferences.getString(getString(R.string.key_warn_in), warnValues[0]), warningPreference);

            final PreferenceGroup restrictions = (PreferenceGroup) findPreference(getString(R.string.key_group_restrictions));
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            // The airplane-mode entry is dropped on API 17 and later or when the SIM state is
            // unknown. The wifi entry is dropped on API 8 and lower.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 || telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
                restrictions.removePreference(findPreference(getString(R.string.key_airplane_mode)));
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                restrictions.removePreference(findPreference(getString(R.string.key_wifi_mode)));
            }

            final CheckBoxPreference showCallIndicatorPreference =
                    (CheckBoxPreference) findPreference(getString(R.string.key_show_call_indicator));

            if (isIndicatorSettingNeeded()) {
                showCallIndicatorPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Without overlay permission, the click opens the system overlay screen
                        // and sets the flag that onResume checks on return.
                        if (!SettingsUtils.isOverlayEnabled(getContext())) {
                            isChangingSystemOverlaySetting = true;
                            SettingsUtils.openSystemOverlaySettings(getActivity());
                            return false;
                        }
                        return true;
                    }
                });
            } else {
                ((PreferenceGroup) findPreference(getString(R.string.key_group_restrictions))).removePreference(showCallIndicatorPreference);
            }

            PreferenceGroup root = (PreferenceGroup) findPreference(getString(R.string.key_settings_root));
            // Pro users lose the upgrade entry. Others keep it, with pro features disabled and the
            // upgrade click starting a purchase.
            if (AppUtils.isPro(getActivity())) {
                root.removePreference(findPreference(getString(R.string.key_pro_setting)));
            } else {
                disableProFeatures();
            }

            if (Config.BuildHolder.BUILD == Config.Build.BIZ_SHELL) {
                root.removePreference(findPreference(getString(R.string.key_settings_time)));
                // This build also drops the time section and the pin checkbox.
                root.removePreference(pinPreference);

                findPreference(getString(R.string.key_license_key)).setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                // Request code 3 ties the permission result to
                                // SettingsActivity.onRequestPermissionsResult. When the permission
                                // is already held the dialog opens at once; otherwise it opens
                                // from there after a grant.
                                if (com.meldaro.library.common.utils.AppUtils.checkPermission(getActivity(),
                                        3,
                                        Manifest.permission.READ_PHONE_STATE)) {
                                    new LicenseDialog(getActivity()).show();
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });

                if (AppUtils.isLicenseKeyEntered(getActivity())) {
                    setSummary(R.string.key_license_key, R.string.settings_support_license_success, null);
                }

                // Header, lock text and lock image get summaries and handlers only for pro users.
                // For others they stay as disableProFeatures left them.
                Preference userModeHeader = findPreference(getString(R.string.key_user_mode_header));
                if (AppUtils.isPro(getActivity())) {
                    // The stored header, or null; setSummary then falls back to the default
                    // summary text.
                    String header = preferences.getString(getString(R.string.key_user_mode_header), null);
                    setSummary(R.string.key_user_mode_header, R.string.settings_header_user_mode_summary, header);

                    userModeHeader.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                            setSummary(R.string.key_user_mode_header, R.string.settings_header_user_mode_summary, (String) newValue);
                            return true;
                        }
                    });

                    header = preferences.getString(getString(R.string.key_lock_text), null);
                    setSummary(R.string.key_lock_text, R.string.settings_lock_text_summary, header);
                    findPreference(getString(R.string.key_lock_text)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            setSummary(R.string.key_lock_text, R.string.settings_lock_text_summary, (String) newValue);
                            return true;
                        }
                    });

                    findPreference(getString(R.string.key_lock_image)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(final Preference preference) {
                            // Any app that answers GET_CONTENT for images can supply the picture,
                            // which is copied into local storage in onActivityResult.
                            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            photoPickerIntent.setType("image/*");
                            startActivityForResult(photoPickerIntent, Constants.Requests.SELECT_CUSTOM_IMAGE);

                            return true;
                        }
                    });
                }
            } else {
                ((PreferenceGroup) findPreference(getString(R.string.key_category_desktop))).removePreference(findPreference(getString(R.string.key_user_mode_header)));
                // Outside this build, the user-mode header, the lock-screen category and the
                // support section are removed.
                root.removePreference(findPreference(getString(R.string.key_category_lock_screen)));
                root.removePreference(findPreference("support_section"));
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before onActivityCreated, whose findPreference calls expect these XML
            // entries to exist.
            addPreferencesFromResource(R.xml.settings);
        }

        /**
         * Shows the trimmed value when it has text; null, empty or blank input falls back to the
         * summary resource. For example, "  Kids  " shows "Kids", while "   " shows the default
         * text.
         */
        private void setSummary(int preferenceKeyId, int summaryId, String value) {
            if (value != null) {
                value = value.trim();
                if (value.length() > 0) {
                    findPreference(getString(preferenceKeyId)).setSummary(value);
                    return;
                }
            }
            findPreference(getString(preferenceKeyId)).setSummary(getString(summaryId));
        }

        private void removeProFeatures() {
            List<Preference> groupsToRemove = new ArrayList<Preference>();
            final PreferenceScreen root = (PreferenceScreen) findPreference(getString(R.string.key_settings_root));
            for (int i = 0; i < root.getPreferenceCount(); ++i) {
                Preference pref = root.getPreference(i);
                if (pref instanceof PreferenceGroup) {
                    final PreferenceGroup group = (PreferenceGroup) pref;
                    for (Integer proFeature : proFeatures) {
                        Preference preferenceForRemove = group.findPreference(getString(proFeature));
                        if (preferenceForRemove != null) {
                            group.removePreference(preferenceForRemove);
                        }
                    }
                    if (group.getPreferenceCount() == 0) {
                        groupsToRemove.add(group);
                    }
                }
            }

            for (Preference group : groupsToRemove) {
                root.removePreference(group);
            }
        }

        private void disableProFeatures() {
            findPreference(getString(R.string.key_pro_setting)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    inAppManager.purchase(getActivity());
                    return true;
                }
            });

            // Some keys may already have been removed, such as airplane or wifi mode, so entries
            // that are not found are skipped.
            for (Integer proFeature : proFeatures) {
                Preference pref = findPreference(getString(proFeature));
                if (pref != null) {
                    pref.setEnabled(false);
                }
            }
        }

        /**
         * Walks the model's desktop items with an iterator so they can be removed during the walk.
         * Each item whose screen value is at or above the new count is deleted from the database
         * and from the list. With a count of 3, items on screens 3 and 4 go, while those on 0 to 2
         * stay.
         */
        protected void removeIllegalItemsFromDb(int currentMaxNumberOfScreens) {
            Iterator<ItemInfo> iterator = Launcher.getModel().getDesktopItems().iterator();
            while (iterator.hasNext()) {
                ItemInfo item = iterator.next();
                if (item.screen >= currentMaxNumberOfScreens) {
                    LauncherModel.deleteItemFromDatabase(getActivity(), item);
                    iterator.remove();
                }
            }
        }

        /**
         * Falls back to the default_lang resource when no language is stored.
         */
        protected String getCurrentLangCode() {
            return preferences.getString(getString(R.string.key_lang), getString(R.string.default_lang));
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled or failed results are ignored.
            if (resultCode == RESULT_OK) {

                switch (requestCode) {
                    case Constants.Requests.SELECT_CUSTOM_IMAGE:
                        Uri selectedImage = data.getData();
                        // Any earlier copy is deleted first, so the new image replaces it under
                        // the same file name.
                        final File dst = new File(getActivity().getFilesDir(), Constants.NEW_CUSTOM_LOCK_IMAGE_ID);
                        if (dst.exists()) {
                            dst.delete();
                        }
                        Utilities.copyFromUri(getActivity(), selectedImage, dst);
                        // The stored value is the local copy's absolute path, not the picked
                        // content Uri.
                        selectedImage = Uri.parse(dst.getAbsolutePath());
                        preferences.edit()
                                .putString(getString(R.string.key_lock_image), selectedImage.toString())
                                .commit();
                        break;

                    // Request code 3 is treated as the purchase result: it goes to InAppManager,
                    // and the settings are marked changed.
                    case 3:
                        somethingChanged = true;
                        inAppManager.handleActivityResult(requestCode, resultCode, data);
                        break;

                    case Constants.Requests.SELECT_WALLPAPER_REQUEST:
                        somethingChanged = true;
                        break;
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Listeners are attached only while resumed; onPause clears them again.
            languagePreference.setOnPreferenceChangeListener(languagePreferenceChangeEventListener);
            pinPreference.setOnPreferenceChangeListener(pinPreferenceChangeEventListener);
            numberOfScreensPreference.setOnPreferenceChangeListener(numberOfScreensChangeEventListener);
            defaultScreenPreference.setOnPreferenceChangeListener(new ModifyPreferenceChangeListener());
            showInfoPreference.setOnPreferenceChangeListener(new ModifyPreferenceChangeListener());
            if (isIndicatorSettingNeeded()) {
                final CheckBoxPreference allowCallsPreference = (CheckBoxPreference) findPreference(getString(R.string.key_show_call_indicator));
                // If the overlay permission is missing but the indicator is stored as on, it is
                // turned off both in storage and on the checkbox.
                if (!SettingsUtils.isOverlayEnabled(getContext())
                        && preferences.getBoolean(getString(R.string.key_show_call_indicator), false)) {
                    preferences.edit().putBoolean(getString(R.string.key_show_call_indicator), false).apply();
                    allowCallsPreference.setChecked(false);
                } else if (this.isChangingSystemOverlaySetting) {
                    if (!SettingsUtils.isOverlayEnabled(getContext())) {
                        Snackbar.make(getView(), getString(R.string.error_no_permissions), Snackbar.LENGTH_LONG).show();
                    }
                    allowCallsPreference.setChecked(SettingsUtils.isOverlayEnabled(getContext()));
                    this.isChangingSystemOverlaySetting = false;
                }
            }
        }

        private boolean isIndicatorSettingNeeded() {
            // The call indicator entry is kept only on API 23 and later, and only when Launcher
            // reports calls as available.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && Launcher.isCallAvailable(getActivity());
        }

        @Override
        public void onPause() {
            super.onPause();
            // Clearing the listeners means no change events are handled while the fragment is
            // paused.
            pinPreference.setOnPreferenceChangeListener(null);
            languagePreference.setOnPreferenceChangeListener(null);
            numberOfScreensPreference.setOnPreferenceChangeListener(null);
            defaultScreenPreference.setOnPreferenceChangeListener(null);
            showInfoPreference.setOnPreferenceChangeListener(null);
            // Only true is ever written here, so clearing the stored flag is up to whatever reads
            // it.
            if (somethingChanged) {
                preferences.edit().putBoolean(getString(R.string.key_settings_changed), true).commit();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.onActivityStart(getActivity());
        }

        @Override
        public void onStop() {
            super.onStop();
            AppUtils.onActivityStop(getActivity());
        }

        public void somethingChanged() {
            somethingChanged = true;
        }

        /**
         * Base listener that marks the settings changed and accepts the new value. It is used as
         * is for the default-screen and show-info entries and extended for the screen count.
         */
        public class ModifyPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                somethingChanged = true;
                return true;
            }
        }
    }
}
