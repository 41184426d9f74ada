/*
 * Feature switches as interface constants, visible unqualified in implementing classes.
 */
package com.tortanor.app.listener;

public interface AdConfig {

    Boolean enableAds = true;
    Boolean enableRateDialog = true;
    Boolean enablePromo = false;
    Boolean enableTracking = false;
}
