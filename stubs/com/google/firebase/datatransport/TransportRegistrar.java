// Stand-in for com.google.firebase.datatransport.TransportRegistrar (Firebase's registration of
// the data transport): a, b and c are its component factories (transport factory variants).
// Nothing here sends analytics or crash events, so there is no transport: each gives null.
package com.google.firebase.datatransport;

import com.google.firebase.components.ComponentContainer;

public class TransportRegistrar {
    public static Object a(ComponentContainer container) {
        return null;
    }

    public static Object b(ComponentContainer container) {
        return null;
    }

    public static Object c(ComponentContainer container) {
        return null;
    }
}
