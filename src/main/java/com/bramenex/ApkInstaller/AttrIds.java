package com.bramenex.ApkInstaller;

// attribute resource ids
public final class AttrIds {

  /**
   * These literal ids must match the generated resource ids.
   */
  public static final int[] toolbarAttrs = { 2130968724, 2130968759, 2130968804, 2130969021 };

  public static final int[] popupAttrs = { 2130968830, 2130968831 };

  public static final int[] tileAttrs = { 2130968622, 2130968848 };
}
