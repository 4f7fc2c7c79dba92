/*
 * Lazily resolves one device identifier and caches it process-wide by trying each IdSource in
 * order until one returns non-null. The volatile field with double-checked locking means
 * concurrent first callers run the lookup once; if every source fails, nothing is cached and the
 * next call retries. A separate helper throws SecurityException when a permission is not granted
 * to this app's package.
 */
package com.calnolor.heepay.identity;

import android.content.Context;
import android.content.pm.PackageManager;

import com.calnolor.heepay.exception.IdLookupException;

public class DeviceIdProvider {

    private static volatile String deviceId;


    public static String getDeviceId(Context context, boolean includeTelephonyId) throws IdLookupException {
        // The volatile field is read once into a local so the fast path costs a single volatile
        // read.
        String id = deviceId;
        if (id == null) {

            synchronized (DeviceIdProvider.class) {
                id = deviceId;  // Refresh the reference if blocked before previous synchronized block.
                if (id == null) {
                    IdSource sources[] = IdSource.getSources();

                    for (IdSource source : sources) {
                        try {
                            id = source.getId(context);
                            // A null result is written too, which leaves the cache empty and lets
                            // the loop try the next source.
                            deviceId = id;
                        } catch (IdLookupException e) {
                            // Carry on, use the next one.
                        }
                        if (id != null)
                            break;
                    }

                    if (id == null) {
                        throw new IdLookupException();
                    }
                }
            }
        }
        return id;
    }

    static void enforcePermission(Context context, String permission) {
        // The check targets this app's own package name and throws an unchecked exception instead
        // of returning a flag.
        if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission " + permission + " is required");
        }
    }

}
