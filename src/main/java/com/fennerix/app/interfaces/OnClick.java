/*
 * Callback that receives a selected list position together with six string values describing the
 * chosen item.
 */
package com.fennerix.app.interfaces;

public interface OnClick {
    void onItemSelected(int position, String vpn, String type, String extra, String time, String pass, String label);
}
