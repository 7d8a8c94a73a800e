/*
 * Returns a base64-encoded public key, preferring one joined at run time from the
 * "publicKeyPieces" string-array resource in the app's package and otherwise falling back to the
 * embedded constant.
 */
package com.norroren;

import android.content.Context;

import com.bosphere.filelogger.FL;

public class PublicKeyExtractor {

    private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoXMoE7/nr3MhtOAq+P4nbSqMGTLv3X6+fZLfUw+REeeGPDdMT07PbmQ/EqY4OfBGxmXwE2f0iG4G9I550BCVOcRAC/O/hZCiZwdc0KIUrGRgCvPwz8g0Wl/jhA4S+vlBRjlYTtK1fpXgD/tClPOazgwZ2lWmPVajBIo2Et22CqI2HGH68Hku1LclKxX0tUA6ezyMhY4tsQNt8LvjBTpiLqn1XNvdCJP3uMED7LTPmxdDr6aEZjmCmoeIwhcC+pRuKYeDrg/KKSIENHk6g1Sc/MIL5+RZJy8N+F2epgfzPdP2i/G5IighqUZBcS+qj8+yqsr1I7MF4eWmXKgBy3AeewIDAQAB";

    /**
     * Pieces are joined in array order with no separator, so pieces "AB" and "CD" give "ABCD". A
     * null context, a missing resource, or pieces that join to an empty string all yield the
     * embedded key.
     */
    public static String getPublicKey(Context context) {
        String defaultKey = BASE64_PUBLIC_KEY;
        if (context != null) {
            int publicKeyPiecesId = context.getResources().getIdentifier("publicKeyPieces", "array", context.getPackageName());
            if (publicKeyPiecesId == 0) {
                FL.w("PublicKeyExtractor", "Public key was not found, will use default");
            } else {
                String[] publicKeyPieces = context.getResources().getStringArray(publicKeyPiecesId);
                StringBuilder encodedKey = new StringBuilder();
                for (String key : publicKeyPieces) {
                    encodedKey.append(key);
                }
                String encodedKeyStr = encodedKey.toString();
                // An array whose pieces are all empty joins to "", which falls through to the
                // default rather than returning an empty key.
                if (encodedKeyStr.length() > 0)
                    return encodedKeyStr;
            }
        } else {
            FL.w("PublicKeyExtractor", "Public key was not found, will use default");
        }

        return defaultKey;
    }
}
