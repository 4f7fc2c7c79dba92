/*
 * Reads a device id from the telephony service or from the Android settings ID; each source
 * returns a non-empty id or throws IdLookupException, whether the value is null, empty or blocked
 * by a security check.
 */
package com.calnolor.heepay.identity;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calnolor.heepay.exception.IdLookupException;

/**
 * The places a device id is read from, in the order they are tried.
 */
enum IdSource {

    TELEPHONY {
        @Override
        String getId(Context context) throws IdLookupException {
            try {
                DeviceIdProvider.enforcePermission(context, Manifest.permission.READ_PHONE_STATE);
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A missing TelephonyManager is passed on as null, so check reports it like an
                // empty id.
                return check(tm == null ? null : tm.getDeviceId());
            } catch (SecurityException e) {
                throw new IdLookupException();
            }
        }
    },

    ANDROID_ID {
        @Override
        String getId(Context context) throws IdLookupException {
            return check(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
    };

    abstract String getId(Context context) throws IdLookupException;

    static IdSource[] getSources() {
        // values() follows declaration order and returns a new array on each call.
        return values();
    }

    private static String check(String id) throws IdLookupException {
        if (TextUtils.isEmpty(id)) {
            throw new IdLookupException();
        }
        return id;
    }
}
