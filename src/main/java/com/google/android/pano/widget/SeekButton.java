/*
 * Draws a horizontal seek control made of a bar, a thumb and a text label. The bar grows from one
 * padded edge up to the thumb, and the label sits beside the thumb. Callers change state through
 * setProgress (thumb position from 0 to 1), setValue (value and label, which may also start a
 * short thumb animation), setAttribute and the alpha setters; each change posts a redraw, and
 * onDraw rebuilds every bound from that state. onMeasure must run before onDraw because it sets
 * the thumb and scaled sizes that drawing uses, and updateDrawables must run again whenever the
 * thumb resource, bar resource or direction changes. Direction 1 anchors the thumb at the left
 * edge and moves it right; direction 2 anchors it at the right and moves it left.
 */
package com.google.android.pano.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import java.text.DecimalFormat;

import unnamed.R;

/**
 * One thumbDrawable instance is reused for every thumb copy drawn in a frame, so each draw sets
 * its alpha and bounds just before drawing.
 */
public class SeekButton extends View {

	private Resources resources;
    /**
     * Twice the thumb drawable's intrinsic width, set in onMeasure and scaled with the measured
     * height; this is the focused thumb width.
     */
    private int thumbWidth;
    
    // height of the thumb
    private int thumbHeight;
    /**
     * Unfocused thumb size: thumbWidth and thumbHeight times scale, truncated to int.
     */
    private int scaledWidth;
    private int scaledHeight;

    
    // drawable for the progress bar
    private Drawable barDrawable;
    
    // drawable for the thumb
    private Drawable thumbDrawable;
    /**
     * Wraps its own thumb instance and shows only part of it; it is drawn next to the full thumb
     * to form the static thumb image.
     */
    private ClipDrawable clipDrawable;
    private int thumbResId;
    private int barResId;
    /**
     * Factor for the unfocused thumb size, 0.73 unless the scale attribute sets it.
     */
    private float scale;

    
    // current animation state
    private int animState = 0;
    /**
     * Elapsed-realtime start of the running animation, or -1 when idle; with animState 1 (value
     * rose) or 2 (value fell) it gives the frame fraction over 500 ms.
     */
    private long animStartTime = -1;

    // current thumb position, 0-1
    private float progress = 0.f;

    // buttons current value
    private float value = 1.f;

    // value label, defaults to the formatted value + "x"
    private String label = null;
    /**
     * At most one fraction digit, so 2.0 formats as "2" and 1.5 as "1.5".
     */
    private DecimalFormat format = new DecimalFormat("#.#");

    // alpha values when unfocused and focused
    private int barAlpha;
    private int thumbAlpha;
    
    // slider direction
    private int direction;

    // text style
    private Paint paint = new Paint();
    /**
     * Width reserved for the label, measured from a sample string in onMeasure.
     */
    private float textWidth;
    private int textPadding;
    private int textColor;
    private float textSize;

    // rect for positioning
    private Rect bounds = new Rect();


    /**
     * Defaults load first so any XML attribute overrides them; with null attrs the defaults stand.
     */
    public SeekButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        resources = context.getResources();
        initDefaults(); 
        
