/*
 * Stores a time-hold moment as a Date, parsed from a timestamp string given to the generic
 * capability setter. Starts at the epoch, new Date(0), until a string parses. Anything that is not
 * a parsable String is logged and leaves the stored Date unchanged. Scale is not used: the setter
 * ignores it and the getter returns null.
 */
package com.amazon.multimodal.smarthome.commons.entity.capability;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeHoldState extends SmartHomeEntityCapability {

    private static final SHLogger logger =
            new SHLogger(CommonsConstants.LOG_PREFIX, TimeHoldState.class.getSimpleName());

    /**
     * The quoted 'T' and 'Z' are matched as literal characters rather than parsed as pattern
     * fields.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    // State value
    private Date mTimeHold = new Date(0);

    @Override
    public void setStateValue(Object value) {
        final String methodName = "setStateValue";
        logger.logi(methodName, "Value: " + value);
        if (value instanceof String) {
            try {
                // A fresh SimpleDateFormat is built on each call instead of being shared through a
                // static field.
                SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                mTimeHold = format.parse((String) value);
                // Returning here skips the final log; a ParseException falls through, so a bad
                // string logs two errors.
                return;
            } catch (ParseException e) {
                logger.loge(methodName, "Error while parsing date format");
            }
        }
        logger.loge(methodName, "Invalid State Value provided: " + value);
    }

    @Override
    public void setStateScale(Object scale) {
        // No-Op
    }

    @Override
    public Object getStateValue() {
        return mTimeHold;
    }

    @Override
    public Object getStateScale() {
        return null;
    }
}
