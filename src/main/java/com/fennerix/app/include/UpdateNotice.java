/*
 * Plain mutable holder for an update check's in-progress flag and last check time.
 */
package com.fennerix.app.include;

public final class UpdateNotice {
    public boolean checkInProgress;
    public long lastCheckAt;
}
