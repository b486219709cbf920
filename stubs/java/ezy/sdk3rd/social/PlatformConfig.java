// Stand-in for sdk3rd's PlatformConfig (ezy.sdk3rd.social), which no registry serves.
package ezy.sdk3rd.social;

/** Platform setup; the stand-in services need no keys, so these only accept the call. */
public class PlatformConfig {
    public static void useWeixin(String appId) {
    }

    public static void usePayments() {
    }
}
