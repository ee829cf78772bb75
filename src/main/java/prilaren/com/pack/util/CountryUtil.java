/*
 * Reads the SIM's ISO country code through TelephonyManager and tests it against two fixed groups
 * of codes. Both checks fetch the code upper-cased and return false when none is available.
 */
package prilaren.com.pack.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;

import java.util.Locale;

import prilaren.com.pack.MyApplication;

public class CountryUtil {
    @Nullable
    public static String getSimCountry(boolean upperCase) {
        // Needs MyApplication.appContext to be set. Returns null when there is no telephony
        // service or no code, otherwise the code in the requested case.
        TelephonyManager telephonyManager = (TelephonyManager) MyApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (telephonyManager != null) {
            country = telephonyManager.getSimCountryIso();
            if (country != null) {
                if (upperCase) {
                    // Locale.US keeps the case mapping independent of the device language.
                    country = country.toUpperCase(Locale.US);
                } else {
                    country = country.toLowerCase(Locale.US);
                }
            }
        }

        return country;
    }

    public static boolean isInWesternRegion() {
        String simCountry = getSimCountry(true);
        if (simCountry != null) {
            // For a two-letter code, each contains test amounts to an exact match.
            return simCountry.contains("US") ||
                    simCountry.contains("GB") ||
                    simCountry.contains("AU") ||
                    simCountry.contains("CA") ||
                    simCountry.contains("NZ") ||
                    simCountry.contains("DE") ||
                    simCountry.contains("FR") ||
                    simCountry.contains("IT") ||
                    simCountry.contains("ES") ||
                    simCountry.contains("NL");
        }

        return false;
    }

    public static boolean isInIndiaOrIndonesia() {
        String simCountry = getSimCountry(true);
        if (simCountry != null) {
            return simCountry.contains("IN") || simCountry.contains("ID");
        }

        return false;
    }
}
