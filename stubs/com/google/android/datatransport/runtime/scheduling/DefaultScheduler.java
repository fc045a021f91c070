// Stand-in for com.google.android.datatransport.runtime.scheduling.DefaultScheduler (Google data
// transport): d is its event store, a its work scheduler (the fields the app's critical section
// uses). Nothing here creates one.
package com.google.android.datatransport.runtime.scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

public class DefaultScheduler {
    public final WorkScheduler a;
    public final EventStore d;

    public DefaultScheduler(WorkScheduler a, EventStore d) {
        this.a = a;
        this.d = d;
    }
}
