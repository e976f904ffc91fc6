/*
 * Plugs AlexaNamingConvention into Jackson so that field-based properties are written and read
 * under their converted parameter names, for example field mName under "name".
 */
package com.amazon.multimodal.gloria.serialization;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;

/**
 * Property naming strategy based on Alexa naming convention.
 */
public class AlexaPropertyNamingStrategy extends PropertyNamingStrategy {

    private final AlexaNamingConvention mNamingConvention;

    /**
     * Constructor.
     */
    public AlexaPropertyNamingStrategy() {
        mNamingConvention = new AlexaNamingConvention();
    }

    /**
     * Convert a field to a parameter name.
     * @param config ignore
     * @param field ignore
     * @param defaultName the field name to be converted
     * @return the converted name of the parameter.
     */
    @Override
    public String nameForField(final MapperConfig<?> config,
                                      final AnnotatedField field,
                                      final String defaultName) {
        // Only field names are converted here; getter and setter names go through the base
        // strategy, which leaves Jackson's default names in place.
        return mNamingConvention.toParameterFormat(defaultName);
    }

}
