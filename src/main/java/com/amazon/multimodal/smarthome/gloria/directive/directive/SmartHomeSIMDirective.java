/*
 * Models a directive sent to the SIM for a smart home card interaction: it holds a context, name,
 * namespace, payload, keys string and event id, all fixed at construction. The nested
 * DirectiveKeys builder collects interaction metadata through chained setters that each return the
 * same instance. Its toString then serializes that metadata into the JSON string described as the
 * directive keys. The Channel and EventType enums supply values written into that JSON.
 */
package com.amazon.multimodal.smarthome.gloria.directive.directive;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Directive describing a Smart Home interaction for the SIM.
 * Holds a small amount of information about each interaction between the user and the card.
 */
public class SmartHomeSIMDirective {

    /**
     * Shared by all instances and used only to report a failure while serializing DirectiveKeys.
     */
    private static SHLogger logger =
            new SHLogger(
                    "MultimodalSmartHomeGloriaDirectiveHandler: ",
                    SmartHomeSIMDirective.class.getSimpleName());
    /**
     * Specify the channels that receive the directive.
     */
    public enum Channel {
        /**
         * getValue and toString both return the lowercase wire value, for example "visual" for
         * VISUAL, and the keys JSON records getValue.
         */
        VISUAL("visual"),
        AUDIO("audio");

        private String value;

        Channel(String channel) {
            value = channel;
        }

        public String getValue() {
            return value;
        }

        public String toString() {
            return value;
        }
    }

    //Event Type of the interaction
    public enum EventType {
        /**
         * toString returns the description string, but the keys JSON records getValue, which is
         * the ordinal: SPEECH is 0 and INTERACTION is 1. Reordering these constants therefore
         * changes the serialized event_type.
         */
        SPEECH("VoiceRequest"),
        INTERACTION("InteractionRequest");

        /**
         * @param description : String literal required by SIM service.
         */
        EventType(final String description) {
            this.mDescription = description;
        }

        public int getValue() {
            return ordinal();
        }

        public String toString() {
            return this.mDescription;
        }

        private String mDescription;

    }

    /**
     * Key Set for Directive.
     */
    public static class DirectiveKeys {
        /**
         * This is the only key visible outside this class; the other keys are used only by
         * toString in this class.
         */
        public static final String KEY_SIP_INVOCATION_TIME = "sipInvocationTimestamp";
        private static final String KEY_IS_BLOCKING = "isBlocking";
        private static final String KEY_CHANNEL = "channel";
        private static final String KEY_NAVIGATION_TYPE = "navigationType";
        private static final String KEY_EVENT_TYPE = "event_type";
        private static final String KEY_INTERACTION_LABEL = "interactionLabel";
        private static final String KEY_SIP_INVOCATION_LABEL = "sipInvocationLabel";
        private static final String KEY_INTERACTION_TIMESTAMP = "interactionTimestamp";
        private static final String KEY_METRICS_PROGRAM_NAME = "metrics_program_name";

        private boolean mIsBlocking;
        private Channel mChannel;
        private String mNavigationType;
        private EventType mEventType;
        private String mInteractionLabel;
        private long mInteractionTimeStamp;
        private long mSipInteractionTimeStamp;
        private String mSipInvocationLabel;
        //This property is used to identify metric logging related calls
        private String mMetricProgramName;

        /**
         * The defaults make a builder usable with no setter calls at all. Unset timestamps stay at
         * -1 and are still written to the JSON, because putOpt skips only null values and a
         * primitive long is never null.
         */
        public DirectiveKeys() {
            //Defaults
            mIsBlocking = false;
            mChannel = Channel.VISUAL;
            mNavigationType = "GO_BACK";
            mEventType = EventType.INTERACTION;
            mInteractionLabel = "";
            mSipInvocationLabel = "";
            mMetricProgramName = "";
            //-1 when not set
            mInteractionTimeStamp = -1;
            mSipInteractionTimeStamp = -1;
        }

        /**
         * None of the setters validate their input. Each returns this so calls can chain, for
         * example new
         * DirectiveKeys().setChannel(Channel.AUDIO).setInteractionTimeStamp(t).toString().
         */
        public DirectiveKeys setIsBlocking(final boolean isBlocking) {
            mIsBlocking = isBlocking;
            return this;
        }

        /**
         * A null channel is stored here, but it makes toString throw NullPointerException at
         * getValue. That exception is not a JSONException, so the catch in toString does not
         * handle it. A null event type behaves the same way.
         */
        public DirectiveKeys setChannel(final Channel channel) {
            mChannel = channel;
            return this;
        }

