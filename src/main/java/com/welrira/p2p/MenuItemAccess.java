package com.welrira.p2p;

/**
 * A menu item that the logged on user's type may use (a row of tblMenuAccess).
 */
public class MenuItemAccess
{
    private String menuName;
    private String menuItemName;

    /**
     * Both names are kept as given, so a null name comes back as null from its getter.
     */
    public MenuItemAccess(String menuItemPath, String menuName, String menuItemName)
    {
        this.menuName = menuName;
        this.menuItemName = menuItemName;
    }

    public String getMenuName()
    {
        return this.menuName;
    }

    public String getMenuItemName()
    {
        return this.menuItemName;
    }
}
