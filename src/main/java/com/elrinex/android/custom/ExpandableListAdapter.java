/*
 * Supplies an ExpandableListView with string groups and their string children, looking a group's
 * children up in the shared map by the group's own text on every call. Group rows inflate
 * list_group and child rows list_item, reusing the convertView the list hands back. Ids are plain
 * positions and hasStableIds is false, so nothing may rely on an id surviving a change to the
 * data.
 */
package com.elrinex.android.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elrinex.android.R;

import java.util.List;
import java.util.Map;

/**
 * The drawer's category groups and their children. The map is read each time it is asked, since
 * children can be put into it after the adapter was made; a group without an entry has none.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> groups;
	private Map<String, List<String>> children;

	public ExpandableListAdapter(Context context, List<String> groups, Map<String, List<String>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	/**
	 * Children are keyed by the group's text, so two groups with equal text share one child list;
	 * returns null when the map has no entry for that text.
	 */
	private List<String> getChildren(int groupPosition) {
		return children.get(groups.get(groupPosition));
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<String> childList = getChildren(groupPosition);
		// A missing entry counts as zero children, so the group still shows, with nothing under
		// it.
		return childList == null ? 0 : childList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The list asks only for positions below getChildrenCount, which is zero for a group the
		// map lacks, so the child list is not null here.
		return getChildren(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only unique within its group; two groups both have a child with id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Inflated against the parent with attachToRoot false, so the row keeps the layout params
		// from list_group while the list itself adds it.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
		TextView groupTV = (TextView) convertView.findViewById(R.id.groupTV);
		groupTV.setText((String) getGroup(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
		TextView childTV = (TextView) convertView.findViewById(R.id.childTV);
		childTV.setText((String) getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
