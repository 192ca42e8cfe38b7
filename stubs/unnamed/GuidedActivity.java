// Stand-in for the Android TV dialog library's guided activity: a detail pane beside a list of
// actions. Own code, written from its callers (AbstractTVPreferenceActivity).
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/** An activity showing a {@link DetailFragment} beside an {@link ActionFragment}. */
public abstract class GuidedActivity extends Activity {

  protected void setFragments(DetailFragment detailFragment, ActionFragment actionFragment) {
    LinearLayout root = new LinearLayout(this);
    FrameLayout detailFrame = new FrameLayout(this);
    FrameLayout actionFrame = new FrameLayout(this);
    detailFrame.setId(View.generateViewId());
    actionFrame.setId(View.generateViewId());
    root.addView(detailFrame, new LinearLayout.LayoutParams(0, -1, 1));
    root.addView(actionFrame, new LinearLayout.LayoutParams(0, -1, 1));
    setContentView(root);
    getFragmentManager().beginTransaction()
        .add(detailFrame.getId(), detailFragment)
        .add(actionFrame.getId(), actionFragment)
        .commit();
  }
}
