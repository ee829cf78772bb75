/*
 * Describes a word-art text style read by Jackson: layout, colors, shadow, stroke, font, text and
 * up to three ornament images (header, bottom and footer). For each ornament it checks whether the
 * image is available, first among the bundled assets under wordart/textornament and then in the
 * cache folder. It also builds each ornament's cache path and its remote address. bottomInsets
 * parses the bottom ornament's insets text into four floats.
 */
package prilaren.com.pack.feature.text;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.download.DownloadStatus;

public class TextArtItem {
    @JsonProperty("textAlignment")
    public int textAlignment;

    @JsonProperty("lineSpacing")
    public float lineSpacing;

    @JsonProperty("textSpacing")
    public float textSpacing;

    @JsonProperty("textColorHexString")
    public String textColorHexString;

    @JsonProperty("shadowColorHexString")
    public String shadowColorHexString;

    @JsonProperty("strokeColorHexString")
    public String strokeColorHexString;

    @JsonProperty("backgroundColorHexString")
    public String backgroundColorHexString;

    @JsonProperty("strokeWidth")
    public float strokeWidth;

    @JsonProperty("shadowRadius")
    public float shadowRadius;

    @JsonProperty("shadowOpacity")
    public float shadowOpacity;

    @JsonProperty("shadowOffset")
    public float shadowOffset;

    @JsonProperty("shadowAngle")
    public float shadowAngle;

    @JsonProperty("backgroundAlpha")
    public float backgroundAlpha;

    @JsonProperty("fontName")
    public String fontName;

    @JsonProperty("text")
    public String text;

    @JsonProperty("name")
    public String name;

    @JsonProperty("headerImageName")
    public String headerImageName;

    @JsonProperty("bottomImageName")
    public String bottomImageName;

    @JsonProperty("footerImageName")
    public String footerImageName;

    @JsonProperty("textTextureName")
    public String textTextureName;

    /**
     * Text in the form "{a,b,c,d}"; bottomInsets parses it.
     */
    @JsonProperty("bottomImageInsets")
    public String bottomImageInsets;

    @JsonProperty("bottomCenterTiltAngle")
    public float bottomCenterTiltAngle;

    @JsonIgnore
    public boolean isSelect;

    /**
     * Runtime-only state that starts as FAIL.
     */
    @JsonIgnore
    public DownloadStatus downloadState = DownloadStatus.FAIL;

    @JsonIgnore
    public int isFooterDownload() {
        if (footerImageName==null ||footerImageName.length()==0){
            return 1;
        }
        boolean flag=false;
        try {
            String[] list = MyApplication.appContext.getAssets().list("wordart/textornament");
            for (int i = 0; i < list.length; i++) {
                if (list[i].equals(footerImageName)){
                    flag = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        if (flag)return 1;
        String localPath = getFooterLocalPath();
        return  new File(localPath).exists()?1:0;
    }

    @JsonIgnore
    public int isBottomDownload() {
        if (bottomImageName==null ||bottomImageName.length()==0){
            return  1;
        }
        boolean flag=false;
        try {
            String[] list = MyApplication.appContext.getAssets().list("wordart/textornament");
            for (int i = 0; i < list.length; i++) {
                if (list[i].equals(bottomImageName)){
                    flag = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        if (flag)return 1;
        String localPath = getBottomLocalPath();
        return new File(localPath).exists()?1:0;
    }

    @JsonIgnore
    public int isHeaderDownload() {
        if (headerImageName==null ||headerImageName.length()==0){
            return  1;
        }
        boolean flag=false;
        try {
            String[] list = MyApplication.appContext.getAssets().list("wordart/textornament");
            for (int i = 0; i < list.length; i++) {
                if (list[i].equals(headerImageName)){
                    flag = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        if (flag)return 1;
        String localPath = getHeaderLocalPath();
        return  new File(localPath).exists()?1:0;
    }

    @JsonIgnore
    public float[] bottomInsets() {
        if (bottomImageInsets==null){
            return null;
        }
        String insets=bottomImageInsets.replace("{","").replace("}","");
        String[] split = insets.split(",");
        if (split.length!=4) return null;
        float[] result = new float[]{
                (float) Double.parseDouble(split[0]),
                (float) Double.parseDouble(split[1]),
                (float) Double.parseDouble(split[2]),
                (float) Double.parseDouble(split[3])
        };
        return result;
    }

    public String getHeaderLocalPath(){
        // Returns "" when there is no header. The download checks reach here only with a non-empty
        // name.
        if (headerImageName==null) return "";
        return FileUtils.getCacheDirPath(".wordart/textornament") + headerImageName;
    }

    public String getFooterLocalPath(){
        if (footerImageName==null){
            return "";
        }
        return FileUtils.getCacheDirPath(".wordart/textornament") + footerImageName;
    }

    public String getBottomLocalPath(){
        if (bottomImageName==null) return "";
        return FileUtils.getCacheDirPath(".wordart/textornament") + bottomImageName;
    }

    public String getHeaderUrl(){
        // Remote addresses use the same relative folder as the bundled assets, resolved through
        // ParamCodec.decode.
        if (headerImageName==null) return "";
        return ParamCodec.decode("wordart/textornament/" + headerImageName);
    }

    public String getFooterUrl(){
        if (footerImageName==null) return "";
        return ParamCodec.decode("wordart/textornament/" + footerImageName);
    }

    public String getBottomUrl(){
        if (bottomImageName==null) return "";
        return ParamCodec.decode("wordart/textornament/" + bottomImageName);
    }

}
