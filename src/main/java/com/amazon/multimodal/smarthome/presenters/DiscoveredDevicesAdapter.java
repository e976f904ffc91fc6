/*
 * Builds list rows for discovered smart home entities: each row shows the entity's name and an
 * icon chosen from its current appliance type, with fixed icons for groups and for types with no
 * match. getView does all the work per position, inflating a fresh row each time rather than
 * reusing convertView. getDevices hands back the same list reference given to the constructor,
 * which is also the data passed to ArrayAdapter.
 */
package com.amazon.multimodal.smarthome.presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;

import java.util.List;

public class DiscoveredDevicesAdapter extends ArrayAdapter<SmartHomeDevice> {
    private final Context mContext;
    private final List<SmartHomeDevice> mEntities;
    private static SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", DiscoveredDevicesAdapter.class.getName());

    public DiscoveredDevicesAdapter(Context context, List<SmartHomeDevice> data) {
        // The -1 layout id is never used by the superclass because getView inflates its own row
        // layout.
        super(context, -1, data);
        this.mContext = context;
        this.mEntities = data;
    }


    /**
     * Returns the stored list itself, not a copy, so callers see and affect the adapter's data
     * directly.
     */
    public List<SmartHomeDevice> getDevices() {
        return this.mEntities;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Stays null when the entry is not a BaseSmartHomeEntity, including a null entry, so in
        // that case getView returns null.
        View rowView = null;

        Object entity = mEntities.get(position);
        if (entity instanceof BaseSmartHomeEntity) {

            rowView = inflater.inflate(R.layout.discovered_devices_list, parent, false);
            TextView label = (TextView) rowView.findViewById(R.id.label);
            ImageView img = (ImageView) rowView.findViewById(R.id.icon);

            // Only the first row logs its alias and name, and it does so each time position 0 is
            // drawn.
            if (position == 0) {
                logger.logd("getView", "Alias: " + mEntities.get(position).getAlias() + " Name: " + mEntities.get(0).getName());
            }

            label.setText(mEntities.get(position).getName());

            if (entity instanceof SmartHomeDevice) {
                logger.logd("getView", "Data: " + entity.toString());

                // convertToEnum turns the device's current appliance type into an ApplianceType,
                // and each listed case picks its matching drawable; for example, a MICROWAVE
                // device gets f_ic_smart_microwave. Any type not listed falls to the generic smart
                // home icon.
                switch (ApplianceType.convertToEnum(mEntities.get(position).getCurrentApplianceType())) {
                    case FAN:
                        img.setImageResource(amazon.fluid.alexa.R.drawable.f_ic_smart_fan);
                        break;

                    case LIGHT:
                        img.setImageResource(amazon.fluid.alexa.R.drawable.f_ic_smart_light);
                        break;

                    case TV:
                        img.setImageResource(amazon.fluid.alexa.R.drawable.f_ic_tv);
                        break;

                    case SMARTPLUG:
                        img.setImageResource(amazon.fluid.alexa.R.drawable.f_ic_smart_plug);
                        break;

                    case BLIND:
                        img.setImageResource(amazon.fluid.alexa.R.drawable.f_ic_smart_blinds);
                        break;

                    case SMARTLOCK:
                        img.setImageResource(amazon.fluid.alexa.R.drawable.f_ic_smart_lock);
                        break;

                    case THERMOSTAT:
                        img.setImageResource(amazon.fluid.alexa.R.drawable.f_ic_smart_thermostat);
                        break;

                    case CAMERA:
                        img.setImageResource(amazon.fluid.alexa.R.drawable.f_ic_smart_camera);
                        break;

                    case SWITCH:
                        img.setImageResource(amazon.fluid.alexa.R.drawable.f_ic_smart_switch);
                        break;

                    case MICROWAVE:
                        img.setImageResource(amazon.fluid.alexa.R.drawable.f_ic_smart_microwave);
                        break;

                    case SPEAKER:
                        img.setImageResource(amazon.fluid.alexa.R.drawable.f_ic_smart_speaker);
                        break;

                    case MOTION_SENSOR:
                        img.setImageResource(amazon.fluid.alexa.R.drawable.f_ic_smart_sensor_motion);
                        break;

                    default:
                        img.setImageResource(amazon.fluid.alexa.R.drawable.f_ic_smart_home);
                        break;
                }
            } else if (entity instanceof SmartHomeGroup) {
                // Entries of the group type get the group icon instead of a device icon.
                img.setImageResource(amazon.fluid.alexa.R.drawable.f_ic_smart_group);

            } else {
                // Any other BaseSmartHomeEntity gets the generic smart home icon.
                img.setImageResource(amazon.fluid.alexa.R.drawable.f_ic_smart_home);
            }

        } else {
            // Only logs here; no row is inflated for this entry.
            logger.logi("getView", "Not a valid entity type");
        }

        return rowView;
    }

}
