/*
 * Plain mutable holder for an update's mandatory flag and last check time.
 */
package com.fennerix.app.include;

public final class UpdateNotice {
    public boolean mandatory;
    public long lastCheckedAt;
}
