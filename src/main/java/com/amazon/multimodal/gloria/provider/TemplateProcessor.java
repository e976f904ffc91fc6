package com.amazon.multimodal.gloria.provider;

/**
 * This interface provides the abstraction to be implemented for
 * creating gloria template processor using the provider package.
 */
public interface TemplateProcessor {

    /**
     * Set the property of a document node with the given id.
     *
     * @param id               The id of the field in the Gloria template.
     * @param property         The property of the field that the value will be
     *                         set to.
     * @param value            The value that will be written to the Gloria
     *                         template property.
     * @return The status of the property set operation, true means success and
     * false indicates the property will not be set to the Gloria template.
     */
    boolean set(FieldName id, String property, String value);

    /**
     * Set the default value of the Gloria template's property.
     *
     * @param id               The id of the field in the Gloria template.
     * @param property         The property of the field that the value will be
     *                         set as default value.
     * @param value            The value that will be written to the Gloria
     *                         template property.
     * @return The TemplateProcessor object for call chaining.
     */
    TemplateProcessor setDefault(FieldName id, String property, String value);

    /**
     * Apply the processor to the specified template.
     *
     * @param template         A Gloria template that will be processed by the
     *                         processor.
     */
    void process(GloriaTemplate template);
}
