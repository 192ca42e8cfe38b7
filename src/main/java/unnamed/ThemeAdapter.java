/*
 * Backs the theme grid with a public, caller-replaced list of ThemeItem; each position maps
 * straight to an item whose layout, name, darkness and edit listener fill the cell.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme grid's cells ({@link ThemeItem}): the name on a swatch dark or light as the theme, and
 * on a user's theme an edit control.
 */
public final class ThemeAdapter extends BaseAdapter {
  private final Context context;
  /**
   * Read on every adapter call, so after changing it the caller must call notifyDataSetChanged.
   */
  public List<ThemeItem> items = new ArrayList<ThemeItem>();

  public ThemeAdapter(Context context) {
    this.context = context;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so they change when the list changes.
    return position;
  }

  public ThemeSpec getTheme(int position) {
    return items.get(position).theme;
  }

  public String getThemeName(int position) {
    return items.get(position).displayName;
  }

  /** The cell that makes a new theme. */
  public boolean isThemeBuilderPosition(int position) {
    // Only the item without a theme makes a new theme.
    return items.get(position).theme == null;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ThemeItem item = items.get(position);
    // A fresh view is inflated each time and convertView is ignored, since items may use different
    // layouts.
    View view = LayoutInflater.from(context).inflate(item.layoutId, parent, false);
    TextView name = (TextView) view.findViewById(R.id.theme_name);
    name.setText(item.displayName);
    // Activated state marks dark themes for the layout's state-based styling.
    name.setActivated(item.isDarkTheme);
    View edit = view.findViewById(R.id.theme_edit);
    // Only layouts with a theme_edit view get the listener.
    if (edit != null) {
      edit.setOnClickListener(item.clickListener);
    }
    return view;
  }
}
