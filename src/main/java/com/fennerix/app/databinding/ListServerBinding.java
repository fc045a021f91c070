/*
 * Empty ViewBinding implementation; it binds and exposes nothing.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class ListServerBinding implements ViewBinding {}
