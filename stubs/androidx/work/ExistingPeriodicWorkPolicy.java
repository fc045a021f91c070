// Stand-in for androidx.work.ExistingPeriodicWorkPolicy: what to do when unique periodic work exists.
package androidx.work;

public enum ExistingPeriodicWorkPolicy { KEEP, REPLACE, UPDATE, CANCEL_AND_REENQUEUE }
