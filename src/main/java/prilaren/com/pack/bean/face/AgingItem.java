/*
 * Describes one aging texture item. The local path is the ".aging" cache directory plus the
 * texture name. The remote address is "aging/texture/<texture>" passed through NetworkHelper's
 * decode. downloadState is JSON-ignored, so it lives only in memory.
 */
package prilaren.com.pack.bean.face;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.network.NetworkHelper;

import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.download.DownloadStatus;

public class AgingItem {
    public boolean pro;
    public String name;
    public String preview;
    public String texture;
    public String vertices;

    //未保存
    @JsonIgnore
    public DownloadStatus downloadState;

    public String getImagePath() {
        return FileUtils.getCacheDirPath(".aging") + texture;
    }

    public String getImageUrl() {
        return NetworkHelper.getInstance().decode(true, "aging/texture/" + texture);
    }
}
