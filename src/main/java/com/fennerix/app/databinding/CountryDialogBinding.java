/*
 * Empty ViewBinding implementation; nothing is bound or stored here.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class CountryDialogBinding implements ViewBinding {}
