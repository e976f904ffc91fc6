package com.amazon.multimodal.smarthome.session;

import com.amazon.multimodal.smarthome.session.data.SessionInformation;

public interface SmartHomeSession {
    /**
     * Checks if smart home session is active
     *
     * @return true if smart home session is active, false otherwise.
     * @throws SmartHomeSessionException exception thrown during operation
     */
    boolean isSessionActive() throws SmartHomeSessionException;

    /**
     * Updates the smart home session information
     *
     * @param sessionInformation updated session information to persist
     * @return true if update operation was success, false otherwise
     * @throws SmartHomeSessionException exception thrown during operation
     */
    boolean updateSessionInformation(SessionInformation sessionInformation) throws SmartHomeSessionException;

    /**
     * Get current session information
     *
     * @return session information
     * @throws SmartHomeSessionException exception thrown during operation
     */
    SessionInformation getSessionInformation() throws SmartHomeSessionException;

    /**
     * Clear the current session information
     *
     * @throws SmartHomeSessionException exception thrown during operation
     */
    void clearSessionInformation() throws SmartHomeSessionException;
}
