/*
 * Lists the only URL authentication type offered; its toString value becomes the config's "type"
 * field.
 */
package com.amazon.multimodal.gloria.provider;

public enum AuthenticationType {
    MAP
}