        public DirectiveKeys setNavigationType(final String navigationType) {
            mNavigationType = navigationType;
            return this;
        }

        public DirectiveKeys setEventType(final EventType eventType) {
            mEventType = eventType;
            return this;
        }

        public DirectiveKeys setInteractionLabel(final String interactionLabel) {
            mInteractionLabel = interactionLabel;
            return this;
        }

        /**
         * Despite its parameter name, this sets the SIP invocation label, not the interaction
         * label.
         */
        public DirectiveKeys setSipInvocationLabel(final String interactionLabel) {
            mSipInvocationLabel = interactionLabel;
            return this;
        }

        public DirectiveKeys setMetricProgramName(final String metricProgramName) {
            mMetricProgramName = metricProgramName;
            return this;
        }

        public DirectiveKeys setInteractionTimeStamp(final long interactionTimeStamp) {
            mInteractionTimeStamp = interactionTimeStamp;
            return this;
        }

        /**
         * Despite its parameter name, this sets the SIP invocation timestamp, not the interaction
         * timestamp.
         */
        public DirectiveKeys setSipInvocationTimeStamp(final long interactionTimeStamp) {
            mSipInteractionTimeStamp = interactionTimeStamp;
            return this;
        }

        /**
         * Builds a fresh JSONObject on each call, so the output reflects the latest setter values.
         * With the defaults, the object holds isBlocking false, channel "visual", navigationType
         * "GO_BACK", event_type 1, empty labels and program name, and both timestamps as -1. If a
         * JSONException is thrown, the error is logged and an empty string is returned instead of
         * partial JSON.
         */
        public String toString() {
            JSONObject directiveKeysJSON = new JSONObject();
            String directiveKeysJSONStr = "";
            try {
                directiveKeysJSON.put(KEY_IS_BLOCKING, mIsBlocking);
                directiveKeysJSON.put(KEY_CHANNEL, mChannel.getValue());
                directiveKeysJSON.put(KEY_NAVIGATION_TYPE, mNavigationType);
                directiveKeysJSON.put(KEY_EVENT_TYPE, mEventType.getValue());
                directiveKeysJSON.put(KEY_INTERACTION_LABEL, mInteractionLabel);
                directiveKeysJSON.putOpt(KEY_INTERACTION_TIMESTAMP, mInteractionTimeStamp);
                // putOpt leaves the key out entirely when the value is null, so a null SIP label
                // is omitted instead of being written.
                directiveKeysJSON.putOpt(KEY_SIP_INVOCATION_LABEL, mSipInvocationLabel);
                directiveKeysJSON.putOpt(KEY_SIP_INVOCATION_TIME, mSipInteractionTimeStamp);
                directiveKeysJSON.put(KEY_METRICS_PROGRAM_NAME, mMetricProgramName);
                // This is assigned only after every put has succeeded, so any failure leaves the
                // empty string in place.
                directiveKeysJSONStr = directiveKeysJSON.toString();
            } catch (final JSONException exception){
                logger.loge("toString", "Error generating directive keys. ", exception);
            }
            return directiveKeysJSONStr;
        }
    }

    /**
     * These fields are assigned once in the constructor and have no setters, so a directive never
     * changes after it is built.
     */
    private Context mContext;
    private String mName;
    private String mNameSpace;
    private String mPayload;
    private String mKeys;
    private String mEventId;

    /**
     * The arguments are stored as given, with no checks. keys is read back by getKeys as the
     * directive keys JSON string, such as the output of DirectiveKeys.toString.
     */
    public SmartHomeSIMDirective(final Context context,
                                 final String name,
                                 final String nameSpace,
                                 final String payload,
                                 final String keys,
                                 final String eventId) {
        mContext = context;
        mName = name;
        mNameSpace = nameSpace;
        mPayload = payload;
        mKeys = keys;
        mEventId = eventId;
    }

    /**
     * Get the directive name.
     * @return directive name
     */
    public String getName() {
        return mName;
    }

    /**
     * Get the directive namespace.
     * @return directive name space
     */
    public String getNameSpace() {
        return mNameSpace;
    }

    /**
     * Get the directive payload
     * @return directive payload
     */
    public String getPayload() {
        return mPayload;
    }

    /**
     * Get the context associated with the interaction
     * @return the interaction context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Get the json string for the directive keys
     * @return the directive keys
     */
    public String getKeys() {
        return mKeys;
    }

    /** Get the event Id for the directive
     * @return the eventId
     */
    public String getEventId() {
        return mEventId;
    }

}
