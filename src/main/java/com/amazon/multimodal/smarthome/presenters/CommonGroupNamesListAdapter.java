/*
 * Shows a list of common group names with one row per string. Each row is inflated from the
 * group_list_item layout, and its label is set to the name at that position.
 */
package com.amazon.multimodal.smarthome.presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

public class CommonGroupNamesListAdapter extends ArrayAdapter<String> {
    private final Context mContext;
    private final List<String> mCommonNames;
    private final EditText mCustomNameEditText;


    public CommonGroupNamesListAdapter(Context context, List<String> data, EditText customEditText) {
        // The superclass never inflates the -1 layout because getView is overridden. The list
        // still goes to ArrayAdapter so that the row count follows the same data.
        super(context, -1, data);
        this.mContext = context;
        this.mCommonNames = data;
        this.mCustomNameEditText = customEditText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.group_list_item, parent, false);
        TextView label = (TextView) rowView.findViewById(R.id.label);
        label.setText(mCommonNames.get(position));
        return rowView;
    }
}
