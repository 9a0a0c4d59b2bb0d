/*
 * Base for helpers whose constructors store a Context here.
 */
package com.bramenex.ApkInstaller.helper;

import android.content.Context;

public abstract class ContextBase {

    protected Context context;

}
