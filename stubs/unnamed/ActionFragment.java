// Stand-in for the Android TV dialog library's action pane. Own code, written from its caller
// (AbstractTVPreferenceActivity).
package unnamed;

/** The action pane of a {@link GuidedActivity}; its list is itself. */
public class ActionFragment extends ActionsFragment {

  public ActionsFragment getActionsFragment() {
    return this;
  }
}
