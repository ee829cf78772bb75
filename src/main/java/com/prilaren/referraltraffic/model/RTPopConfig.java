package com.prilaren.referraltraffic.model;

/** The referral pop-up config (referral_traffic/referral_traffic_unipixel.json, Jackson). */
public class RTPopConfig {
    /** The free-trial length shown in tips that contain "%s", e.g. {"en": "3 days"}. */
    public RTLocalizedText forFree;
}
