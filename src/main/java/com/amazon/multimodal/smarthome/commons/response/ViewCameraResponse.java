/*
 * Result of a view-camera request, with no state beyond the inherited success flag and error.
 */
package com.amazon.multimodal.smarthome.commons.response;

public class ViewCameraResponse extends BaseSmartHomeResponse{
    /**
     * Response for ViewCamera
     */
    public ViewCameraResponse(){

    }
}
