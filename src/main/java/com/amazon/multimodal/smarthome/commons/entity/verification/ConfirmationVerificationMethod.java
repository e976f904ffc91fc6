/*
 * Verification method whose type always reports CONFIRMATION.
 */
package com.amazon.multimodal.smarthome.commons.entity.verification;

public class ConfirmationVerificationMethod extends VerificationMethod {

	@Override
	public MethodType getMethodType() {
		return MethodType.CONFIRMATION;
	}
}
