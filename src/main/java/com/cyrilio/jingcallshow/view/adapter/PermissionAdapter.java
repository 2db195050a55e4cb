/*
 * Shows a list of permission explanations with a plain RecyclerView adapter. onCreateViewHolder
 * inflates one row layout for every view type and wraps it in PermissionViewHolder, which looks up
 * the title and description views once. onBindViewHolder casts the holder back and copies in the
 * title and description of the item at that position.
 */
package com.cyrilio.jingcallshow.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.bean.PermissionItem;

import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter {

    private List<PermissionItem> permissionItems;

    public PermissionAdapter(List<PermissionItem> permissionItems) {
        this.permissionItems = permissionItems;
    }

    public PermissionViewHolder createPermissionViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself. The parent
        // is still passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_permission_item, parent, false);
        return new PermissionViewHolder(view);
    }

    public void bindPermissionViewHolder(PermissionViewHolder holder, int position) {
        PermissionItem permissionItem = permissionItems.get(position);
        holder.titleView.setText(permissionItem.getPermissionTitle());
        holder.descView.setText(permissionItem.getPermissionDescription());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the bind method is never called and the list is never
        // read.
        return permissionItems == null ? 0 : permissionItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPermissionViewHolder((PermissionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPermissionViewHolder(parent, viewType);
    }


    /**
     * Caches the two text views once per row, so a bind does not search the view tree again.
     */
    class PermissionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView descView;

        PermissionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.permission_title);
            descView = itemView.findViewById(R.id.permission_desc);
        }

    }
}
