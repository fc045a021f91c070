/*
 * Static flag marking that an ads policy refresh request is outstanding.
 */
package com.fennerix.app.include;

public final class AdsPolicyRefresh {
    public static boolean refreshInFlight;

}
