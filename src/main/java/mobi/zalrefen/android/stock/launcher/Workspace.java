/*
 * Builds the desktop pager from scratch on every bindItems call: each screen becomes a vertical
 * stack of rows, each row a set of equal-weight FrameLayout cells, and each item's inflated view
 * goes into its cell before the finished screens are handed to a PagerAdapter. mScreens is shared
 * by bindItems, the adapter and getCell, so getCell only works once bindItems has built the grid
 * it indexes. Taps pass through one wrapper that reads mLocked when the tap happens, so lock and
 * unlock act on views that are already bound, with no rebind.
 */
package mobi.zalrefen.android.stock.launcher;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldaro.bizshell.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The desktop: DesktopUtils.getNumberOfScreens pages, each a grid of short x long axis cells.
 */
public class Workspace extends ViewPager {

    /**
     * Screens from the last bindItems call, in screen order. The adapter reads this list on every
     * page request, so its size is the page count.
     */
    private final ArrayList<LinearLayout> mScreens = new ArrayList<LinearLayout>();
    /**
     * Read at tap time only, so it can change at any point after binding.
     */
    private boolean mLocked;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts each item at its screen and cell and shows the default screen. Items outside the grid
     * are not shown. A tap on an item reaches the listener, with the item as the view's tag,
     * unless the workspace is locked.
     */
    public void bindItems(List<ItemInfo> items, final OnClickListener onItemClick) {
        Context context = getContext();
        int screens = DesktopUtils.getNumberOfScreens(context);
        int columns = DesktopUtils.getShortAxisCells(context);
        int rows = DesktopUtils.getLongAxisCells(context);
        // Starting from an empty list makes the page count follow the current screen setting
        // rather than adding to an earlier bind.
        mScreens.clear();
        for (int s = 0; s < screens; s++) {
            LinearLayout screen = new LinearLayout(context);
            screen.setOrientation(LinearLayout.VERTICAL);
            for (int y = 0; y < rows; y++) {
                LinearLayout row = new LinearLayout(context);
                for (int x = 0; x < columns; x++) {
                    // Width 0 with weight 1 splits the row evenly. With 4 columns, each cell gets
                    // a quarter of the row's width.
                    row.addView(new FrameLayout(context), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                }
                // Height 0 with weight 1 gives each row an equal share of the screen's height in
                // the same way.
                screen.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            mScreens.add(screen);
        }
        // One wrapper serves every item. Because it checks mLocked on each tap, a lock taken after
        // binding still blocks clicks.
        OnClickListener lockableClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mLocked) {
                    onItemClick.onClick(v);
                }
            }
        };
        LayoutInflater inflater = LayoutInflater.from(context);
        for (ItemInfo item : items) {
            // Keeps getCell inside the grid. With 4 columns, cellX 4 is skipped here instead of
            // indexing past the row.
            if (item.screen < 0 || item.screen >= screens || item.cellX < 0 || item.cellX >= columns
                    || item.cellY < 0 || item.cellY >= rows) {
                continue;
            }
            ViewGroup cell = getCell(item.screen, item.cellX, item.cellY);
            // Passing the cell as parent while not attaching gives the view layout params for the
            // cell's type. The addView below does the actual attach.
            View view = inflater.inflate(R.layout.application_boxed, cell, false);
            TextView name = (TextView) view.findViewById(R.id.name);
            // ItemInfo types other than these two keep whatever text and icon the layout itself
            // sets.
            if (item instanceof ApplicationInfo) {
                name.setText(((ApplicationInfo) item).title);
                name.setCompoundDrawablesWithIntrinsicBounds(null, ((ApplicationInfo) item).icon, null, null);
            } else if (item instanceof UserFolderInfo) {
                name.setText(((UserFolderInfo) item).title);
                name.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.folder_icon, 0, 0);
            }
            // The tag is the only way the shared listener learns which item was tapped.
            view.setTag(item);
            view.setOnClickListener(lockableClick);
            cell.addView(view);
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mScreens.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the screen view itself, so identity is enough to match them.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Screens are built once in bindItems. Paging in only attaches the prebuilt view,
                // and destroyItem detaches it again.
                container.addView(mScreens.get(position));
                return mScreens.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // A limit equal to the screen count keeps every page attached, so screens are not torn
        // down while paging.
        setOffscreenPageLimit(screens);
        // The stored default screen counts from 1 and pages count from 0, so a default of 3 shows
        // page index 2.
        setCurrentItem(DesktopUtils.getDefaultScreen(context) - 1);
    }

    /**
     * The frame of one cell; it holds the item's view when the cell is taken.
     */
    public ViewGroup getCell(int screen, int cellX, int cellY) {
        // Looks up the row by cellY and then the column by cellX. The indices must lie inside the
        // grid of the last bind.
        return (ViewGroup) ((ViewGroup) mScreens.get(screen).getChildAt(cellY)).getChildAt(cellX);
    }

    public void lock() {
        mLocked = true;
    }

    public void unlock() {
        mLocked = false;
    }
}
