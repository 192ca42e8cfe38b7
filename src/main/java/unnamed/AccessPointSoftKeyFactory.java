/*
 * Builds a key's view by inflating the shared layout and its definition from an AccessPointInfo;
 * the same info yields a bar key or a panel key depending on inBar, differing in press code and
 * label.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;

/**
 * Makes the keys of access points: on the bar an icon, in the panel an icon with its label.
 * Pressing one sends the access point's id with -10077 (from the bar) or -10078 (from the panel),
 * which launches it.
 */
public final class AccessPointSoftKeyFactory {

  public SoftKeyView createView(ViewGroup parent) {
    // Not attached to the parent: the parent only supplies layout parameters, and the caller adds
    // the view.
    return (SoftKeyView) LayoutInflater.from(parent.getContext())
        .inflate(R.layout.access_point_key_view, parent, false);
  }

  /**
   * The key of the access point. Its feature being {@code open} shows as the key view's activated
   * state, which the key's holder sets.
   */
  public SoftKeyDef createDef(AccessPointInfo info, boolean open, boolean inBar) {
    // An empty or null content description falls back to the label, so a point with description ""
    // and label "Emoji" is read out as "Emoji".
    SoftKeyDef.SoftKeyDefBuilder builder = SoftKeyDef.newBuilder()
        .withKeyId(R.id.access_point_key)
        .withLayoutId(R.layout.access_point_key)
        .withContentDescription(
            TextUtils.isEmpty(info.contentDescription) ? info.label : info.contentDescription)
        .addIconResource(R.id.icon, info.iconResId)
        .addAction(ActionDef.newBuilder().setAction(Action.PRESS)
            .addEntry(inBar ? -10077 : -10078, null, info.id).build());
    // Bar keys stay icon-only; only panel keys get the visible label.
    if (!inBar) {
      builder.addLabel(R.id.key_label, info.label);
    }
    return builder.buildSoftKeyDef();
  }
}
