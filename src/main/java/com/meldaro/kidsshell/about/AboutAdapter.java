package com.meldaro.kidsshell.about;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldaro.kidsshell.BuildConfig;
import com.meldaro.kidsshell.R;

/**
 * The about pages: the app and its version, then help on parent and kid mode.
 */
public class AboutAdapter extends FragmentPagerAdapter {

    private final String[] titles;
    private final String[] texts;

    public AboutAdapter(FragmentManager fm, Context context) {
        super(fm);
        titles = new String[]{context.getString(R.string.about_title), context.getString(R.string.about_help_title)};
        texts = new String[]{
                context.getString(R.string.about_text, context.getString(R.string.app_name), BuildConfig.VERSION_NAME),
                context.getString(R.string.about_help_text)};
    }

    @Override
    public Fragment getItem(int position) {
        PageFragment page = new PageFragment();
        Bundle args = new Bundle();
        args.putString("text", texts[position]);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return texts.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * One page of scrolling text. The text travels in the arguments, so a recreated page keeps it.
     */
    public static class PageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.about_page, container, false);
            ((TextView) view.findViewById(R.id.about_page_text)).setText(getArguments().getString("text"));
            return view;
        }
    }
}
