/*
 * Callback that receives a selected server's id together with six string values describing the
 * chosen item.
 */
package com.fennerix.app.interfaces;

public interface OnClick {
    void onItemSelected(int serverId, String config, String username, String password, String name, String image, String premium);
}
