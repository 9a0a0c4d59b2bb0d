/*
 * Holder for a signature reply: an int status and its entry list.
 */
package com.bramenex.ApkInstaller.bean;

import java.util.List;

public class SignatureResponse {

    public int status;
    public List<SignatureResponseEntry> entries;

}
