/*
 * Shows a dialog announcing lifetime VIP with the one-time price, built through a generated view
 * binding. setupContent fills the price label and splices the localized price and "free" word into
 * a template string, highlighting both in bold blue. It also wires the close button to dismiss and
 * chains a looping Lottie animation after the first one.
 */
package prilaren.com.pack.dialog.freelimit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.databinding.DialogFreeLimitLifeBinding;
import prilaren.com.pack.dialog.BaseDialog;

public class LifetimeVipDialog extends BaseDialog {

	private DialogFreeLimitLifeBinding binding;

	public LifetimeVipDialog(Activity hostActivity) {
		super(hostActivity, R.style.CommonDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DialogFreeLimitLifeBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		setupContent();
	}

	private void setupContent() {
		// BillingManager picks the price string from the developed-country status, so both the
		// label and the sentence show the same regional price.
		String localPrice = BillingManager.getOneTimePrice(StatusManager.getInstance().isDevelopedCountry());
		binding.tvPrice.setText(localPrice);
		// Replace the price and "free" placeholders, then highlight both in bold blue.
		String text = getHostContext().getString(R.string.won_Lifetime_VIP_free);
		// The start index is taken from the template before any replacement, and the span covers
		// priceLen characters from there; with the marker at index 6 and a price of "$9.99", the
		// span runs from 6 to 11.
		int price = text.indexOf("[占位,$13.99]");
		int priceLen = localPrice.length();
		text = text.replace("[占位,$13.99]", localPrice);
		String free = getHostContext().getString(R.string.Free);
		// This search runs after the price swap, so freeIndex is already measured in the final
		// text.
		int freeIndex = text.indexOf("[占位,FREE]");
		int freeLen = free.length();
		text = text.replace("[占位,FREE]", free);

		SpannableString spannableString = new SpannableString(text);
		int color = Color.parseColor("#4061FA");
		spannableString.setSpan(new ForegroundColorSpan(color), price, price + priceLen, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), price, price + priceLen, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(color), freeIndex, freeIndex + freeLen, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), freeIndex, freeIndex + freeLen, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		binding.tvContent.setText(spannableString);

		binding.btnClose.setOnClickListener(this::onCloseClick);

		binding.animationView.addAnimatorListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Same hand-off as in the share dialog: once the first animation ends, the emoji
				// asset loops without end, so this swap runs once.
				binding.animationView.setAnimation("lotties/emoji_play.json");
				binding.animationView.setRepeatCount(ValueAnimator.INFINITE);
				binding.animationView.playAnimation();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	private void onCloseClick(View v) {
		dismiss();
	}
}
