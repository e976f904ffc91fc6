/*
 * Holds one directive's ids, namespace, name, keys and payload, and carries them between processes
 * as a Parcelable. writeToParcel and CREATOR must keep one field order: server parcel version
 * first, then the ids, namespace and name, the keys as their JSON text, and the payload. On
 * reading, the keys text is parsed again into a DirectiveKeys. The version is the only field that
 * can change after construction.
 */
package amazon.speech.simclient.directive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One directive as the speech service routes it: its id, the id of the sequence it belongs to,
 * its namespace and name, its keys and its payload. The parcel starts with the parcel version
 * of the server it is sent to, set once the client is connected.
 */
public class Directive implements Parcelable {
    private final String mDirectiveId;
    private final String mSequenceId;
    private final String mNamespace;
    private final String mName;
    private final DirectiveKeys mKeys;
    private final String mPayload;
    /**
     * Zero until setServerParcelVersion is called; it is written ahead of every other field.
     */
    private int mServerParcelVersion;

    public Directive(String directiveId, String sequenceId, String namespace, String name,
                     DirectiveKeys keys, String payload) {
        mDirectiveId = directiveId;
        mSequenceId = sequenceId;
        mNamespace = namespace;
        mName = name;
        mKeys = keys;
        mPayload = payload;
    }

    public String getDirectiveId() {
        return mDirectiveId;
    }

    public String getSequenceId() {
        return mSequenceId;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getName() {
        return mName;
    }

    public DirectiveKeys getKeys() {
        return mKeys;
    }

    public String getPayload() {
        return mPayload;
    }

    public void setServerParcelVersion(int serverParcelVersion) {
        mServerParcelVersion = serverParcelVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mServerParcelVersion);
        dest.writeString(mDirectiveId);
        dest.writeString(mSequenceId);
        dest.writeString(mNamespace);
        dest.writeString(mName);
        // Null keys are written as a null string, so the reader can give back null rather than
        // empty keys.
        dest.writeString(mKeys == null ? null : mKeys.toString());
        dest.writeString(mPayload);
    }

    public static final Creator<Directive> CREATOR = new Creator<Directive>() {
        @Override
        public Directive createFromParcel(Parcel in) {
            // Reads in exactly the order writeToParcel writes; moving one field on either side
            // shifts every field after it.
            int serverParcelVersion = in.readInt();
            String directiveId = in.readString();
            String sequenceId = in.readString();
            String namespace = in.readString();
            String name = in.readString();
            String keys = in.readString();
            // The payload is read inline as the last argument, after the keys, matching its place
            // at the end of the parcel.
            Directive directive = new Directive(directiveId, sequenceId, namespace, name,
                    keys == null ? null : new DirectiveKeys(keys), in.readString());
            // Set afterwards because the constructor takes no version.
            directive.setServerParcelVersion(serverParcelVersion);
            return directive;
        }

        @Override
        public Directive[] newArray(int size) {
            return new Directive[size];
        }
    };
}
