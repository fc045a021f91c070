// Stand-in for com.google.android.datatransport.runtime.EventInternal (Google data transport): an
// event on its way to a backend. Nothing here sends events.
package com.google.android.datatransport.runtime;

public abstract class EventInternal {
}
