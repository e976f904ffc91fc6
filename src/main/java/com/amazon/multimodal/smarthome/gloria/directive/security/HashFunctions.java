/*
 * Hashes of identifiers that leave the app, such as the appliance id in a camera thumbnail URI.
 */
package com.amazon.multimodal.smarthome.gloria.directive.security;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

public final class HashFunctions {

    private HashFunctions() {
    }

    /**
     * @return the SHA-256 of the UTF-8 text, as lowercase hex
     */
    public static String sha256(String text) {
        return Hashing.sha256().hashString(text, StandardCharsets.UTF_8).toString();
    }
}
