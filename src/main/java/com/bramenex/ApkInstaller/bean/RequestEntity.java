/*
 * Request holder with mode, action, an int index and string entries.
 */
package com.bramenex.ApkInstaller.bean;

import java.util.List;

public class RequestEntity {

    public String mode;
    public String action;
    public int index;
    public List<String> entries;

}
