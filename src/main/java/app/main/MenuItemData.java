/*
 * Holds the icon resource id and title that MenuAdapter shows in one row.
 */
package app.main;

public class MenuItemData {
    public int iconResId;
    public String title;

    public MenuItemData(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
    }
}
