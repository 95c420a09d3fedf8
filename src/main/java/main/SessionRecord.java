/*
 * Result of a session lookup: the account and the user, each null until set.
 */
package main;

import SmartControlLibMain.SmartControlUserClass;

import ZaldeZa.AccountGW;

public class SessionRecord {
  public AccountGW ao = null;
  public SmartControlUserClass uo = null;
}
