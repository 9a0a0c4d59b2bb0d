/*
 * Stand-in for the AdMob mediation adapter class of the ad SDK (an outside ad service). Only its
 * class name is used, as the key of its extras bundle (ApkUtils.isRenderTestEnabled).
 */
package com.google.ads.mediation.admob;

/**
 * Empty here, unlike the real class, which is a working mediation adapter.
 */
public class AdMobAdapter {
}
