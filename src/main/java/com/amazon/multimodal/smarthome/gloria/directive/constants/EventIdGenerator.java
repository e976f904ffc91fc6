/*
 * Builds an event ID by placing one random UUID twice into a fixed CSM_ template.
 */
package com.amazon.multimodal.smarthome.gloria.directive.constants;

import java.util.UUID;

/**
 * This class generates an EventId.
 */
public class EventIdGenerator {
	/**
	 * @return returns EventId string of the form
	 *         "CSM_{UUID}.0..CSM_{UUID}", with the same random UUID in both places.
	 */
	public static String generate() {
		// Drawn once and reused so both halves match; two randomUUID calls would give different
		// values.
		final String randomUuid = UUID.randomUUID().toString();
		return String.format("CSM_%s.0..CSM_%s", randomUuid, randomUuid);
	}
}
