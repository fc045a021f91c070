/*
 * Empty class with no members; it holds no state.
 */
package com.fennerix.app.include;

public class Utils {
}
