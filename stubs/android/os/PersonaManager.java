/* Stand-in for the vendor framework's android.os.PersonaManager (Knox containers): the Knox facts of the app's container. */
package android.os;

import android.content.Context;

public class PersonaManager {
    /**
     * Keys such as "version" describe the Knox container the app is installed in; an app
     * outside any container, as every app on this host, gets an empty bundle.
     */
    public static Bundle getKnoxInfoForApp(Context context) {
        return new Bundle();
    }
}
