// Stand-in for com.google.android.datatransport.runtime.TransportContext (Google data transport):
// which backend an event goes to.
package com.google.android.datatransport.runtime;

public abstract class TransportContext {
}
