// Host piece (no library class): installs what a device's platform gives but Robolectric lacks.
// The start and the tests call HostSetup.install(context) before the app runs.
//  - An "AndroidKeyStore" security provider with software keys (AndroidKeyStoreProvider), which
//    SecureSecrets keeps its AES/GCM key in.
//  - The VPN system service behind VpnService.Builder.establish(): Robolectric's default answers
//    null, which the app's Xray service reads as missing VPN consent. Under Robolectric this
//    registers a VPN manager whose establishVpn hands out a tun descriptor: a file "tun0" in the
//    app's cache folder (nothing reads packets from it; the VPN engines are stand-ins that talk to
//    their servers directly). VPN consent itself (VpnService.prepare) stays the user's part.
//    The Builder's own address parsing and app checks also need the Robolectric shadow
//    host.ShadowVpnServiceBuilder (src/test/java, listed in robolectric.properties).
// Calling install again is harmless: the keys made so far are kept.
package host;

import android.content.Context;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.Provider;
import java.security.Security;

public final class HostSetup {
    private HostSetup() {
    }

    public static void install(Context context) {
        installKeyStore();
        installVpnManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static void installKeyStore() {
        Provider existing = Security.getProvider(AndroidKeyStoreProvider.NAME);
        if (existing != null) {
            // A device's own provider, or ours from this class loader, stays. One left by an earlier
            // Robolectric sandbox (same name, other class loader) is replaced.
            if (existing.getClass() == AndroidKeyStoreProvider.class
                    || !existing.getClass().getName().equals(AndroidKeyStoreProvider.class.getName())) {
                return;
            }
            Security.removeProvider(AndroidKeyStoreProvider.NAME);
        }
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    private static void installVpnManager(Context context) {
        Class<?> serviceManager;
        Class<?> vpnManager;
        try {
            serviceManager = Class.forName("org.robolectric.shadows.ShadowServiceManager");
            vpnManager = Class.forName("android.net.IVpnManager");
        } catch (ClassNotFoundException notRobolectric) {
            return;
        }
        File tun = new File(context.getCacheDir(), "tun0");
        InvocationHandler handler = (proxy, method, args) -> {
            switch (method.getName()) {
                case "establishVpn":
                    return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE
                            | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "VpnManager stand-in";
                default:
                    return defaultValue(method);
            }
        };
        Object manager = Proxy.newProxyInstance(vpnManager.getClassLoader(), new Class<?>[]{vpnManager}, handler);
        try {
            serviceManager.getMethod("addBinderService", String.class, Class.class, IInterface.class)
                    .invoke(null, "vpn_management", vpnManager, manager);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot register the VPN manager stand-in", e);
        }
    }

    private static Object defaultValue(Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        return null;
    }
}
