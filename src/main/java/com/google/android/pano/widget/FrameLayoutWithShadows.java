/*
 * A FrameLayout that draws shadows for chosen descendant views. For each target it adds a
 * ShadowView child beneath the other children and sizes it to the target on every layout pass.
 * attachShadow links a target and its ShadowView in both directions, through a view tag on the
 * target and the shadow's target field. layoutShadows first drops shadows whose target now sits
 * under a different FrameLayoutWithShadows, or under none, keeping up to 12 of them for reuse. It
 * then places each remaining shadow over the target's visible image or its whole bounds, widened
 * by the shadow's padding. One shared alpha, set through setShadowAlpha, applies to the background
 * and overlay drawables of every shadow.
 */
package com.google.android.pano.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import unnamed.R;

public class FrameLayoutWithShadows extends FrameLayout {

    /**
     * Drawable resource used by addShadow; while it is 0, addShadow returns null and attaches
     * nothing.
     */
    private int shadowResId;

    /**
     * When non-zero, attachShadow gives each shadow its own mutated copy of this drawable as an
     * overlay.
     */
    private int overlayResId;
    /**
     * Scratch rectangles overwritten on every layoutShadows pass; they carry nothing between
     * calls.
     */
    private Rect shadowBounds;
    private RectF tempRectF;
    /**
     * Current shadow alpha, applied to each shadow when it is attached and to all existing shadows
     * by setShadowAlpha.
     */
    private float shadowAlpha;
    /**
     * Pool of detached ShadowViews handed out by obtainShadowView; layoutShadows adds to it only
     * while it holds fewer than 12.
     */
    private ArrayList recycledShadows;

    public FrameLayoutWithShadows(Context context) {
        this(context, null);
    }

    public FrameLayoutWithShadows(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameLayoutWithShadows(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        shadowBounds = new Rect();
        tempRectF = new RectF();
        shadowAlpha = 1f;
        recycledShadows = new ArrayList(12);

        readAttributes(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Shadows are placed after super.onLayout, because their bounds come from the targets'
        // final sizes and offsets.
        layoutShadows();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FrameLayoutWithShadows);
            final int indexCount = a.getIndexCount();
            for (int i = 0; i < indexCount; ++i) {
                int index = a.getIndex(i);
                if (index == R.styleable.FrameLayoutWithShadows_shadowDrawable) {
                    // getResourceId falls back to 0, which leaves the shadow or overlay disabled.
                    setShadowResId(a.getResourceId(index, 0));
                } else if (index == R.styleable.FrameLayoutWithShadows_overlayDrawable) {
                    setOverlayResId(a.getResourceId(index, 0));
                }
            }
            // Returns the TypedArray to the system; it must not be read after this.
            a.recycle();
        }
    }

    /**
     * Affects only later addShadow calls; shadows already attached keep their drawable.
     */
    public void setShadowResId(int shadowResId) {
        this.shadowResId = shadowResId;
    }

    /**
     * Takes effect only in later attachShadow calls.
     */
    public void setOverlayResId(int overlayResId) {
        this.overlayResId = overlayResId;
    }

