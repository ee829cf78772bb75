/*
 * Public static array that InterstitialAdManager.createAdRequest iterates when it builds each ad
 * request; any caller can change both the array and the reference.
 */
package com.prilaren.ads.interstitial;

public class TestDeviceIds {

    // Advertising test device IDs
    public static String[] testDeviceIds = new String[] {
            "F20990144D5EC1164420155317C031CB",
            "D9CD34EDC149A4A6E5648F8461641877",
            "A697E26A1CB18C86A7DA5455DE2250B7",
            "57BE0BFA0B54A7012BE185463586E1B5",
            "3017DED5A7DDBCE79C63EA045787A9E5",
            "12B125EF4B519974E1B4A6FBB5120A27",
            "D43ED9E127FF80DBEC5BB060C332A27A"
    };



}
