/*
 * Empty ViewBinding implementation declaring no fields, constructor or bind.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class ImageAdapterOwnBinding implements ViewBinding {}
