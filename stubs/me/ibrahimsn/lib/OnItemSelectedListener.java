/*
 * Stand-in for SmoothBottomBar's me.ibrahimsn.lib.OnItemSelectedListener: told the index of the
 * item the user selects; the return value says whether the selection was handled.
 */
package me.ibrahimsn.lib;

public interface OnItemSelectedListener {
    boolean onItemSelect(int pos);
}
