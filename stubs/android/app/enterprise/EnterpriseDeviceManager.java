/* Stand-in for the vendor framework's android.app.enterprise.EnterpriseDeviceManager (device-admin policies): the restriction policy the share command asks. No device admin runs on this host, so nothing is restricted. */
package android.app.enterprise;

import android.content.Context;

public class EnterpriseDeviceManager {
    private final RestrictionPolicy mRestrictionPolicy = new RestrictionPolicy();

    private EnterpriseDeviceManager() {
    }

    /** The policy manager of the device, as the framework's "enterprise_policy" service gives it. */
    public static EnterpriseDeviceManager getInstance(Context context) {
        return new EnterpriseDeviceManager();
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return mRestrictionPolicy;
    }

    public static class RestrictionPolicy {
        /** False only when a device administrator has taken the share list away; none here. */
        public boolean isShareListAllowed() {
            return true;
        }
    }
}
