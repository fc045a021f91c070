/*
 * Empty ViewBinding implementation that declares no bound views.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class TextAdapterOwnBinding implements ViewBinding {}
