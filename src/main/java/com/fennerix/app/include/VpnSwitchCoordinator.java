/*
 * Single static monitor object that code performing a VPN switch synchronizes on.
 */
package com.fennerix.app.include;

/**
 * Lock shared by VPN switch operations.
 */
public final class VpnSwitchCoordinator {
    public static final Object LOCK = new Object();
}
