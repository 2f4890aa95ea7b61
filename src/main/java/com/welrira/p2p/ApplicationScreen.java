/*
 * Bundles a screen object with its title, help link and enabled actions, all fixed at construction
 * and read back through getters. The actions array is stored and returned as the same reference,
 * so every holder sees changes made to it.
 */
package com.welrira.p2p;

import javax.swing.AbstractAction;

class ApplicationScreen
{
  Object screenObject;
  String screenTitle;
  String helpURL;
  AbstractAction[] enabledActions;

  public ApplicationScreen(Object screenObject, String screenTitle, String helpURL, AbstractAction[] enabledActions)
  {
    this.screenObject = screenObject;
    this.screenTitle = screenTitle;
    this.helpURL = helpURL;
    this.enabledActions = enabledActions;
  }

  public Object getScreenObject()
  {
    return(screenObject);
  }

  public String getScreenTitle()
  {
    return(screenTitle);
  }

  public String getHelpURL()
  {
    return(helpURL);
  }

  public AbstractAction[] getEnabledActions()
  {
    return(enabledActions);
  }
}
