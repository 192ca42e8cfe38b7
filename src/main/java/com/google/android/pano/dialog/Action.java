/*
 * Describes one entry of a dialog: title, description and label texts, an optional Intent, an icon
 * resource that may belong to another package, and flags for enabled, checked, selected, focusable
 * and priority. Instances are assembled through the nested Builder, which copies its values into a
 * new Action on build(); setEnabled is the only setter on the Action itself. loadIcon resolves the
 * icon through either the caller's context or a context created for packageName. writeToParcel
 * flattens an Action into a Parcel, and CREATOR recreates it.
 */
package com.google.android.pano.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import unnamed.ActionCreator;

public class Action implements Parcelable {

    public static final Parcelable.Creator<Action> CREATOR = new ActionCreator();

    String title;
    String description;
    String label;
    Intent intent;
    /**
     * When non-null, iconResId is looked up in this package's resources rather than the caller's.
     */
    String packageName;
    /**
     * Zero means no icon, and loadIcon then returns null without touching resources.
     */
    int iconResId;
    boolean enabled;
    boolean checked;
    boolean selected;
    int priority;
    boolean focusable;

    /**
     * Package-private, so code outside this package gets instances from Builder.build() or
     * CREATOR.
     */
    Action() {}

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns null when iconResId is 0, or when the other package or its resource cannot be found.
     * With no packageName the caller's resources are used directly, outside the try block, so a
     * missing resource there raises Resources.NotFoundException to the caller.
     */
    public Drawable loadIcon(Context context) {
        Drawable icon = null;
        if (iconResId != 0) {
            if (packageName == null) {
                icon = context.getResources().getDrawable(iconResId);
            } else {
                try {
                    // Flags 0 give a plain package context, used here only to reach that package's
                    // resources.
                    Context c = context.createPackageContext(packageName, 0);
                    icon = c.getResources().getDrawable(iconResId);
                } catch (PackageManager.NameNotFoundException e) {
                    // The warning appears only when the "Action" tag is loggable at WARN; either
                    // way control falls through and null is returned.
                    if (Log.isLoggable("Action", Log.WARN)) {
                        Log.w("Action", "No icon for this action.");
                    }
                } catch (Resources.NotFoundException e) {
                    if (Log.isLoggable("Action", Log.WARN)) {
                        Log.w("Action", "No icon for this action.");
                    }
                }
            }
        }
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes title, description, label, intent, packageName, iconResId, enabled, checked and
        // priority in this order, with booleans stored as 1 or 0. Any reader must consume them in
        // the same order.
        out.writeString(title);
        out.writeString(description);
        out.writeString(label);
        // The Intent is written as a nested Parcelable, and the caller's flags are passed through.
        out.writeParcelable(intent, flags);

        out.writeString(packageName);
        out.writeInt(iconResId);
        out.writeInt(enabled ? 1 : 0);
        out.writeInt(checked ? 1 : 0);
        out.writeInt(priority);
    }

    /**
     * Collects values for an Action. The defaults are no icon, priority 0, not enabled, not
     * checked, not selected and focusable true. Each setter returns the builder for chaining.
     */
    public static final class Builder {
        private String title;
        private String description;
        private String label;
        private Intent intent;
        private String packageName;
        private int iconResId = 0;
        private boolean enabled;
        private boolean checked;
        private boolean selected;
        private int priority = 0;
        private boolean focusable = true;

        /**
         * Each call makes a fresh Action from the current builder values, so one builder can
         * produce several actions. Object fields such as the Intent are shared by reference, not
         * copied.
         */
        public Action build() {
            Action action = new Action();
            action.title = title;
            action.description = description;
            action.label = label;
            action.intent = intent;
            action.packageName = packageName;
            action.iconResId = iconResId;
            action.enabled = enabled;
            action.checked = checked;
            action.selected = selected;
            action.priority = priority;
            action.focusable = focusable;
            return action;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setIntent(Intent intent) {
            this.intent = intent;
            return this;
        }

        /**
         * Package whose resources hold iconResId; null means the caller's own resources.
         */
        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Pass 0 for no icon.
         */
        public Builder setIconResId(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public Builder setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

    }
}
