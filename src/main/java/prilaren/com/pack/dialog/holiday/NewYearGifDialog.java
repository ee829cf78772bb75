/*
 * Plays a one-shot animation in a dialog that neither the back key nor outside touches can close.
 * onCreate inflates the binding and attaches an animator listener. When the animation ends,
 * control passes to the end listener if one is set; otherwise the dialog dismisses itself. Either
 * way, the animation view is hidden half a second later.
 */
package prilaren.com.pack.dialog.holiday;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.databinding.DialogNewYearGifBinding;
import prilaren.com.pack.dialog.BaseDialog;

public class NewYearGifDialog extends BaseDialog {
    private DialogNewYearGifBinding binding;

    public NewYearGifDialog(Context context) {
        super(context, R.style.CommonDialog);

        // Back key and outside taps do nothing, so only the animation's end, or the end listener,
        // closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void setupAnimationListener() {
        binding.animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // endListener is read when the animation ends, so setting it any time before then
                // takes effect. When a listener is set, the dialog is not dismissed here, so the
                // listener must close it.
                if (endListener != null) {
                    endListener.onEnd();
                } else {
                    dismiss();
                }
                // Hides the animation view 500 ms after the end, whichever branch ran above.
                binding.animationView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (binding.animationView != null) {
                            binding.animationView.setVisibility(View.GONE);
                        }
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_new_year_gif);
        binding = DialogNewYearGifBinding.inflate(getLayoutInflater());
        View contentView = binding.getRoot();
        setContentView(contentView);

        // Must follow binding creation, since the listener is attached to the binding's animation
        // view.
        setupAnimationListener();
    }

    private GifEndListener endListener;

    public void setEndListener(GifEndListener endListener) {
        this.endListener = endListener;
    }

    public interface GifEndListener {
        void onEnd();
    }
}
