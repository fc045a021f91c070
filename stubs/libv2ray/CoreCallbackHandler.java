// Stand-in for libv2ray.CoreCallbackHandler (Xray core binding): told when the core starts and
// stops, and given its status messages.
package libv2ray;

public interface CoreCallbackHandler {
    long startup();

    long shutdown();

    long onEmitStatus(long code, String message);
}
