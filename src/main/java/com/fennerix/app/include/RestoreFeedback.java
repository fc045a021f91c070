/*
 * Plain mutable holder for a restore result: flag, message and timestamp.
 */
package com.fennerix.app.include;

public final class RestoreFeedback {
    public boolean success;
    public String message;
    public long timestamp;
}
