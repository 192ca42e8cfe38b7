// Stand-in for the Android TV dialog library's detail pane. Own code, written from its caller
// (AbstractTVPreferenceActivity).
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Shows the title, breadcrumb and description of {@link ArgumentsBuilder#createArguments}. */
public class DetailFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    Bundle arguments = getArguments();
    StringBuilder text = new StringBuilder();
    for (String key : new String[] {"breadcrumb", "title", "description"}) {
      String value = arguments.getString(key);
      if (!TextUtils.isEmpty(value)) {
        text.append(text.length() == 0 ? "" : "\n").append(value);
      }
    }
    TextView view = new TextView(getActivity());
    view.setText(text);
    return view;
  }
}
