package com.prilaren.referraltraffic.model;

import java.util.HashMap;

/** One text per language, keyed by language tag as in the JSON: {"en": "...", "zh-Hant": "...", ...}. */
public class RTLocalizedText extends HashMap<String, String> {

    /**
     * The text for a language tag such as "zh-TW" or "en": the exact tag, then Chinese script
     * (Taiwan, Hong Kong and Macau read zh-Hant, other Chinese zh-Hans), then the bare language,
     * then English. "" when none of these is present.
     */
    public String getShowText(String language) {
        String lang = language == null ? "en" : language;
        String base = lang.split("[-_]")[0];
        String text = get(lang);
        if (text == null && "zh".equals(base)) {
            boolean hant = lang.contains("Hant") || lang.endsWith("TW") || lang.endsWith("HK") || lang.endsWith("MO");
            text = get(hant ? "zh-Hant" : "zh-Hans");
        }
        if (text == null) text = get(base);
        if (text == null) text = get("en");
        return text == null ? "" : text;
    }
}
