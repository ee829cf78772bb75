/*
 * Groups media files found in one folder and names the folder for display, mapping camera folders
 * to a localized camera roll label.
 */
package prilaren.com.pack.bean;

import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;

public class FileKind {

    private List<FileItem> fileItems;
    private String kindPath;// 文件夹路径

    public long dateModified;// 文件夹更新时间

    public FileKind(String kindPath, List<FileItem> fileItems) {
        this.kindPath = kindPath;
        this.fileItems = fileItems;
    }

    public List<FileItem> getFileItems() {
        // A null list yields a fresh empty list on each call, so items added to it are not kept.
        return fileItems == null ? new ArrayList<>(): fileItems;
    }

    @JsonIgnore
    public String getKindName(){
        // Any path containing DCIM/Camera uses the localized label; otherwise the last path
        // segment, e.g. Screenshots for /sdcard/Pictures/Screenshots.
        if (kindPath.contains("DCIM/Camera")){
            return MyApplication.appContext.getString(R.string.camera_roll);
        }else{
            File file = new File(kindPath);
            return file.getName();
        }
    }

    public String getKindPath() {
        return kindPath;
    }

    public int getSize(){
        return fileItems == null ? 0 : fileItems.size();
    }

    public void setFileItems(List<FileItem> fileItems) {
        this.fileItems = fileItems;
    }

    public void setKindPath(String kindPath) {
        this.kindPath = kindPath;
    }

}
