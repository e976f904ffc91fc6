/*
 * Lists the weblab treatments T1, T2, T3 and C; each one stores its own name as its reference
 * component.
 */
package com.amazon.multimodal.smarthome.weblab;

/**
 * Treatments enum for the Weblabs used by the application.
 */
public enum WeblabTreatment {
    T1("T1"),
    T2("T2"),
    T3("T3"),
    C("C");

    private String mRefComponent;

    WeblabTreatment(String refComponent) {
        this.mRefComponent = refComponent;
    }

    public String getRefComponent() {
        return mRefComponent;
    }

}
