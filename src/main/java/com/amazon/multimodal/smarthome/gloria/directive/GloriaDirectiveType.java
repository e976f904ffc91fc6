/*
 * Kinds of directive that GloriaDirectiveGeneratorFactory.Create can build.
 */
package com.amazon.multimodal.smarthome.gloria.directive;

public enum GloriaDirectiveType {
    LIST_DIRECTIVE,
    DETAIL_DIRECTIVE,
    NAVIGATE_DIRECTIVE,
}
