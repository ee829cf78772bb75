/*
 * Gives typed fields for the views of the dialog_vip_countdown layout: a close icon, three plan
 * buttons, a day row, four FlipLayout counters and two container views. inflate builds the view
 * tree and passes it to bind. bind resolves the eleven ids in a fixed order and either builds the
 * binding or throws, naming the first id it could not find. Callers read the public final fields
 * directly, and getRoot returns the same view that was given to bind.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.FlipLayout;

/**
 * View binding for R.layout.dialog_vip_countdown: its root view and the views of it that the code
 * reads. bind() throws if one of them is missing from the layout.
 */
public final class DialogVipCountdownBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView btnYearly;

  @NonNull
  public final TextView btnMonthly;

  @NonNull
  public final TextView btnLifetime;

  @NonNull
  public final LinearLayout llDay;

  /**
   * Declared as FlipLayout although the name starts with tv. bind casts the lookup result to
   * FlipLayout, so the layout must use that class for this id.
   */
  @NonNull
  public final FlipLayout tvDay;

  @NonNull
  public final FlipLayout tvHour;

  @NonNull
  public final FlipLayout tvMinute;

  @NonNull
  public final FlipLayout tvSecond;

  @NonNull
  public final View bgView;

  @NonNull
  public final View contentView;

  /**
   * Private, so every instance comes from bind with all eleven views already found.
   */
  private DialogVipCountdownBinding(@NonNull View rootView, @NonNull ImageView ivClose, @NonNull TextView btnYearly, @NonNull TextView btnMonthly, @NonNull TextView btnLifetime, @NonNull LinearLayout llDay, @NonNull FlipLayout tvDay, @NonNull FlipLayout tvHour, @NonNull FlipLayout tvMinute, @NonNull FlipLayout tvSecond, @NonNull View bgView, @NonNull View contentView) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.btnYearly = btnYearly;
    this.btnMonthly = btnMonthly;
    this.btnLifetime = btnLifetime;
    this.llDay = llDay;
    this.tvDay = tvDay;
    this.tvHour = tvHour;
    this.tvMinute = tvMinute;
    this.tvSecond = tvSecond;
    this.bgView = bgView;
    this.contentView = contentView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVipCountdownBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVipCountdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflation so that the view handed to bind is always the
    // layout's own root. A true attachToParent requires a non-null parent, since addView is called
    // on it.
    View root = inflater.inflate(R.layout.dialog_vip_countdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVipCountdownBinding bind(@NonNull View rootView) {
    // id holds the id of the first view that is missing, which the exception names.
    int id;
    // The labeled block gives one exit for every failed lookup: each break jumps past the return
    // to the code that builds the error message.
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.btnYearly;
      TextView btnYearly = rootView.findViewById(id);
      if (btnYearly == null) {
        break missingId;
      }

      id = R.id.btnMonthly;
      TextView btnMonthly = rootView.findViewById(id);
      if (btnMonthly == null) {
        break missingId;
      }

      id = R.id.btnLifetime;
      TextView btnLifetime = rootView.findViewById(id);
      if (btnLifetime == null) {
        break missingId;
      }

      id = R.id.llDay;
      LinearLayout llDay = rootView.findViewById(id);
      if (llDay == null) {
        break missingId;
      }

      id = R.id.tvDay;
      // The four counters are looked up after llDay, so if llDay is missing the day counter is
      // never searched for and the message names llDay.
      FlipLayout tvDay = rootView.findViewById(id);
      if (tvDay == null) {
        break missingId;
      }

      id = R.id.tvHour;
      FlipLayout tvHour = rootView.findViewById(id);
      if (tvHour == null) {
        break missingId;
      }

      id = R.id.tvMinute;
      FlipLayout tvMinute = rootView.findViewById(id);
      if (tvMinute == null) {
        break missingId;
      }

      id = R.id.tvSecond;
      FlipLayout tvSecond = rootView.findViewById(id);
      if (tvSecond == null) {
        break missingId;
      }

      id = R.id.bgView;
      View bgView = rootView.findViewById(id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.contentView;
      View contentView = rootView.findViewById(id);
      if (contentView == null) {
        break missingId;
      }

      return new DialogVipCountdownBinding(rootView, ivClose, btnYearly, btnMonthly, btnLifetime, llDay, tvDay, tvHour, tvMinute, tvSecond, bgView, contentView);
    }
    // getResourceName turns the int id into the resource's full name, so the message shows a
    // readable identifier rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
