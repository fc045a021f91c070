// Stand-in for libv2ray.Libv2ray (the Xray core's gomobile binding): makes core controllers.
package libv2ray;

public abstract class Libv2ray {
    private Libv2ray() {
    }

    public static CoreController newCoreController(CoreCallbackHandler handler) {
        return new CoreController(handler);
    }
}
