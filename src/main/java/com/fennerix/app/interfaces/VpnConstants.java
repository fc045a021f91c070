/*
 * Empty interface that declares no constants and no methods for implementers.
 */
package com.fennerix.app.interfaces;

public interface VpnConstants {
}
