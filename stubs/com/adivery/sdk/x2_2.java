/*
 * Stand-in for an interface of the Adivery ad SDK (com.adivery.sdk, shipped obfuscated; this is
 * its class the app's code names x2_2), which no package registry serves. Ad services are not
 * rebuilt here: app.sida.ui.ViewUtils implements this, and nothing else in the app uses it.
 */
package com.adivery.sdk;

/**
 * Something that hands out an object on request.
 */
public interface x2_2 {

    Object get();
}
