package mobi.zalrefen.android.stock.launcher;

/**
 * Something placed on the desktop: one row of LauncherProvider's table.
 */
public class ItemInfo {

    public static final long NO_ID = -1;

    /**
     * The row id, NO_ID until the item is stored.
     */
    public long id = NO_ID;

    /**
     * One of LauncherModel's ITEM_TYPE_ values.
     */
    public int itemType;

    /**
     * LauncherModel.CONTAINER_DESKTOP, or the id of the folder that holds this item.
     */
    public long container = NO_ID;

    public int screen = -1;
    public int cellX = -1;
    public int cellY = -1;
}
