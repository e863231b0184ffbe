/*
 * Fills a grid of launchable apps, each row showing the app's icon and title and, when showTick is
 * set, a tick on apps already present on the desktop. getView shrinks each icon into a thumbnail
 * the first time it is shown, then asks isAppAdded, which walks Launcher.getModel()'s desktop
 * items and folder contents. Matching is done by package name through getPackageName, so two
 * activities from one package count as the same app.
 */
package mobi.zalrefen.android.stock.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldaro.bizshell.R;
import com.meldaro.kidsshell.utilities.AppUtils;
import com.meldaro.library.common.utils.ObjUtils;

import java.util.List;

/**
 * Adapter showing the list of applications, optionally ticking those already on the desktop
 */
public class ApplicationsAdapter extends ArrayAdapter<ApplicationInfo> {

    private final LayoutInflater mInflater;
    /**
     * Fixed at construction; when false isAppAdded is never called and every tick stays hidden.
     */
    private boolean showTick;

    public ApplicationsAdapter(Context context, List<ApplicationInfo> applications,boolean showTick) {
        super(context, 0, applications);
        this.showTick=showTick;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApplicationInfo application = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.application_boxed, parent, false);
        }

        // The thumbnail replaces the icon on the shared ApplicationInfo, and the flag keeps later
        // getView calls for the same item from shrinking it again.
        if (!application.filtered) {
            application.icon = Utilities.createIconThumbnail(application.icon, getContext());
            application.filtered = true;
        }

        TextView textView = (TextView) convertView.findViewById(R.id.name);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, application.icon,  null, null);
        textView.setText(application.title);
        // Both branches set visibility because a recycled convertView may still show the previous
        // row's tick.
        if (showTick && isAppAdded(application)) {
            convertView.findViewById(R.id.installed_tick).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.installed_tick).setVisibility(View.GONE);
        }
        return convertView;
    }

    private boolean isAppAdded(ApplicationInfo app) {
        final String appPackage = getPackageName(app);

        // A linear scan of all desktop items per row; it returns on the first package match.
        for (ItemInfo itemInfo : Launcher.getModel().getDesktopItems()) {
            if (itemInfo instanceof ApplicationInfo) {
                ApplicationInfo info = (ApplicationInfo) itemInfo;
                if (ObjUtils.equals(getPackageName(info), appPackage)) {
                    return true;
                }
            } else if (itemInfo instanceof UserFolderInfo) {
                UserFolderInfo info = (UserFolderInfo) itemInfo;
                for (ApplicationInfo applicationInfo : info.contents) {
                    if (ObjUtils.equals(getPackageName(applicationInfo), appPackage)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private String getPackageName(ApplicationInfo info) {
        // Stays null when the intent has no explicit component or reading it throws, and the error
        // is only logged.
        String res = null;
        try {
            ComponentName component = info.intent.getComponent();
            if (component != null) {
                res = component.getPackageName();
            }
        } catch (Exception e) {
            AppUtils.e(e);
        }
        return res;
    }
}
