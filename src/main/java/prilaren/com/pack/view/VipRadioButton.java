/*
 * Radio button that can draw a reminder image at its top right and, when marked VIP, a badge at
 * its top left while billing is not ready. The VIP flag comes from the first styleable attribute
 * or from setVip. The badge image is chosen once at construction from the free-limit status.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.ScreenUtil;

public class VipRadioButton extends AppCompatRadioButton {
    private Bitmap vipBitmap;
    private boolean isVip;
    private Bitmap remindBitmap;
    private boolean showHint;

    public VipRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VipRadioButton, 0, 0);
        // Reads the first attribute of the VipRadioButton styleable; when it is absent, the button
        // is not VIP.
        isVip = a. getBoolean(0, false);
        a.recycle();

        remindBitmap = BitmapUtil.decodeSampledBitmap(getResources(), R.drawable.remind_point, 20, 20);

        //付费 or 会员 or 无限免费
        boolean available = StatusManager.getInstance().isFreeLimitAvailable();
        if (available) {
            // The image is chosen only here, so a later change in the free-limit status shows only
            // on buttons created afterwards.
            vipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_free_limited);
        } else {
            vipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tag_pro);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getWidth() > 0 && getHeight() > 0) {
            if (showHint && remindBitmap != null) {
                // The hint sits on the top edge, 10 dp in from the right side.
                canvas.drawBitmap(remindBitmap, getWidth() - remindBitmap.getWidth() - ScreenUtil.dp2px(10.0f), 0, null);
            }
        }

        if (getWidth() > 0 && getHeight() > 0 && isVip) {
            //付费 or 会员 or 无限免费
            boolean available = BillingManager.isBillingReady();
            // The badge is drawn only while billing is not ready.
            if (!available) {
                if (vipBitmap != null) {
                    canvas.drawBitmap(vipBitmap, 0, 0, null);
                }
            }
        }
    }

    public void setHint(boolean show) {
        if (showHint != show) {
            showHint = show;
            invalidate();
        }
    }

    public void setVip(boolean vip) {
        // There is no invalidate here, so a changed flag shows at the next redraw.
        isVip = vip;
    }
}
