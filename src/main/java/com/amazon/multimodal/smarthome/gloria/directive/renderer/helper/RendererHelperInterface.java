/*
 * Declares one operation that derives a template string from a list token.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.helper;

public interface  RendererHelperInterface {
   String extractTemplateFromListToken(String listToken);
}
