/*
 * Inflates a fixed metadata layout into this frame and keeps references to its title, subtitle,
 * byline and thumbnail views for callers to fill. Setting a listener, including the null one set
 * during construction, posts a refresh runnable to a handler, so the refresh runs on a later
 * handler pass instead of inside the call.
 */
package com.google.android.pano.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.MetadataRefreshRunnable;
import unnamed.R;

/** A view to present asset information. */
public class MetadataView extends FrameLayout {

    public static final class Listener {
    }


    private Handler handler = new Handler();
    public Listener listener;
    private Runnable refreshRunnable;
    public TextView title;
    public TextView subtitle;
    public TextView byline;
    public ImageView thumbnail;

    public MetadataView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Built before setListener is called below, since that call posts this runnable.
        refreshRunnable = new MetadataRefreshRunnable(this);
        context.getResources();

        initViews();
        setListener(null);
    }

    public void setListener(Listener observer) {
        this.listener = observer;
        handler.post(refreshRunnable);
    }

    protected void initViews() {
        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.metadata_view, this, true);

        title = (TextView) findViewById(R.id.metadata_title);
        subtitle = (TextView) findViewById(R.id.metadata_subtitle);
        byline = (TextView) findViewById(R.id.metadata_byline);
        thumbnail = (ImageView) findViewById(R.id.metadata_thumbnail);
    }

}
