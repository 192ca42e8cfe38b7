/*
 * Forwards activate and deactivate to several child pages named by id in the multiple_frames_ids
 * attribute, so one pager page can start and stop many frame animations together. The ids are
 * parsed in the attribute constructor and resolved to views in onFinishInflate, which must run
 * before activate or deactivate.
 */
package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.AttributeReader;
import unnamed.CharPattern;
import unnamed.PreferenceDefaults;
import unnamed.SeparatorStrategy;
import unnamed.StringSplitter;

/**
 * Multiple frames in one page. This container will activate all the child
 * mutliple frames page views.
 */
public class MultipleFramesPageContainer extends LinearLayout implements IMultipleFramesAnimatePage {
  private final IMultipleFramesAnimatePage[] frames;
  private final int[] frameIds;

  /** Creates a new MultipleFramesPageContainer. */
  public MultipleFramesPageContainer(Context context) {
    super(context);
    // A container built in code has no ids, so frames stays null and the forwarding methods do
    // nothing.
    frameIds = null;
    frames = null;
  }

  /** Creates a new MultipleFramesPageContainer. */
  public MultipleFramesPageContainer(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The comma pattern feeds the splitter passed to AttributeReader.getIntArray for the
    // comma-separated id list.
    CharPattern comma = CharPattern.of(',');
    PreferenceDefaults.checkNotNull(comma);
    SeparatorStrategy parser = new SeparatorStrategy(comma);
    frameIds = AttributeReader.getIntArray(
        context, attrs, null, "multiple_frames_ids", new StringSplitter(parser));
    frames = new IMultipleFramesAnimatePage[frameIds.length];
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    int length = frameIds != null? frameIds.length : 0;
    for (int i = 0; i < length; i++) {
      // Each id must name a descendant that implements IMultipleFramesAnimatePage, or this cast
      // throws.
      frames[i] = (IMultipleFramesAnimatePage) findViewById(frameIds[i]);
    }
  }

  @Override
  public void activate() {
    if (frames != null) {
      for (IMultipleFramesAnimatePage frame : frames) {
        // Frames are activated in the order their ids were listed.
        frame.activate();
      }
    }
  }

  @Override
  public void deactivate() {
    if (frames != null) {
      for (IMultipleFramesAnimatePage frame : frames) {
        frame.deactivate();
      }
    }
  }
}