    public void setShadowAlpha(float alpha) {
        shadowAlpha = alpha;
        // Children that are not ShadowViews are left untouched.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof ShadowView) {
                child.setAlpha(alpha);
            }
        }
    }

    public void layoutShadows() {
        // Ownership is checked only while the layout is attached to a window; a detached layout
        // keeps all its shadows.
        if (getWindowToken() != null) {
            // Iterates backwards so that removeView does not shift the indices still to be
            // visited.
            for (int i = getChildCount() - 1; i >= 0; --i) {
                final View child = getChildAt(i);
                if (child instanceof ShadowView) {
                    ShadowView sv = (ShadowView) child;
                    final View target = sv.target;

                    // A target that now lives under another FrameLayoutWithShadows, or under none
                    // because it was removed (pl is null), loses its shadow. The tag and the back
                    // link are cleared before the view is removed or pooled.
                    final FrameLayoutWithShadows pl = findParentLayout(target);
                    if (this != pl) {
                        target.setTag(R.id.shadow_tag, null);
                        sv.target = null;
                        removeView(sv);

                        if (recycledShadows.size() < 12) {
                            recycledShadows.add(sv);
                        }
                    }
                }
            }
        }

        boolean doSlowLayout;
        // Second pass: every shadow whose target still belongs to this layout is positioned in
        // this layout's coordinates.
        for (int i = getChildCount() - 1; i >= 0; --i) {
            doSlowLayout = false;

            final View child = getChildAt(i);
            if (child instanceof ShadowView) {
                ShadowView sv = (ShadowView) child;
                final View target = sv.target;

                if (target != null) {
                    final FrameLayoutWithShadows ps = findParentLayout(target);

                    if (this == ps) {
                        // For an ImageView the shadow follows the drawn image. Drawable bounds
                        // 0,0,100,50 under a 2x scale matrix map to 0,0,200,100. Padding 10 shifts
                        // them to 10,10,210,110, and clipping to a 180x120 view with padding 10 on
                        // every side gives 10,10,170,110.
                        if (target instanceof ImageView) {
                            final Matrix m = ((ImageView) target).getImageMatrix();
                            final Drawable d = ((ImageView) target).getDrawable();
                            if (d != null) {
                                shadowBounds.set(d.getBounds());
                                tempRectF.set(shadowBounds);
                                m.mapRect(tempRectF);
                                tempRectF.offset(target.getPaddingLeft(), target.getPaddingTop());
                                // RectF.intersect leaves the rectangle unchanged when there is no
                                // overlap, so an image drawn fully outside the content area keeps
                                // its unclipped bounds.
                                tempRectF.intersect(
                                        target.getPaddingLeft(),
                                        target.getPaddingTop(),
                                        target.getWidth() - target.getPaddingRight(),
                                        target.getHeight() - target.getPaddingBottom());

                                // The ShadowView's own padding pushes the rectangle outward,
                                // giving the shadow drawable room to extend past the target.
                                tempRectF.left -= child.getPaddingLeft();
                                tempRectF.top -= child.getPaddingTop();
                                tempRectF.right += child.getPaddingRight();
                                tempRectF.bottom += child.getPaddingBottom();

                                // Adding 0.5 before truncating rounds to the nearest pixel for
                                // positive values, for example 12.6 becomes 13 and 12.4 becomes
                                // 12.
                                shadowBounds.left = (int) (tempRectF.left + 0.5f);
                                shadowBounds.top = (int) (tempRectF.top + 0.5f);
                                shadowBounds.right = (int) (tempRectF.right + 0.5f);
                                shadowBounds.bottom = (int) (tempRectF.bottom + 0.5f);
                            } else {
                                doSlowLayout = true;
                            }
                        } else {
                            doSlowLayout = true;
                        }

                        // Used for other view types and for an ImageView without a drawable: the
                        // target's full size in its own coordinates, grown by the shadow's
                        // padding.
                        if (doSlowLayout) {
                            shadowBounds.left = -child.getPaddingLeft();
                            shadowBounds.top = -child.getPaddingTop();
                            shadowBounds.right = target.getWidth() + child.getPaddingRight();
                            shadowBounds.bottom = target.getHeight() + child.getPaddingBottom();
                        }
                        // Converts from the target's coordinates to this layout's. This requires
                        // the target to be a descendant, which the this == ps check guarantees.
                        offsetDescendantRectToMyCoords(target, shadowBounds);
                        child.layout(shadowBounds.left, shadowBounds.top,
                                shadowBounds.right, shadowBounds.bottom);
                    }
                }
            }
        }
    }

    /**
     * If child already carries a ShadowView tag, that shadow is reused and only its drawables
     * change. Otherwise a shadow is taken from the pool or created, linked both ways and added at
     * index 0 so it draws beneath every other child. Its bounds are set by layoutShadows on the
     * next layout pass.
     */
    public View attachShadow(View child, Drawable shadow) {
        ShadowView sv = (ShadowView) child.getTag(R.id.shadow_tag);
        if (sv == null) {
            sv = obtainShadowView();
            if (sv == null) {
                sv = new ShadowView(getContext());
                // Zero-size params, because layoutShadows positions the shadow explicitly with
                // layout().
                sv.setLayoutParams(new LayoutParams(0, 0));
            }
            child.setTag(R.id.shadow_tag, sv);
            sv.target = child;
            addView(sv, 0);
        }
        // Gives this drawable its own state, so the alpha set on it does not change other
        // drawables loaded from the same resource.
        shadow.mutate();
        // The alpha is set before the background because setBackground applies the shadow's
        // current alpha to the new drawable.
        sv.setAlpha(shadowAlpha);
        sv.setBackground(shadow);
        if (overlayResId != 0) {
            Drawable overlay = getResources().getDrawable(overlayResId).mutate();
            sv.setOverlay(overlay);
        }

        return sv;
    }

    /**
     * Returns null when no shadow drawable resource is configured; otherwise each call loads the
     * drawable again.
     */
    public View addShadow(View target) {
        return shadowResId != 0? attachShadow(target,
                getContext().getResources().getDrawable(shadowResId)) : null;
    }

    /**
     * Takes the most recently pooled shadow and clears it with reset, or returns null when the
     * pool is empty, in which case the caller creates one.
     */
    public ShadowView obtainShadowView() {
        ShadowView sv = null;
        final int size = recycledShadows.size();
        if (size > 0) {
            sv = (ShadowView) recycledShadows.remove(size - 1);
            sv.reset();
        }
        return sv;
    }

    /**
     * Keeps its own alpha instead of passing it to View.setAlpha, and applies it as 0–255 drawable
     * alpha to the background and the overlay.
     */
    static final class ShadowView extends View {

        private Drawable overlay;
        private float alpha;

        View target;

        ShadowView(Context context) {
            super(context);
            alpha = 1.f;
            setWillNotDraw(false);
        }

        void reset() {
            target = null;
            overlay = null;
        }

        @Override
        public void setBackground(Drawable background) {
            super.setBackground(background);
            if (background != null) {
                // Clearing the callback means invalidations from this drawable no longer reach
                // this view.
                background.setCallback(null);
                // For example, alpha 0.5 gives (int) 127.5 = 127.
                background.setAlpha((int) (255 * alpha));
            }
        }

        @Override
        public void setAlpha(float alpha) {
            // Does nothing when the value is unchanged. Otherwise the new alpha is converted once,
            // for example 0.5f to 127, applied to both drawables, and the view is redrawn.
            if (this.alpha != alpha) {
                this.alpha = alpha;
                Drawable bg = getBackground();
                final int a = (int) (alpha * 255);
                if (bg != null) {
                    bg.setAlpha(a);
                }
                if (overlay != null) {
                    overlay.setAlpha(a);
                }
                invalidate();
            }
        }

        @ViewDebug.ExportedProperty(category = "drawing")
        @Override
        public float getAlpha() {
            return alpha;
        }

        @Override
        protected boolean onSetAlpha(int alpha) {
            // Returning true reports that this view handles alpha itself.
            return true;
        }

        public void setOverlay(Drawable overlay) {
            this.overlay = overlay;
            // Applies the current alpha to the new overlay at once; callers must pass a non-null
            // drawable.
            if (alpha >= 0) {
                overlay.setAlpha((int) (alpha * 255));
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (overlay != null) {
                // The overlay is drawn as a strip just below the content area, between the left
                // and right padding edges. For example, with height 100, bottom padding 8 and an
                // intrinsic height of 6, it spans y 92 to 98.
                overlay.setBounds(getPaddingLeft(),
                        getHeight() - getPaddingBottom(),
                        getWidth() - getPaddingRight(),
                        getHeight() - getPaddingBottom() + overlay.getIntrinsicHeight());
                overlay.draw(canvas);
            }
        }
    }

    /**
     * Walks up the parent chain and returns the nearest FrameLayoutWithShadows ancestor, or null
     * when there is none or v has no parent.
     */
    public static FrameLayoutWithShadows findParentLayout(View v) {
        ViewParent parent = v.getParent();
        while (parent != null) {
            if (parent instanceof FrameLayoutWithShadows) {
                break;
            }
            parent = parent.getParent();
        }
        return (FrameLayoutWithShadows) parent;
    }
}
