/*
 * Shows a color picker dialog, anchored to the bottom of the screen, where a ColorPickerView and a
 * ColorAdjustPanel edit one color and stay in sync. A preview panel, an optional hex field and the
 * DialogListener follow every change. The picker reports through onColorChanged(float[]), which
 * pushes the HSV into the adjust panel. The adjust panel reports through onColorChanged(int,
 * float[]), which sets the picker without notifying, so neither side echoes back. The old color
 * panel keeps the starting color for cancel, and the new color panel's background holds the color
 * returned on confirm.
 */
package prilaren.com.pack.view.ColorPicker;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cerdillac.phototoom.R;

import java.util.Locale;

import prilaren.com.pack.dialog.BaseDialog;

/**
 * Displays a dialog containing a color picker and if desired, using a text
 * field, users can specific a color as an HTML Hex code.
 *
 */
public class ColorPickerDialog extends BaseDialog
		implements ColorPickerView.OnColorChangedListener, ColorAdjustPanel.OnColorChangeListener, View.OnClickListener, TextView.OnEditorActionListener
{
	private Activity activity;
	private TextView hexText;
	/**
	 * Original text colors of the hex field, kept so that setHexText and a successful edit can
	 * undo the red error color.
	 */
	private ColorStateList hexTextColors;
	private View hexLayout;
	private DialogListener listener;
	/**
	 * Controls whether color changes rewrite the hex field; it is set through setHexVisible after
	 * construction.
	 */
	private boolean hexVisible = false;
	private boolean oldColorVisible = false;
	/**
	 * View containing the old color panel.
	 */
	private View oldColorPanel;

	/**
	 * View containing the new color panel.
	 */
	private View newColorPanel;

	/**
	 * Preview tab color panel
	 */
	public View tabPanel;

	/**
	 * Preview tab controller
	 */
	public ColorAdjustPanel tabPanelController;

	/**
	 * Picker view.
	 */
	public ColorPickerView colorPicker;

	public LinearLayout rootLayout;

	private void initLayout(int color)
	{
		// Every view field is looked up here, so this must run before any other method. It runs
		// inside the constructor, before Builder sets the listener and hex visibility, so the
		// notify at the end reaches the panels but not the DialogListener, and it writes no hex
		// text.
		View layout = getLayoutInflater().inflate(R.layout.dialog_color_picker, null);
		setContentView(layout);

		rootLayout = findViewById(R.id.llPickerRoot);

		colorPicker = layout.findViewById(R.id.color_picker_view);

		oldColorPanel = layout.findViewById(R.id.old_color_panel);
		newColorPanel = layout.findViewById(R.id.new_color_panel);

		hexLayout = layout.findViewById(R.id.hex_layout);
		hexText = layout.findViewById(R.id.et_hex);
		// The hex field is not edited in place: tapping it opens ColorPickerHexInputDialog through
		// onClick.
		hexText.setCursorVisible(false);
		hexText.setOnClickListener(this);
		hexTextColors = hexText.getTextColors();

		// Pads the preview row by the picker's drawing offset so that its edges line up with the
		// picker's drawn panels.
		int panelHeight = Math.round(colorPicker.getDrawingOffset());
		View previewLayout = layout.findViewById(R.id.preview_layout);
		previewLayout.setPadding(panelHeight,0,panelHeight,0);


		View cancel = layout.findViewById(R.id.tv_cancel);
		View confirm = layout.findViewById(R.id.tv_confirm);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);

		tabPanel = layout.findViewById(R.id.tab_color_panel);
		tabPanelController = new ColorAdjustPanel(tabPanel, color, this);


		colorPicker.setOnColorChangedListener(this);
		// The old panel gets the initial color only once; cancel and saved state later read it
		// back from its ColorDrawable background.
		oldColorPanel.setBackgroundColor(color);
		colorPicker.setColorWithNotify(color, true);
	}
	private void showHexInputDialog()
	{
		// Hides this dialog's content while the input dialog is up, and both confirm and dismiss
		// show it again. Confirming parses the hex and sets the picker with notify, so the color
		// panels, the adjust panel and the preview listener all update.
		final ColorPickerHexInputDialog dialog = new ColorPickerHexInputDialog(getContext(), hexText.getText().toString());
		dialog.show();
		rootLayout.setVisibility(View.INVISIBLE);
		dialog.listener = new ColorPickerHexInputDialog.HexInputListener()
		{
			@Override
			public void onConfirm(String hex)
			{
				int color = ColorUtils.parseColor(hex);
				colorPicker.setColorWithNotify(color,true);
				hexText.setText(hex);
				rootLayout.setVisibility(View.VISIBLE);
				dialog.dismiss();
			}

			@Override
			public void onDismiss()
			{
				rootLayout.setVisibility(View.VISIBLE);
			}
		};
	}

	private void applyHexLengthFilter()
	{
		// Runs only when hex is shown, and it replaces any filters already on the field.
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(6);
		hexText.setFilters(filterArray);
	}

	/**
	 * Sets the current color in the hex text box.
	 *
	 * @param color The current color.
	 */
	private void setHexText(int color)
	{
		hexText.setText(ColorUtils.toHexString(color).toUpperCase(Locale.getDefault()));
		// Restores the saved text colors, which clears a red error highlight left by
		// onEditorAction.
		hexText.setTextColor(hexTextColors);
	}

	/**
	 * Create the color picker dialog.
	 *
	 * @param context Context in which the dialog is to be created.
	 * @param initialColor Initial color.
	 */
	private ColorPickerDialog(Activity context, int initialColor)
	{
		super(context, R.style.CommonDialog);
		this.activity = context;
		Window window = getWindow();
		// Anchors the dialog to the bottom of the screen with a bottom animation; this is skipped
		// when the dialog has no window.
		if(window!=null) {
			window.setGravity(Gravity.BOTTOM);

			window.setWindowAnimations(R.style.bottom_anim_style);
		}


		initLayout(initialColor);
	}

	@Override
	public void onColorChanged(float[] hsv)//preview 显示当前颜色
	{
		// Picker-side change: forwards the HSV to the adjust panel, then derives the int color for
		// the new panel, the hex field when shown, and the listener.
		if(tabPanelController != null)
		{
			tabPanelController.setHsv(hsv);
		}
		int color = Color.HSVToColor(hsv);
		if(newColorPanel != null)
			newColorPanel.setBackgroundColor(color);
		if (hexVisible)
		{
			setHexText(color);
		}
		if(listener != null)
		{
			listener.onColorPreview(color);
		}
	}

	@Override
	public void onColorChanged(int color, float[] hsv)
	{
		// Adjust-panel change: setColor(hsv) updates the picker without calling its listener, so
		// this does not loop back into onColorChanged(float[]).
		colorPicker.setColor(hsv);
		if(newColorPanel != null)
			newColorPanel.setBackgroundColor(color);
		if (hexVisible)
		{
			setHexText(color);
		}
		if(listener != null)
		{
			listener.onColorPreview(color);
		}
	}

	/**
	 * Get the current color.
	 *
	 * @return The current color, as an ARGB integer.
	 */
	public int getColor()
	{
		return colorPicker.getColor();
	}


	public void setCancelEnabled(boolean enabled)
	{
		View cancelView = findViewById(R.id.tv_cancel);
		cancelView.setEnabled(enabled);
	}
	@Override
	public void onClick(View v)
	{
		// Confirm reports the new panel's color and cancel the old panel's; both then fall through
		// to dismiss. A tap on the hex field opens the input dialog and returns early, keeping
		// this dialog open.
		if(v.getId() == R.id.tv_confirm)
		{
			if(listener != null)
			{
				// setBackgroundColor gives the panel a ColorDrawable background, which is what
				// makes this cast hold.
				ColorDrawable colorDrawable = (ColorDrawable) newColorPanel.getBackground();
				listener.onConfirm(colorDrawable.getColor());
			}
		}
		else if (v.getId() == R.id.tv_cancel)
		{
			if(listener != null)
			{
				ColorDrawable colorDrawable = (ColorDrawable) oldColorPanel.getBackground();
				listener.onCancel(colorDrawable.getColor());
			}
		}
		else if (v.getId() == R.id.et_hex)
		{
			showHexInputDialog();
			return;
		}
		ColorPickerDialog.this.dismiss();
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			// The keyboard is hidden first, so it closes whether or not parsing succeeds.
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
			{
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

			String s = hexText.getText().toString();
			if(s.length() < 0 && s.length()>=7)
			{
				hexText.setTextColor(0xFFFF0000);
				return true;
			}

			try
			{
				// A parse failure throws IllegalArgumentException and turns the text red. Success
				// restores the normal text colors and notifies like any other change.
				int newColor = ColorUtils.parseColor(s);
				colorPicker.setColorWithNotify(newColor,true);
				hexText.setTextColor(hexTextColors);
			}
			catch (IllegalArgumentException ex)
			{
				// Number format is wrong. Highlight text to warn user
				hexText.setTextColor(0xFFFF0000);
			}
			// Returning true consumes the Done action; any other action returns false and gets the
			// default handling.
			return true;
		}
		return false;
	}
	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		oldColorPanel.setBackgroundColor(savedInstanceState.getInt("old_color"));
		// Notifying here refreshes the new panel, the adjust panel and the preview listener from
		// the saved color.
		colorPicker.setColorWithNotify(savedInstanceState.getInt("new_color"), true);
	}
	@Override
	@NonNull
	public Bundle onSaveInstanceState()
	{
		Bundle state = super.onSaveInstanceState();
		// Both colors are read back from the panels' ColorDrawable backgrounds and stored under
		// the keys that onRestoreInstanceState reads.
		ColorDrawable oldColor = (ColorDrawable) oldColorPanel.getBackground();
		state.putInt("old_color", oldColor.getColor());
		ColorDrawable newColor = (ColorDrawable) newColorPanel.getBackground();
		state.putInt("new_color", newColor.getColor());
		return state;
	}


	public void setHexEnabled(boolean enabled)
	{
		View editText = findViewById(R.id.et_hex);
		editText.setEnabled(enabled);
	}
	public void setHexVisible(boolean hexVisible)
	{
		this.hexVisible = hexVisible;
		if (hexVisible)
		{
			hexLayout.setVisibility(View.VISIBLE);
			// Fills the field with the picker's current color so that it is correct as soon as it
			// appears.
			applyHexLengthFilter();
			setHexText(getColor());
		}
		else
		{
			hexLayout.setVisibility(View.GONE);
		}
	}


	public void setOldColorVisible(boolean oldColorVisible)
	{
		this.oldColorVisible = oldColorVisible;
		if(oldColorVisible)
		{
			oldColorPanel.setVisibility(View.VISIBLE);
		}
		else
		{
			oldColorPanel.setVisibility(View.GONE);
		}
	}
	public void setDialogListener(DialogListener listener)
	{
		this.listener = listener;
	}

	/**
	 * onColorPreview fires on each change after the listener is set, including hex entry and state
	 * restore. onConfirm receives the new color and onCancel the starting color, each just before
	 * the dialog dismisses.
	 */
	public interface DialogListener
	{
		void onConfirm(int color);
		void onCancel(int color);
		void onColorPreview(int color);

	}


	/**
	 * Provides a simple way of creating a ColorPickerDialog dialog.
	 */
	public static class Builder
	{

		/**
		 * Context in which the dialog is to be created.
		 */
		private Activity activity;
		private int initialColor;
		private boolean hexVisible ;
		private boolean oldColorVisible;

		private DialogListener listener;


		/**
		 * Create a builder to make a ColorPickerDialog.
		 * @param context
		 *            Context in which the dialog is to be created.
		 * @param initialColor
		 *            Initial color.
		 */
		public Builder(Activity context, int initialColor)
		{
			this.activity = context;
			this.initialColor = initialColor;
			// The hex field and the old color panel stay hidden unless the setters ask for them.
			this.hexVisible = false;
			this.oldColorVisible = false;
		}
		public ColorPickerDialog build()
		{
			// The dialog is built first and the options are applied afterwards, so the color
			// notification made during construction never reaches the listener.
			ColorPickerDialog dialog = new ColorPickerDialog(activity,initialColor);
			dialog.setHexVisible(hexVisible);
			dialog.setOldColorVisible(oldColorVisible);
			dialog.setDialogListener(listener);
			return dialog;
		}


		public Builder setHexVisible(boolean hexVisible)
		{
			this.hexVisible = hexVisible;
			return this;
		}

		public Builder setListener(DialogListener listener)
		{
			this.listener = listener;
			return this;
		}


		public Builder setOldColorVisible(boolean oldColorVisible)
		{
			this.oldColorVisible = oldColorVisible;
			return this;
		}
	}


}
