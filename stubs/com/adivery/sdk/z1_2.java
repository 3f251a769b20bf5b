/*
 * Stand-in for a class of the Adivery ad SDK (com.adivery.sdk, shipped obfuscated; this is its
 * class the app's code names z1_2), which no package registry serves. Ad services are not
 * rebuilt here: this stand-in shows no ad and hands out nothing.
 */
package com.adivery.sdk;

public final class z1_2 {

    private z1_2() {
    }

    /** Called by app.sida.ui.ViewUtils.get(); there is no ad object to hand out, so null. */
    public static Object l() {
        return null;
    }
}
