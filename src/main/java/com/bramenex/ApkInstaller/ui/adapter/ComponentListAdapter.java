/*
 * Shows an app's components in an expandable list, with one CodeEntry per group as the header and
 * a list of DetailedState rows under it. children runs parallel to groups, so children.get(i)
 * holds the rows of group i, and setData refills both lists together. Rows keep their view lookups
 * in holders stored as view tags. Each launch button is tagged with its class name, and onClick
 * turns that name into an explicit intent for packageName, so setPackageName must come first. Each
 * kind of launch failure ends in a short toast instead of a crash.
 */
package com.bramenex.ApkInstaller.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.model.CodeEntry;
import com.bramenex.ApkInstaller.model.DetailedState;

import java.util.ArrayList;
import java.util.List;

public class ComponentListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    Context context;
    LayoutInflater inflater;
    String packageName;
    /**
     * Index i here and in children describe the same group. The adapter owns both lists: setData
     * refills them and never replaces them.
     */
    List<CodeEntry> groups;
    List<List<DetailedState>> children;

    /**
     * Empties both lists and notifies the list before copying the new contents in, so the caller's
     * lists are copied and not kept. Both arguments must have the same size, because
     * getChildrenCount and getGroupView index children by group position.
     */
    public void setData(List<CodeEntry> groups, List<List<DetailedState>> children) {
        this.groups.clear();
        this.children.clear();
        notifyDataSetInvalidated();
        this.groups.addAll(groups);
        this.children.addAll(children);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position serves as the id, so it is unique only within one group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A row is inflated only when none is being recycled. The holder keeps the findViewById
        // results for every later bind of this view.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.component_child_item, parent, false);
            ComponentListAdapter.ChildViewHolder holder = new ComponentListAdapter.ChildViewHolder();
            holder.layoutLabel = convertView.findViewById(R.id.layoutLabel);
            holder.layoutPermission = convertView.findViewById(R.id.layoutPermission);
            holder.index = convertView.findViewById(R.id.index);
            holder.component = convertView.findViewById(R.id.component);
            holder.button = convertView.findViewById(android.R.id.button1);
            holder.exported = convertView.findViewById(R.id.exported);
            holder.label = convertView.findViewById(R.id.label);
            holder.permission = convertView.findViewById(R.id.permission);
            convertView.setTag(holder);
        }

        DetailedState item = children.get(groupPosition).get(childPosition);
        ComponentListAdapter.ChildViewHolder holder = (ComponentListAdapter.ChildViewHolder) convertView.getTag();
        // rank is shown as the row's number.
        holder.index.setText(String.valueOf(item.rank));
        holder.component.setText(item.className);
        // Recycled rows keep their earlier state, so every optional view is set in both branches.
        // The button shows only for a launcher entry or the DEFAULT category, and its tag
        // carries the class name that onClick launches.
        if (!item.inLauncher && !item.hasDefaultCategory) {
            holder.button.setVisibility(View.GONE);
        } else {
            holder.button.setVisibility(View.VISIBLE);
            holder.button.setOnClickListener(this);
            holder.button.setTag(item.className);
        }

        if (item.exported) {
            holder.exported.setText("Yes");
            // 0xFF6DA000 is an opaque green in ARGB; exported rows get it, and the rest are grey.
            holder.exported.setTextColor(0xFF6DA000);
        } else {
            holder.exported.setText("No");
            holder.exported.setTextColor(Color.GRAY);
        }

        if (TextUtils.isEmpty(item.label)) {
            holder.layoutLabel.setVisibility(View.GONE);
        } else {
            holder.layoutLabel.setVisibility(View.VISIBLE);
            holder.label.setText(item.label);
        }

        if (TextUtils.isEmpty(item.permission)) {
            holder.layoutPermission.setVisibility(View.GONE);
        } else {
            holder.layoutPermission.setVisibility(View.VISIBLE);
            holder.permission.setText(item.permission);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A negative position yields no children instead of an index error.
        if (groupPosition < 0)
            return 0;
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the entry's level. With hasStableIds returning true, the list treats
        // equal levels as the same group.
        return groups.get(groupPosition).level;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.component_group_item, parent, false);
            ComponentListAdapter.GroupViewHolder holder = new ComponentListAdapter.GroupViewHolder();
            holder.icon = convertView.findViewById(android.R.id.icon);
            holder.title = convertView.findViewById(android.R.id.title);
            holder.summary = convertView.findViewById(android.R.id.summary);
            convertView.setTag(holder);
        }

        CodeEntry item = groups.get(groupPosition);
        ComponentListAdapter.GroupViewHolder holder = (ComponentListAdapter.GroupViewHolder) convertView.getTag();
        holder.icon.setImageResource(item.iconId);
        holder.title.setText(item.label);
        // The summary fills group_stats with this group's row count; for example, a group of 4
        // rows passes 4.
        holder.summary.setText(context.getString(R.string.group_stats, children.get(groupPosition).size()));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only button1 is handled; the launch buttons are the only views this adapter registers
        // itself on.
        int id = v.getId();
        if (id == android.R.id.button1) {
            String component = (String)v.getTag();
            // packageName must be set through setPackageName before any click. A manifest name
            // such as ".Main" is relative to the package.
            if (component.startsWith("."))
                component = packageName + component;
            try {
                // ComponentName takes the package and the full class name.
                // FLAG_ACTIVITY_NO_HISTORY keeps the launched activity out of the back stack once
                // the user leaves it.
                context.startActivity(new Intent().setComponent(new ComponentName(packageName, component)).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
            } catch (SecurityException e) {
                Toast.makeText(context, context.getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, context.getString(R.string.not_installed), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(context, context.getString(R.string.launch_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Both lists start empty, so the counts are zero until setData is called.
     */
    public ComponentListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        groups = new ArrayList<>();
        children = new ArrayList<>();
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public static class ChildViewHolder {
        TextView index;
        TextView component;
        TextView label;
        TextView permission;
        TextView exported;
        TextView button;
        View layoutLabel;
        View layoutPermission;
    }

    public static class GroupViewHolder {
        ImageView icon;
        TextView title;
        TextView summary;
    }
}
