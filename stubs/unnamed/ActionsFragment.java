// Stand-in for the Android TV dialog library's list of actions. Own code, written from its
// callers (AbstractTVPreferenceActivity, PreferenceActionListener).
package unnamed;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.pano.dialog.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists actions (argument "actions", or {@link #setActions}) by title and description; a click
 * on an enabled one goes to the {@link ActionListener}.
 */
public class ActionsFragment extends ListFragment {

  /** Told of each click on an enabled action. */
  public interface ActionListener {
    void onActionClicked(Action action);
  }

  private ActionListener listener;
  private ArrayList<Action> actions;

  public void setActionListener(ActionListener listener) {
    this.listener = listener;
  }

  public void setActions(ArrayList<Action> actions) {
    this.actions = actions;
    if (getActivity() != null) {
      showActions();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (actions == null) {
      actions = getArguments().getParcelableArrayList("actions");
    }
    showActions();
  }

  private void showActions() {
    List<String> rows = new ArrayList<String>();
    for (Action action : actions) {
      rows.add(action.getDescription() == null
          ? action.getTitle() : action.getTitle() + "\n" + action.getDescription());
    }
    setListAdapter(new ArrayAdapter<String>(
        getActivity(), android.R.layout.simple_list_item_1, rows) {
      @Override
      public boolean isEnabled(int position) {
        return actions.get(position).isEnabled();
      }
    });
  }

  @Override
  public void onListItemClick(ListView list, View view, int position, long id) {
    Action action = actions.get(position);
    if (action.isEnabled() && listener != null) {
      listener.onActionClicked(action);
    }
  }
}
