package mobi.zalrefen.android.stock.launcher;

/**
 * A folder of files on the desktop. It holds no applications, so it allows none in kid mode; this
 * build's model loads no such item.
 */
public class FilesFolderInfo extends ItemInfo {
}
