/* Stand-in for the vendor framework's android.util.GateConfig: the two test-log switches (GATE, LCDTEXT) that ImageGateReceiver sets and the app reads. */
package android.util;

public final class GateConfig {
    private static volatile boolean sGateEnabled;
    private static volatile boolean sGateLcdtextEnabled;

    private GateConfig() {
    }

    public static boolean isGateEnabled() {
        return sGateEnabled;
    }

    public static void setGateEnabled(boolean enabled) {
        sGateEnabled = enabled;
    }

    public static boolean isGateLcdtextEnabled() {
        return sGateLcdtextEnabled;
    }

    public static void setGateLcdtextEnabled(boolean enabled) {
        sGateLcdtextEnabled = enabled;
    }
}
