/*
 * Renders a list of smart home groups for one device, marking a row with a check icon when the
 * device's appliance id is among that group's device ids. Clicking a row toggles the mark and adds
 * or removes the device's appliance id on the group object itself, so the group list passed in
 * holds the edited associations for code that reads it later. The click handler decides the
 * direction from the icon's visibility, not from the group's ids.
 */
package com.amazon.multimodal.smarthome.presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;

import java.util.List;

/**
 * SmartHome Group Display Adapter
 */
public class SmartHomeDisplayGroupsAdapter extends ArrayAdapter<BaseSmartHomeEntity> {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            SmartHomeDisplayGroupsAdapter.class.getSimpleName());

    /**
     * Context used to get the layout inflater in getView.
     */
    private final Context mContext;
    /**
     * The same list given to ArrayAdapter; each entry is cast to SmartHomeGroup when rendered.
     */
    private final List<BaseSmartHomeEntity> mGroups;
    /**
     * The one device whose membership every row shows and edits.
     */
    private final SmartHomeDevice mSmartHomeDevice;

    public SmartHomeDisplayGroupsAdapter(final Context context, final List<BaseSmartHomeEntity> groups,
                                         final SmartHomeDevice smartHomeDevice) {
        // The -1 resource is never inflated, because getView is overridden and inflates its own
        // layout.
        super(context, -1, groups);
        this.mContext = context;
        this.mGroups = groups;
        this.mSmartHomeDevice = smartHomeDevice;
    }

    /**
     * Display correct Smart Home group item in the group list.
     *
     * @param position    The position of the item within the dataset.
     * @param convertView The view for the item.
     * @param parent      Parent viewgroup where the view will be inserted.
     * @return A rendered view to be displayed.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Setup layout inflater and inflate group list item layout
        final LayoutInflater layoutInflater =
                (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row and handler are built on every call from the group's current ids, so a row
        // built again after clicks shows the edited association.
        View rowView = layoutInflater.inflate(R.layout.group_list_item, parent, false);

        // This icon's visibility is both the displayed mark and the state the click handler reads.
        View checkIconView = rowView.findViewById(R.id.check_icon);

        // look for existing SmartHome groups associating itself with SmartHome device
        SmartHomeGroup group = (SmartHomeGroup) mGroups.get(position);
        // Only an associated group sets the icon visible here; other rows keep the visibility the
        // layout gives.
        if (group.getDevicesApplianceId().contains(mSmartHomeDevice.getApplianceId())) {
            checkIconView.setVisibility(View.VISIBLE);
        }
        TextView label = (TextView) rowView.findViewById(R.id.label);
        label.setText(group.getName());

        // Each row gets its own handler holding that row's icon, the device and that row's group.
        ClickHandler mClickHandler = new ClickHandler(checkIconView, mSmartHomeDevice, group);
        rowView.setOnClickListener(mClickHandler);
        return rowView;
    }

    /**
     * Handle group selected for association.
     */
    private class ClickHandler implements View.OnClickListener {
        private final View mCheckView;
        private final SmartHomeDevice mSmartHomeDevice;
        private final SmartHomeGroup mSmartHomeGroup;

        public ClickHandler(final View checkView, final SmartHomeDevice smartHomeDevice,
                            final SmartHomeGroup smartHomeGroup) {
            this.mCheckView = checkView;
            this.mSmartHomeDevice = smartHomeDevice;
            this.mSmartHomeGroup = smartHomeGroup;
        }

        /**
         * Remove/Add association when onclick occurs.
         *
         * @param view click target.
         */
        @Override
        public void onClick(final View view) {
            // Visible means associated: the click hides the icon and removes the id, and the next
            // click takes the other branch, showing the icon and adding the id back.
            if (mCheckView.getVisibility() == View.VISIBLE) {
                // If already associated, but clicked, then disassociate.
                logger.logi("ClickHandler.onClick", "Device addition Request: Group EntityId:"
                        + EntityUtils.getGroupEntityId(mSmartHomeGroup.getGroupId()) + " SmartHome device:"
                        + mSmartHomeDevice.getApplianceId());
                mCheckView.setVisibility(View.GONE);
                mSmartHomeGroup.removeDeviceApplianceId(mSmartHomeDevice.getApplianceId());
            } else {
                // If not associated, and if clicked, then associate
                mCheckView.setVisibility(View.VISIBLE);
                logger.logi("ClickHandler.onClick", "Device removal Request: Group EntityId:"
                        + EntityUtils.getGroupEntityId(mSmartHomeGroup.getGroupId()) + " SmartHome device:"
                        + mSmartHomeDevice.getApplianceId());
                mSmartHomeGroup.addDeviceApplianceId(mSmartHomeDevice.getApplianceId());
            }
        }
    }
}
