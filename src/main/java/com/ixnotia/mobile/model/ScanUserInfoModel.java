/*
 * Public fields for a scanned user's id, name, photo and two integer flags.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

public class ScanUserInfoModel implements Serializable{
 public long UserID;
 public String UserName;
 public String Photo;
 public int IdentityType;
 public int IsEnableAuth;
}
