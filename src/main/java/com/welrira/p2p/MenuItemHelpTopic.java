package com.welrira.p2p;

/**
 * The help page of one menu item, which the Help window lists by the item's menu path.
 */
public class MenuItemHelpTopic
{
    private String helpURL;
    private String menuItemPath;

    /**
     * The URL and path are kept as given; their getters return them unchanged, null included.
     */
    public MenuItemHelpTopic(String helpURL, String menuName, String menuItemName, String menuItemPath)
    {
        this.helpURL = helpURL;
        this.menuItemPath = menuItemPath;
    }

    public String getHelpURL()
    {
        return this.helpURL;
    }

    public String getMenuItemPath()
    {
        return this.menuItemPath;
    }
}
