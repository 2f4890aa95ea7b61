package com.welrira.p2p;

/**
 *
 * Each application screen should implement the following.
 *
 */
interface ApplicationScreenInterface
{
  public void init();

  public void clearFilter();

  public void clear();

  public void find();

  public void add();

  /**
   * save and delete may throw, so callers must handle failures.
   */
  public void save()
      throws Exception;

  public void delete()
      throws Exception;

  public boolean modified();
}
