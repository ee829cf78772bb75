/*
 * Value object for one media file on the device: path, name, date string, optional duration, type
 * and modification time. Different constructors fill different subsets, so type may be null and
 * duration or dateModified 0 depending on how the item was built. It is Serializable, loads its
 * own thumbnail with Glide, and sorts by its date string read as a number.
 */
package prilaren.com.pack.bean;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.io.Serializable;

import prilaren.com.pack.media.FileItemType;

public class FileItem implements Serializable, Comparable<FileItem> {

    private String mFilePath;//文件路径
    private String mFileName;//文件名字
    private String mDate;//文件日期
    private long mDuration;//音频的长度
    private FileItemType mType;//媒体类型

    private long dateModified;// 文件更新时间

    public FileItem(String filePath, String fileName, String date, FileItemType type) {
        mFilePath = filePath;
        mFileName = fileName;
        mDate = date;
        mType = type;
    }

    public FileItem(String filePath, String fileName, long duration, String date) {
        mFilePath = filePath;
        mFileName = fileName;
        mDuration = duration;
        mDate = date;
    }

    public FileItem(String filePath, String fileName, String date, long dateModified) {
        mFilePath = filePath;
        mFileName = fileName;
        mDate = date;
        this.dateModified = dateModified;
    }

    public FileItem(String filePath, String fileName, String date) {
        mFilePath = filePath;
        mFileName = fileName;
        mDate = date;
    }

    public String getDate() {
        return mDate;
    }

    public long getDateModified() {
        return dateModified;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFilePath() {
        return mFilePath;
    }
    @JsonIgnore
    public String getParentPath() {
        // Returns null when the path has no parent segment, such as a bare file name.
        return new File(mFilePath).getParent();
    }

    public FileItemType getType() {
        return mType;
    }

    public void loadThumbnail(ImageView imageView, boolean shouldEnterWithAnimation, boolean isBitmapCache){
        // Loads the file as a Bitmap from its path; centerCrop is added only when isBitmapCache is
        // set, and the slide-in-from-top transition only when animation is requested.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(imageView).asBitmap().load(getFilePath());

        if(isBitmapCache){
            requestBuilder = requestBuilder.centerCrop();
        }

        if(shouldEnterWithAnimation) {
            requestBuilder.transition(GenericTransitionOptions.with(R.anim.slide_in_top)).into(imageView);
        }else{
            requestBuilder.into(imageView);
        }
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void setType(FileItemType type) {
        mType = type;
    }

    @Override
    public String toString() {
        // Any type other than AUDIO or IMAGE, including null, is printed as video.
        if (mType == FileItemType.AUDIO) {
            return "{mediaType: audio" + ", mediaPath: " + mFilePath + "}";
        } else if(mType == FileItemType.IMAGE){
            return "{mediaType: image" + ", mediaPath: " + mFilePath + "}";
        }
        return "{mediaType: video" + ", mediaPath: " + mFilePath + "}";
    }

    @Override
    public int compareTo(@NonNull FileItem o) {
        // Both date strings must parse as longs, otherwise Long.valueOf throws
        // NumberFormatException; the larger date sorts first, so dates 200 and 100 put 200 ahead.
        return (int) (Long.valueOf(o.getDate()) - Long.valueOf(mDate));

    }
}
