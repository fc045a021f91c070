/*
 * Empty interface with no methods, so implementing it adds no obligations.
 */
package com.fennerix.app.interfaces;

public interface VideoAd {
}
