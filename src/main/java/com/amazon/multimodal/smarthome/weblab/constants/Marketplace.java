/*
 * Marketplaces, each wrapping a fixed identifier string read through getId; DEFAULT is an alias
 * for US.
 */
package com.amazon.multimodal.smarthome.weblab.constants;

public enum Marketplace {
    US("ATVPDKIKX0DER");
    public static final Marketplace DEFAULT = US;

    private final String id;

    Marketplace(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }
}
