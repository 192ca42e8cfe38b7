package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.Property;
import android.view.View;

import unnamed.ExitAnimatorListener;
import unnamed.HoverAnimatorListener;
import unnamed.HoverRunnable;
import unnamed.HoverScaleProperty;

/** Encapsulates state tracking and animation for access point hovering. */

public final class AccessPointHoverAnimation {
    public View exitingView;
    public final Context context;
    public ObjectAnimator scaleAnimator;
    public ObjectAnimator hoverAnimator;
    public final Listener listener;
    public View activeHoverView;
    public View pendingHoverView;
    public View pendingExitView;
    public final Handler handler = new Handler();
    public final Runnable hoverRunnable = new HoverRunnable(this);
    public final static Property<View, Float> SCALE_PROPERTY = new HoverScaleProperty("scale");
    private Animator.AnimatorListener hoverAnimatorListenerField = new HoverAnimatorListener(this);
    public final Animator.AnimatorListener animatorListener = new ExitAnimatorListener(this);
    private static int hoverAnimatorId = R.animator.access_point_hover_exit_animator;
    public final static int idleAnimatorId = R.animator.access_point_hover_animator;

    public interface Listener {
        /**
         * Notifies the listener of when the hovering animation has ended.
         * @param accessPointView An access point view which was being hovered.
         */
        void onHoverAnimationEnd(View accessPointView);
    }

    public AccessPointHoverAnimation(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Ends the hover state of the access point view.
     * @param accessPointView An access point view which the drag has left.
     */
    public final void updateHover(View accessPointView) {
        // A hover still waiting for its delayed start is cancelled and its indicator is handed
        // back through the listener.
        if (this.pendingHoverView == accessPointView) {
            this.pendingHoverView = null;
            this.handler.removeCallbacks(this.hoverRunnable);
            this.listener.onHoverAnimationEnd(this.activeHoverView);
            this.activeHoverView = null;
        } else if (this.pendingExitView == accessPointView) {
            // Assumes scaleAnimator was created and targeted by the hover start; a null one throws
            // here.
            View target = (View) this.scaleAnimator.getTarget();
            // The exit animator is created once and reused.
            if (this.hoverAnimator == null) {
            this.hoverAnimator = (ObjectAnimator) AnimatorInflater
                    .loadAnimator(this.context, hoverAnimatorId);
            this.hoverAnimator.setProperty(SCALE_PROPERTY);
            this.hoverAnimator.addListener(hoverAnimatorListenerField);
        }
            this.hoverAnimator.setTarget(target);
            ObjectAnimator hoverAnimator = this.hoverAnimator;
            if (hoverAnimator.isRunning()) {
                hoverAnimator.cancel();
            }
            // Set before starting so isIdle stays false until the exit listener clears it.
            this.exitingView = accessPointView;
            this.scaleAnimator.cancel();
            hoverAnimator.start();
        }
    }

    /**
     * Checks if the hovering animation has been terminated.
     * @return Whether the animation is currently not active or idle.
     */
    public final boolean isIdle() {
        // True only when nothing is pending, hovering or exiting; the drag handler uses this to
        // decide on dismissing the popup.
        return this.pendingHoverView == null && this.pendingExitView == null &&
                this.exitingView == null;
    }
}
