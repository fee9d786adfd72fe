/*
 * Toolbar bell icon with an unread-count badge. Each constructor calls initViews, which inflates
 * the child layout and finds the bell, the badge container and the count text, and then hides the
 * badge. setCount later shows or hides the badge, and setColor tints the bell through the
 * ThemedView contract. initViews must run before setCount, because the badge views are null until
 * it does.
 */
package com.sollator.notification.icon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galdalia.security.R;

import app.ui.ThemedView;

public class NotificationIcon extends ConstraintLayout implements ThemedView {
  public ImageView bellIcon;
  public ConstraintLayout notReadContainer;
  public TextView notReadCount;

  public NotificationIcon(final Context context) {
    super(context);
    initViews();
    // Starts with the badge hidden. INVISIBLE keeps the badge's space in the layout.
    notReadContainer.setVisibility(View.INVISIBLE);
  }

  public NotificationIcon(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initViews();
    notReadContainer.setVisibility(View.INVISIBLE);
  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  public void setColor(final int color) {
    // Skips tinting if the bell view was not found in the inflated layout.
    if(bellIcon != null) {
      bellIcon.setColorFilter(color);
    }
  }

  public void setCount(final int count) {
    // Zero or negative counts hide the badge.
    if(count > 0) {
      notReadContainer.setVisibility(View.VISIBLE);
      // Counts above 50 show a fixed label. For example, 51 shows the plus_fifty string and 50
      // shows "50".
      if(count > 50) {
        notReadCount.setText(R.string.plus_fifty);
      } else {
        notReadCount.setText(Integer.toString(count));
      }
    } else {
      notReadContainer.setVisibility(View.INVISIBLE);
    }
  }

  public final void initViews() {
    // Inflated with a null root and then added as a child, so the layout's own root becomes one
    // child of this ConstraintLayout.
    final View view = inflate(getContext(), R.layout.view_notification_icon, null);
    addView(view);
    invalidate();
    view.invalidate();

    bellIcon = view.findViewById(R.id.view_notification_icon_bell_iv);
    notReadContainer = view.findViewById(R.id.view_notification_icon_not_read_cl);
    notReadCount = view.findViewById(R.id.view_notification_icon_not_read_tv);
  }
}
