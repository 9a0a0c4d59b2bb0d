package com.bramenex.ApkInstaller;

// attribute resource ids
public final class AttrIds {

  /**
   * Each array keeps its ids in ascending order, as obtainStyledAttributes expects.
   */
  public static final int[] animTextViewAttrs = { R.attr.content, R.attr.animationDuration, R.attr.handle, R.attr.collapsedHeight };

  public static final int[] indicatorAttrs = { R.attr.indicatorPadding, R.attr.indicatorWidth };

  public static final int[] tileAttrs = { R.attr.tileImage, R.attr.tileText };
}
