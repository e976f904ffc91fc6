/*
 * Result of an update-group request, whose success flag is fixed when it is built.
 */
package com.amazon.multimodal.smarthome.commons.response;

public class UpdateGroupResponse extends BaseSmartHomeResponse {

    /**
     * Response for UpdateGroup
     * @param isSuccess
     */
    public UpdateGroupResponse(Boolean isSuccess){
        // The Boolean argument is unboxed here, so passing null throws NullPointerException.
        this.setIsSuccess(isSuccess);
    }
}
