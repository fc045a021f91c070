/*
 * App code (outlined helper under a library name): joins two strings.
 */
package android.support.v4.media;

public final class a_2 {
    private a_2() {
    }

    public static String A(String first, String second) {
        return first + second;
    }
}