        if (attrs != null)
        	readAttributes(context, attrs);
        
    }

    
    // attribute access
    public void setAttribute(int id, int value){
    	// Ids 0 and 1 take drawable resource ids directly; ids 2 to 5 take resource ids resolved
    	// here to a color, integers or a dimension. Any other id does nothing.
    	switch (id) {
    	case 0:
    		if(thumbResId != value){
    			thumbResId = value;
    			updateDrawables();
    			postInvalidate();
    		}
    		break;
    		
    	case 1:
    		if(barResId != value){
    			barResId = value;
    			updateDrawables();
    			postInvalidate();
    		}
    		break;
    		
    	case 2:
    		// The parameter is replaced by the resolved color, so the comparison below is against
    		// the color, not the id.
    		value = resources.getColor(value);
    		if(textColor != value){
    			textColor = value;
    			paint.setColor(value);
    			postInvalidate();
    		}
    		break;
    		
    	case 3:
    		value = resources.getInteger(value);
    		// Only the low byte of the integer is kept as alpha, e.g. 0x1ff gives 0xff.
    		setBarAlpha(value & 0xff);
    		break;
    	case 4:
    		value = resources.getInteger(value);
    		setThumbAlpha(value & 0xff);
    		break;
    		
    	case 5:
    		float dimension = resources.getDimension(value);
    		if(textSize != dimension){
    			textSize = dimension;
    			paint.setTextSize(dimension);
    			postInvalidate();
    		}
    		break;
    	default:
    		break;
    	}
    }
    
    /**
     * Alpha for bar and thumb while the view lacks focus; only the low 8 bits are stored, and a
     * redraw is posted only on a change.
     */
    public void setBarAlpha(int a) {
        if (barAlpha != a) {
            barAlpha = a & 0xff;
            postInvalidate();
        }
    }

    
    /**
     * Alpha for bar and thumb while focused.
     */
    public void setThumbAlpha(int a) {
        if (thumbAlpha != a) {
            thumbAlpha = a & 0xff;
            postInvalidate();
        }
    }

    /**
     * No clamping: onDraw multiplies the track length by the value as given.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * A null label is replaced by the formatted value plus "x", e.g. 2.0 gives "2x"; for 0 or 1 a
     * null label stays null and onDraw draws no text.
     */
    public void setValue(float value, String label) {
        this.label = label;
        if (this.value != value) {
            // Reaching 0 or 1 cancels any animation, so the thumb is drawn static.
            if (value == 0.f || value == 1.f) {
                animState = 0;
                animStartTime = -1;
            } else {
                long time = SystemClock.elapsedRealtime();
                // A decrease runs animation state 2 and an increase state 1. Reversing mid-run
                // mirrors the elapsed time: 200 ms into state 1, switching to 2 moves the start
                // 300 ms back, so t continues at 0.6 instead of restarting at 0. A change in the
                // same direction keeps the running start time.
                if (this.value > value) {
                    if (animState != 2) {
                        animStartTime = animState == 1 ? time - (500 - (time - animStartTime)) : time;
                    }
                    animState = 2;
                } else {
                    if (animState != 1) {
                        animStartTime = animState == 2 ? time - (500 - (time - animStartTime)) : time;
                    }
                    animState = 1;
                }
            }
            this.value = value;
            postInvalidate();
        }
        if (this.label == null) {
            if (value != 0.f && value != 1.f) {
                this.label = format.format(value) + "x";
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Stays true unless an animation frame is drawn below, in which case the static thumb is
        // skipped.
        boolean animate = true;
        
        boolean focused = hasFocus();
        // Focused draws the full thumb width, unfocused the scaled width.
        int w = focused ? thumbWidth : scaledWidth;
        // Worked case: direction 1, no padding, width 300, textWidth 60, w 40, progress 0.5. x
        // starts at 20 and moves (300-60-40)*0.5 = 100 to 120, so progress 1 leaves the thumb just
        // short of the label space.
        int x = direction == 1 ? w / 2 + getPaddingLeft() : getWidth() - (w / 2 + getPaddingRight());
        x += (int)((direction == 2 ? -1 : 1) * (int)(width - getPaddingLeft() - getPaddingRight() - textWidth - w) * progress);
        
        // For w 40, inset is 2 and half is 18; the two thumb pieces span x-half to x+inset and
        // x-inset to x+half, overlapping by 2*inset around x.
        int inset = (int)(w * .1f/2f);
        int half = w / 2 - inset;
        int alpha = focused ? thumbAlpha : barAlpha;
        
        // draw bar
        if (progress > 0) {
        	// The bar is centered vertically on its intrinsic height and runs from the anchored
        	// padded edge to the thumb's near edge.
        	int h = barDrawable.getIntrinsicHeight();
        	bounds.top = height/2 - h/2;
        	bounds.bottom = height/2 + h/2;
        	
            if (direction == 2) {
                bounds.left = x + half;
                bounds.right = width - getPaddingRight();
            } else {
                bounds.left = getPaddingLeft();
                bounds.right = x - half;
            }
            barDrawable.setAlpha(alpha);
            barDrawable.setBounds(bounds);
            barDrawable.draw(canvas);
        }
        
        // draw thumb
        thumbDrawable.setAlpha(alpha);
        clipDrawable.setAlpha(alpha);
        
        if (animState != 0) {
            // t runs from 0 to 1 over 500 ms; reaching 1 ends the animation, and this frame then
            // draws the static thumb.
            float t = (float) (SystemClock.elapsedRealtime() - animStartTime) / 500.f;
            if (t >= 1f) {
                animState = 0;
                animStartTime = -1;
            } else {
            	animate = false;
                float scale = 1f;

                // Three thumb copies are drawn: one entering, a middle one at full alpha and one
                // leaving. wx shrinks from thumbWidth to 0 and wy grows from 0 to thumbWidth,
                // giving their horizontal offsets.
                int wx = (int) (thumbWidth * scale * (1f-t));
                int wy = (int) (thumbWidth * scale * t);

                int hx = (int) ((half - inset) * t);
                
                // With thumbHeight 40, hy falls from 10 at t 0 to 0 at t 1, and hw rises from 0 to
                // 10. Used as top and bottom insets, they make a copy grow from half to full
                // height or shrink back.
                int hy = (int) ((thumbHeight - thumbHeight * (.5f * t + .5f)) / 2f);
                int hw = (int) ((thumbHeight - thumbHeight * (.5f * (1f-t) + .5f)) / 2f);

                int alpha1 = (int) (255 * t);
                int alpha2 = 255 - alpha1;
                
                // In state 1 the first copy slides in by wx, grows with hy and fades in with
                // alpha1; in state 2 it slides out by wy, shrinks with hw and fades out.
                int W = animState == 1 ? wx : wy;
        		if (direction == 2) {
        			bounds.left = x - inset + W;
                    bounds.right = x + half + W;
                } else {
                	bounds.left = x - half - W;
                    bounds.right = x + inset - W;
                }
                int Y = animState == 1 ? hy : hw;
                bounds.top = getPaddingTop() + Y;
                bounds.bottom = getPaddingTop() + thumbHeight - Y;
                Drawable d = thumbDrawable; 
                
                d.setAlpha(animState == 1 ? alpha1 : alpha2);
                d.setBounds(bounds);
                d.draw(canvas);
            	// The middle copy shifts by hx, up to half minus inset, toward a side chosen from
            	// direction and animation state.
            	if( (direction == 2 && animState == 1) 
            			|| (direction == 1 && animState == 2)){
                	bounds.left = x - inset - hx;
                	bounds.right = x + half - hx;
                }
                else{
                	bounds.left = x - half + hx;
                	bounds.right = x + inset + hx;
                }
            	
            	bounds.top = getPaddingTop();
                bounds.bottom = getPaddingTop() + thumbHeight;
                d = thumbDrawable; 
                d.setAlpha(255);
                d.setBounds(bounds);
                d.draw(canvas);
                
                // The last copy takes the opposite offsets and alpha of the first, so one copy
                // enters while the other leaves.
                W = animState == 1 ? wy : wx;
                Y = animState == 1 ? hw : hy;
                
        		if (direction == 2) {
                    bounds.left = x - half - W;
                    bounds.right = x + inset - W;
                } else {
                	bounds.left = x - inset + W;
                    bounds.right = x + half + W;
                }
                bounds.top = getPaddingTop() + Y;
                bounds.bottom = getPaddingTop() + thumbHeight - Y;
                
                d = thumbDrawable; 
                d.setAlpha(animState == 1 ? alpha2 : alpha1);
                d.setBounds(bounds);
                d.draw(canvas);
                
                // needs to be updated to get next anim frame
                postInvalidateOnAnimation();
            }
        }
        
        // For the static thumb, the clipped copy is drawn on one side of x and the full thumb on
        // the other, with sides swapped for direction 2; when unfocused it is vertically centered
        // at the scaled height.
        if (animate) {
        	boolean focus = hasFocus();
            int h = focus ? thumbHeight : scaledHeight;
            int sy = focus ? 0 : (thumbHeight - scaledHeight) / 2;
            if (direction == 2) {
                bounds.left = x - inset;
                bounds.right = x + half;
            } else {
                bounds.left = x - half;
                bounds.right = x + inset;
            }
            
            bounds.top = sy + getPaddingTop();
            bounds.bottom = h + bounds.top;
            clipDrawable.setBounds(bounds);
            clipDrawable.draw(canvas);
            
            if (direction == 2) {
            	bounds.left = x - half;
            	bounds.right = x + inset;
            } else {
            	bounds.left = x - inset;
            	bounds.right = x + half;
            }
            thumbDrawable.setBounds(bounds);
            thumbDrawable.draw(canvas);
            
        }
        
        if (label != null) {
            // The label starts textPadding past the thumb's outer edge; with right alignment for
            // direction 2, the text runs leftward from there.
            x = (direction == 2 ? x - half - textPadding : x + half + textPadding);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // The baseline is placed so the text's top-to-bottom box is centered on half the view
            // height.
            int y = (int)(-metrics.top - (metrics.bottom - metrics.top)/2 + height / 2);
            canvas.drawText(label, x, y, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This must run before drawing, since thumbWidth and thumbHeight are first set here.
        thumbWidth = 2 * thumbDrawable.getIntrinsicWidth();
        thumbHeight = thumbDrawable.getIntrinsicHeight();
        
        // The sample string reserves room for a label of that length.
        textWidth = paint.measureText("125.5x");
        float f = paint.getFontMetrics().top + paint.getFontMetrics().bottom;

        // The minimum width fits four doubled thumbs, the horizontal padding and the label.
        int minw = (int)(thumbWidth * 4 + getPaddingLeft() + getPaddingRight() + textWidth);
        int minh = (int)Math.max(thumbHeight + getPaddingTop() + getPaddingBottom(), f);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int w, h;

        switch (widthMode) {
            case MeasureSpec.UNSPECIFIED:
                w = minw;
                break;
            case MeasureSpec.AT_MOST:
                w = Math.min(minw, widthSize);
                break;
            case MeasureSpec.EXACTLY:
                w = widthSize;
                break;
            default:
                w = minw;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED:
                h = minh;
                break;
            case MeasureSpec.AT_MOST:
                h = Math.min(minh, heightSize);
                break;
            case MeasureSpec.EXACTLY:
                h = heightSize;
                break;
            default:
                h = minh;
                break;
        }
        
        
        // When the height differs from the minimum, the thumb scales by the same ratio: minh 50
        // and h 100 double thumbWidth and thumbHeight, and the compound assignment truncates back
        // to int.
        if(minh != h){
        	float r = (float)h / minh;
            thumbHeight *= r;
            thumbWidth *= r;
        }
        
        // Recomputed after scaling so the unfocused size follows it, e.g. thumbHeight 40 gives 29
        // at scale 0.73.
        scaledHeight = (int) (thumbHeight*scale);
        scaledWidth = (int) (thumbWidth*scale);
        setMeasuredDimension(w, h);
    }


    /**
     * Sets defaults from the app resources and loads the drawables; the constructor calls this
     * before reading attributes, so attributes override these values.
     */
    protected void initDefaults() {
    	textSize = resources.getDimension(R.dimen.seek_button_text_size);
        textColor = resources.getColor(R.color.seek_button_text_color);
        textPadding = (int)resources.getDimension(R.dimen.seek_button_text_padding);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        
        thumbResId = R.drawable.seek_button_thumb;
        barResId = R.drawable.seek_button_bar;
        // Unfocused alpha 0x66, focused alpha 0xff.
        barAlpha = 0x66;
        thumbAlpha = 0xff;
        direction = 1;
        
        scale = .73f;
        updateDrawables();
    }
    
    /**
     * Reads only the SeekButton attributes present in the XML, each one overriding one default.
     */
    protected void readAttributes(Context context, AttributeSet attrs) {
        boolean changed = false;
        
        Resources r = context.getResources();
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekButton);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.SeekButton_barAlpha) {
            	barAlpha = a.getInt(attr, 0x66);
            	continue;
            }
            if (attr == R.styleable.SeekButton_thumbAlpha) {
            	thumbAlpha = a.getInt(attr, 0xff);
            	continue;
            }
            if (attr == R.styleable.SeekButton_direction) {
            	direction = a.getInt(attr, 1);
            	changed = true;
                continue;
            }
            if (attr == R.styleable.SeekButton_thumb) {
                thumbResId = a.getResourceId(attr, R.drawable.seek_button_thumb);
                changed = true;
                continue;
            }
            if (attr == R.styleable.SeekButton_bar) {
                barResId = a.getResourceId(attr, R.drawable.seek_button_bar);
                changed = true;
                continue;
            }
            if (attr == R.styleable.SeekButton_textColor) {
                textColor = a.getColor(attr, textColor);
                paint.setColor(textColor);
                continue;
            }
            if (attr == R.styleable.SeekButton_textSize) {
                textSize = a.getDimension(attr, textSize);
                paint.setTextSize(textSize);
                continue;
            }
            if (attr == R.styleable.SeekButton_scale) {
            	scale = a.getFloat(attr, scale);
            	// onMeasure recomputes these from the measured thumb size.
            	scaledHeight = (int) (thumbHeight*scale);
            	scaledWidth = (int) (thumbWidth*scale);
            	changed = true;
            	continue;
            }
        }
        // Drawables are reloaded only when a resource id, scale or direction was read, so text
        // align and clip gravity follow the direction.
        if (changed)
            updateDrawables();
    }
    
    
    protected void updateDrawables() {
        // Right alignment for direction 2 makes the label grow away from a thumb anchored on the
        // right.
        paint.setTextAlign((direction == 2 ? Paint.Align.RIGHT : Paint.Align.LEFT));
        
        thumbDrawable = resources.getDrawable(thumbResId);
        // The clip keeps the left part of the thumb for direction 1 and the right part otherwise;
        // mutate gives the wrapper state that no other drawable shares.
        clipDrawable = new ClipDrawable(thumbDrawable, (direction == 1 ? Gravity.LEFT : Gravity.RIGHT), ClipDrawable.HORIZONTAL);
        clipDrawable.mutate();
        
        // thumbDrawable and clipDrawable are loaded from the same resource
        thumbDrawable = resources.getDrawable(thumbResId);
        clipDrawable.setLevel(8000); // show 80% of the clipped thumb
        barDrawable = resources.getDrawable(barResId);
    }

}
