/*
 * Backs a checkable list of apps and their cache sizes for a cleaning screen, with one adapter per
 * group. type 0 keeps its skipped packages in the "ignore_pgks" preference, and any other type
 * uses "ignore_cache". Every item starts selected. Unchecking a row adds its package to the ignore
 * list and subtracts its size from the static running total CleanActivity.selectedCacheSize.
 * Checking it again removes it from the list and adds the size back. getView and selectAll also
 * drop ignored items from the selection, so the shared total, the selection list and the stored
 * ignore list change together. After each tap the group checkbox and the "selected_trash" label
 * are refreshed.
 */
package com.file.manager.app.android.cleaner.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.manager.app.android.R;
import com.file.manager.app.android.cleaner.CleanActivity;
import com.file.manager.app.android.cleaner.model.AppsListItem;
import com.file.manager.app.android.cleaner.util.CUtils;
import com.file.manager.app.android.extra.AmzPrefUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class AppAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Context                context;
    private LayoutInflater         layoutInflater;
    private int                    selectedSize = 0;
    private List<AppsListItem>     list;
    private TextView               selected_trash;
    private int                    type;
    /**
     * Public, so the caller can read which items are currently selected, for example to clean
     * them; entries are the same objects held in list.
     */
    public List<AppsListItem>      selectedItems = new ArrayList<>();

    public AppAdapter(Context context, List<AppsListItem> list, int type) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        // Every item starts selected, whatever the ignore lists say; getView later removes ignored
        // items as their rows are drawn.
        selectedItems.addAll(list);
        this.type = type;
    }

    @Override
    public final int getCount() {
        return list.size();
    }

    @Override
    public final Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public final void cleanSelectedItem() {
        // Empties the selection only; CleanActivity.selectedCacheSize is left as it is.
        selectedItems.clear();
    }

    /**
     * With select true every item is selected, ignored or not. With false, only the items not on
     * this adapter's ignore list stay selected, and the size of each ignored item is taken off the
     * shared total.
     */
    public final void selectAll(boolean select) {
        selectedItems.clear();

        if (select) {
            selectedItems.addAll(list);
        } else {
            if (type == 0) {
                for (AppsListItem item : list) {
                    if (!CUtils.isIgnoredPkg(context, item.mPackageName)) {
                        selectedItems.add(item);
                    } else {
                        CleanActivity.selectedCacheSize -= item.mCacheSize;
                    }
                }
            } else {
                for (AppsListItem item : list) {
                    if (!CUtils.isIgnoredCache(context, item.mPackageName)) {
                        selectedItems.add(item);
                    } else {
                        CleanActivity.selectedCacheSize -= item.mCacheSize;
                    }
                }
            }
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.trash_clean_child_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Drawing a row can change the selection. When a selection exists but is not complete, an
        // ignored item is unchecked and dropped from it.
        AppsListItem item = list.get(position);

        holder.app_icon.setImageDrawable(item.mIcon);

        holder.app_name.setText(item.mApplicationName);
        holder.app_data.setText(Formatter.formatShortFileSize(context, item.mCacheSize));
        // An empty selection shows every row unchecked, with no ignore lookup.
        if (selectedItems.size() == 0) {
            holder.trash_select.setChecked(false);
        } else {
            if (type == 0) {
                // A full selection, for example after selectAll(true), keeps even ignored rows
                // checked.
                if (!CUtils.isIgnoredPkg(context, item.mPackageName) || selectedItems.size() == getCount()) {
                    holder.trash_select.setChecked(true);
                } else {
                    holder.trash_select.setChecked(false);
                    boolean result = selectedItems.remove(item);
                    // remove returns true only the first time, so scrolling the row back into view
                    // does not subtract its size again.
                    if (result) {
                        CleanActivity.selectedCacheSize -= list.get(position).mCacheSize;
                    }
                }
            } else {
                if (!CUtils.isIgnoredCache(context, item.mPackageName) || selectedItems.size() == getCount()) {
                    holder.trash_select.setChecked(true);
                } else {
                    holder.trash_select.setChecked(false);
                    boolean result = selectedItems.remove(item);
                    if (result) {
                        CleanActivity.selectedCacheSize -= list.get(position).mCacheSize;
                    }
                }
            }
        }
        return convertView;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkBox;
        if (type == 0) {
            // The group checkbox sits in the list's parent LinearLayout, under the header matching
            // this adapter's type.
            checkBox = ((CheckBox) ((LinearLayout) parent.getParent()).findViewById(R.id.memory_base_item)
                    .findViewById(R.id.group_select));
        } else {
            checkBox = ((CheckBox) ((LinearLayout) parent.getParent()).findViewById(R.id.rubbish_base_item)
                    .findViewById(R.id.group_select));
        }

        selected_trash = (TextView) parent.getRootView().findViewById(R.id.selected_trash);

        ViewHolder holder = (ViewHolder) view.getTag();
        // The check state of the tapped row decides which way the toggle goes.
        selectedSize     = selectedItems.size();

        // Ignored packages are stored as a "/"-separated list in the preferences
        if (holder.trash_select.isChecked()) {
            holder.trash_select.setChecked(false);
            // An item is unchecked, left out of the shared total and added to the ignore list all
            // in one step.
            selectedItems.remove(list.get(position));

            if (type == 0) {
                AmzPrefUtil.saveString(
                        context,"ignore_pgks",
                        AmzPrefUtil.getString(context, "ignore_pgks", "")
                                + "/" + list.get(position).mPackageName
                );
            } else {
                AmzPrefUtil.saveString(
                        context,"ignore_cache",
                        AmzPrefUtil.getString(context, "ignore_cache", "")
                                + "/" + list.get(position).mPackageName
                );
            }

            CleanActivity.selectedCacheSize -= list.get(position).mCacheSize;
        } else {
            holder.trash_select.setChecked(true);
            selectedItems.add(list.get(position));

            // Checking again removes every whole "/"-entry of the package, including any added
            // more than once; an entry that only starts with the same name stays.
            if (type == 0) {
                // For example, unchecking com.a when "ignore_pgks" holds "/com.b" stores
                // "/com.b/com.a", and checking it again restores "/com.b". Pattern.quote makes the
                // dots in the name match only literal dots.
                AmzPrefUtil.saveString(
                        context,"ignore_pgks",
                        AmzPrefUtil.getString(context, "ignore_pgks", "")
                                .replaceAll("/" + Pattern.quote(list.get(position).mPackageName) + "(?=/|$)", "")
                );
            } else {
                AmzPrefUtil.saveString(
                        context,"ignore_cache",
                        AmzPrefUtil.getString(context, "ignore_cache", "")
                                .replaceAll("/" + Pattern.quote(list.get(position).mPackageName) + "(?=/|$)", "")
                );
            }

            CleanActivity.selectedCacheSize += list.get(position).mCacheSize;
        }

        // The group box is ticked only when every item in this adapter is selected.
        checkBox.setChecked(getCount() == selectedItems.size());

        // The label shows the shared total across all groups, not only this adapter's items.
        selected_trash.setText(Formatter.formatShortFileSize(context, CleanActivity.selectedCacheSize));
    }

    /**
     * Holds a row's four child views in the row's tag, so reused rows skip the findViewById
     * lookups.
     */
    public final class ViewHolder {
        public ImageView app_icon;
        public TextView app_name;
        public TextView app_data;

        public CheckBox trash_select;

        public ViewHolder(View v) {
            app_icon        = (ImageView) v.findViewById(R.id.app_icon);
            app_name        = (TextView) v.findViewById(R.id.app_name);
            app_data        = (TextView) v.findViewById(R.id.app_data);
            trash_select    = (CheckBox) v.findViewById(R.id.trash_select);
        }
    }
}
