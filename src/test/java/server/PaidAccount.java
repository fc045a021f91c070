// Test side only: the backend records a verified purchase for an account, as its billing back office would
// after the store confirmed it (the local server itself never grants premium).
package server;

public final class PaidAccount {

    public static void record(LocalApiServer server, String email) {
        synchronized (server) {
            for (LocalApiServer.Account a : server.accounts.values()) {
                if (a.email.equals(email)) a.premium = true;
            }
        }
    }
}
