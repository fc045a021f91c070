// Host piece for Robolectric (goes with stubs/host/HostSetup): lets VpnService.Builder set up a
// tunnel as on a device. Its String overloads parse addresses with an Android-only InetAddress
// method (parseNumericAddress) that the JVM lacks: here the numeric address is parsed and handed
// to the Builder's own InetAddress overloads. Its app checks ask the "package" binder service,
// which Robolectric does not have: here they ask the application's PackageManager. establish()
// then goes to the VPN manager that HostSetup.install registers. Register it for Robolectric,
// e.g. in robolectric.properties: shadows=host.ShadowVpnServiceBuilder
package host;

import android.content.pm.PackageManager;
import android.net.VpnService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.net.InetAddress;
import java.net.UnknownHostException;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    @RealObject
    private VpnService.Builder builder;

    /** Like the platform: numeric IPv4 or IPv6 text only, never a host name lookup. */
    private static InetAddress numeric(String address) {
        if (address == null || !(address.indexOf(':') >= 0 || address.matches("\\d{1,3}(\\.\\d{1,3}){3}"))) {
            throw new IllegalArgumentException("Bad address");
        }
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Bad address");
        }
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder.addAddress(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return builder.addRoute(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return builder.addDnsServer(numeric(address));
    }

    /** The platform's check behind add(Dis)allowedApplication: the package must be installed. */
    @Implementation
    protected void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
    }
}
