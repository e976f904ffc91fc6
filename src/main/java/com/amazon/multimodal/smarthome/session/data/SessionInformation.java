package com.amazon.multimodal.smarthome.session.data;

/*
 * This is a POJO to reflect session information. It is persisted into shared preference as JSON.
 */
public class SessionInformation {
    private SessionData sessionData;
    private String sessionId;
    private boolean isActive;

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public SessionData getSessionData() {
        return sessionData;
    }

    public String getTemplateName() {
        return null == sessionData ? "" : sessionData.getTemplateName();
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isActive() {
        return isActive;
    }

    @Override
    public String toString() {
        return "isActive: " + isActive + " , sessionId:" + sessionId;
    }
}
