// Stand-in for com.google.android.datatransport.runtime.scheduling.persistence.EventStore (Google
// data transport): A0(context, event) persists an event.
package com.google.android.datatransport.runtime.scheduling.persistence;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

public interface EventStore {
    void A0(TransportContext transportContext, EventInternal event);
}
