/*
 * Builds a purchase JSON for one product, signs its UTF-8 bytes with SHA1withRSA and adds it to
 * BillingClient.purchases under the product type, which clear empties.
 */
package com.android.billingclient.api;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;

/** Puts purchases into the billing stand-in's store, signed with the store's test key (or, forged, with another). */
public final class TestStore {
    private TestStore() {
    }

    public static void buy(String productType, String productId, boolean signedByStore) throws Exception {
        // The purchase token is "t-" plus the product id, with state 1 and acknowledged false.
        String json = "{\"productIds\":[\"" + productId + "\"],\"purchaseToken\":\"t-" + productId + "\",\"purchaseState\":1,\"acknowledged\":false}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        // When signedByStore is false, a freshly generated RSA key signs, so the signature matches
        // no key the store holds.
        signer.initSign(signedByStore ? storeKey() : KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        Purchase purchase = new Purchase(json, Base64.getEncoder().encodeToString(signer.sign()));
        // The map is static and shared, so buy and clear lock the same object.
        synchronized (BillingClient.purchases) {
            BillingClient.purchases.computeIfAbsent(productType, k -> new ArrayList<>()).add(purchase);
        }
    }

    public static void clear() {
        synchronized (BillingClient.purchases) {
            BillingClient.purchases.clear();
        }
    }

    private static PrivateKey storeKey() throws Exception {
        try (InputStream in = TestStore.class.getResourceAsStream("/billing/store_test_private_key.txt")) {
            // Whitespace is removed so a base64 PKCS#8 key split over several lines decodes as one
            // string.
            String text = new String(in.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("\\s", "");
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(text)));
        }
    }
}
