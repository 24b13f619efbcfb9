/*
 * Lists apps in a RecyclerView, each row showing the app's icon, its name and the same fixed
 * auto-start text. onCreateViewHolder inflates an item_apps row and wraps it in a CdViewHolder.
 * onBindViewHolder fills that holder from the AppsListItem at the same position.
 */
package com.file.manager.app.android.cleaner.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.manager.app.android.R;
import com.file.manager.app.android.cleaner.model.AppsListItem;

import java.util.List;

public final class CoolDownAdapter extends RecyclerView.Adapter {
    private Context                context;
    private LayoutInflater         layoutInflater;
    private List<AppsListItem>     list;

    public CoolDownAdapter(Context context, List<AppsListItem> list) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public final int getItemCount() {
        return list.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns CdViewHolder.
        CdViewHolder view_holder = (CdViewHolder) holder;

        AppsListItem item = list.get(position);

        view_holder.app_icon.setImageDrawable(item.mIcon);
        view_holder.app_name.setText(item.mApplicationName);

        // The description is the same string resource for every app, not a per-item value.
        view_holder.tv_desc.setText(R.string.auto_start);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to parent itself; parent is
        // still passed so the row's layout parameters come from it.
        return new CdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apps, parent, false));
    }

    /**
     * Caches the row's icon, name and description views once per created row.
     */
    final class CdViewHolder extends RecyclerView.ViewHolder {
        public ImageView app_icon;
        public TextView app_name;
        public TextView tv_desc;

        public CdViewHolder(View v) {
            super(v);
            app_icon        = (ImageView) v.findViewById(R.id.app_icon);
            app_name        = (TextView) v.findViewById(R.id.app_name);
            tv_desc         = (TextView) v.findViewById(R.id.tv_desc);
        }
    }
}
