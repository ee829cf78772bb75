/*
 * Serializable fill entry holding thumbnail and image strings and a pro flag; Jackson skips
 * downloadState.
 */
package prilaren.com.pack.feature.tool;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import prilaren.com.pack.download.DownloadStatus;

public class FillItem implements Serializable
{
    public String thumb;
    public String img;
    public boolean pro;

    @JsonIgnore
    public DownloadStatus downloadState;
}
