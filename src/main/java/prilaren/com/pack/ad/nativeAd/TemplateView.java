package prilaren.com.pack.ad.nativeAd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Cell that shows one native ad in an inflated ad layout. The layout's media area is the
 * FrameLayout with id media_view.
 */
public class TemplateView extends FrameLayout {
    private NativeAdStyle styles;
    private NativeAd nativeAd;
    private FrameLayout mediaView;

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the content with the given ad layout; call onFinishInflate afterwards. */
    public void setLayoutRes(Context context, int layoutId) {
        removeAllViews();
        LayoutInflater.from(context).inflate(layoutId, this, true);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        int id = getResources().getIdentifier("media_view", "id", getContext().getPackageName());
        mediaView = id != 0 ? findViewById(id) : null;
    }

    public FrameLayout getMediaView() {
        return mediaView;
    }

    public void setStyles(NativeAdStyle styles) {
        this.styles = styles;
        if (styles.mainBackgroundColor != null) setBackground(styles.mainBackgroundColor);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
