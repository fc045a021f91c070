/*
 * Declares an empty class with no fields or methods.
 */
package com.fennerix.app.util;

public class Security {
}
