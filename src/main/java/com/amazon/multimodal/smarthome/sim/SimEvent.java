/*
 * Pairs a Header with a string payload and an int flags value, and is sent through
 * SimClientWrapper.sendEvent. Equality and hashing cover all three fields.
 */
package com.amazon.multimodal.smarthome.sim;

public class SimEvent {
    public Header header;
    public String payload;
    public int flags;

    /**
     * Constructor- Creates a SimEvent with a Header and Payload
     * @param header
     * @param payload
     */
    public SimEvent(Header header, String payload) {
        this.header = header;
        this.payload = payload;
        // -1 marks that no flag was given. Because flags takes part in equals and hashCode, this
        // event differs from one built with any other flag.
        this.flags = -1;
    }

    /**
     * Constructor- Creates a SimEvent with a Header, Payload and Flag
     * @param header
     * @param payload
     * @param flag
     */
    public SimEvent(Header header, String payload, int flag) {
        this.header = header;
        this.payload = payload;
        this.flags = flag;
    }

    @Override
    public String toString() {
        // Yields namespace_name payload; for example, header Alexa/Event with payload {} gives
        // "Alexa_Event {}". A null header throws NullPointerException.
        StringBuilder sb = new StringBuilder();
        sb.append(header.getNamespace());
        sb.append("_");
        sb.append(header.getName());
        sb.append(" ");
        sb.append(payload);
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        result = prime * result + ((header == null) ? 0 : header.hashCode());
        result = prime * result + ((payload == null) ? 0 : payload.hashCode());
        result = prime * result + flags;
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        // Requires the exact same class, so a subclass instance never equals a SimEvent with the
        // same fields.
        if (getClass() != obj.getClass()) {
            return false;
        }

        SimEvent other = (SimEvent) obj;
        return (compare(header, other.header) && compare(payload, other.payload)
                && flags == other.flags);
    }

    private static boolean compare(Object a, Object b) {
        return (a == null ? b == null : a.equals(b));
    }
}
