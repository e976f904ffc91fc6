/*
 * Stand-in for the device speech service client library (outside code): the header of an event,
 * and the broker URI it goes to when it is sent to one.
 */
package amazon.speech.simclient.event;

public class EventMetadata {
    private final String mNamespace;
    private final String mName;
    private final String mBrokerUri;

    public EventMetadata(String namespace, String name) {
        this(namespace, name, false, null);
    }

    public EventMetadata(String namespace, String name, boolean toBroker, String brokerUri) {
        mNamespace = namespace;
        mName = name;
        mBrokerUri = toBroker ? brokerUri : null;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getName() {
        return mName;
    }

    public String getBrokerUri() {
        return mBrokerUri;
    }
}
