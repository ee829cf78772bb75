/*
 * Describes one font entry: its name, pro flag, download state, preview texts and supported
 * character sets, plus fields for fonts imported from the device. From these it derives a
 * file-safe name, a preview label and a language flag.
 */
package prilaren.com.pack.feature.text;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.download.DownloadStatus;

public class TextFontItem {
    public String name;
    public String displayName;

    public int pro;
    public String category;
    public DownloadStatus downloadState = DownloadStatus.FAIL; // 下载状态

    public String file;
    public String displayCode;
    public Map<String, String> preview;
    public Map<String, Boolean> charSet;

    public int byteCount;

    public boolean isSelect;
    public boolean importFontFromLocal;
    public String importFontLocalPath;
    public long importFontTime;

    @JsonIgnore
    public String getFitName() {
        // Replaces "|", "/" and "\" with "_"; for example, "A|B/C" becomes "A_B_C".
        return name == null || name.length() == 0 ? "" : name.replace("|", "_").replace("/", "_").replace("\\", "_");
    }

    @JsonIgnore
    public String getPreviewName() {
        if (name == null || name.length() == 0) {
            return "";
        } else {
            String text = this.name.replace("|", "_")
                    .replace("/", "_")
                    .replace("\\", "_");

            // When the language code is 9 and a "fa" preview exists, that preview replaces the
            // file-safe name.
            if (preview != null && preview.containsKey("fa") && FeatureFlags.getLanguage() == 9) {
                text = preview.get("fa");
            }

            return text;
        }
    }

    @JsonIgnore
    public int fontLanguageFlag() {
        int result = 0;
        if (charSet == null) {
            return result;
        }

        // With a "zh" key, 1 means simplified and 2 means traditional. Both "zh-Hans" and
        // "zh-Hant" must then be present, because unboxing a missing Boolean throws. If neither is
        // true, Arabic is checked next: 8 when "ar" is true, otherwise 0.
        if (charSet.containsKey("zh")) {
            boolean simplified = charSet.get("zh-Hans");    //简体
            boolean traditional = charSet.get("zh-Hant");   //繁体
            if (simplified) {
                return 1;
            } else if (traditional) {
                return 2;
            }
        }

        if (charSet.containsKey("ar") && charSet.get("ar")) {
            return 8;
        }

        return result;
    }

}
