/*
 * Hands a server tapped in the server list to the home screen. The adapter's AppFunctions carries
 * the home screen's OnClick callback, and run passes it the tapped server's values in the order
 * they were given, so it can run directly or after an interstitial.
 */
package com.fennerix.app.include;

public final class ConnectServerTask implements Runnable {
    public final AppFunctions functions;
    public final int id;
    public final String config;
    public final String username;
    public final String password;
    public final String name;
    public final String image;
    public final String premium;

    public ConnectServerTask(AppFunctions functions, int id, String config, String username,
                             String password, String name, String image, String premium) {
        this.functions = functions;
        this.id = id;
        this.config = config;
        this.username = username;
        this.password = password;
        this.name = name;
        this.image = image;
        this.premium = premium;
    }

    @Override
    public final void run() {
        if (functions.clickListener != null) {
            functions.clickListener.onItemSelected(id, config, username, password, name, image, premium);
        }
    }
}
