/*
 * Plain mutable holder for restore feedback: whether the user asked to see the outcome, and the
 * profile and time of the last restore (used to throttle unrequested restores).
 */
package com.fennerix.app.include;

public final class RestoreFeedback {
    public boolean feedbackRequested;
    public String lastProfileId;
    public long lastRestoreAt;
}
