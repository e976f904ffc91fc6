/*
 * Result of a create-group request, whose success flag is fixed when it is built.
 */
package com.amazon.multimodal.smarthome.commons.response;

public class CreateGroupResponse extends BaseSmartHomeResponse {
    /**
     * Response for CreateGroup
     * @param isSuccess
     */
    public CreateGroupResponse(boolean isSuccess){
        this.setIsSuccess(isSuccess);
    }
}
