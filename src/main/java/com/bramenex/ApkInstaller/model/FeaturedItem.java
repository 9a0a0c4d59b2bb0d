/*
 * Holds one featured app as five strings copied unchanged from the constructor. packageName is the
 * same kind of value as the installed package names that Installer collects.
 */
package com.bramenex.ApkInstaller.model;

/**
 * A featured app from the backend: the summary shows under the title, buttonText on the row's
 * button, iconUrl is loaded by the row's NetworkImageView.
 */
public class FeaturedItem {
    public String packageName;
    public String title;
    public String summary;
    public String buttonText;
    public String iconUrl;

    public FeaturedItem(String packageName, String title, String summary, String buttonText, String iconUrl) {
        this.packageName = packageName;
        this.title = title;
        this.summary = summary;
        this.buttonText = buttonText;
        this.iconUrl = iconUrl;
    }
}
