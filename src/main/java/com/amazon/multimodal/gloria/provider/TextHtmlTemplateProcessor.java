/*
 * Joins the bindings of two template fields into one HTML binding that is written to a third
 * field. set() records text or html values for the first or second field in a PropertyBindingMap.
 * process() combines them through the formatter, where each %s takes one side's expression, and
 * writes every binding of the target field onto all template nodes with that id. A flag keeps
 * process() from running again until a later set() changes the bindings.
 */
package com.amazon.multimodal.gloria.provider;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;

/**
 * An HTML-applicable template formatter to join two strings.
 * This class is used to provide the functionality of joining
 * two strings together and set the result to a text or html
 * field in the Gloria template. For example, it can be
 * used to combine the index and primary text of a list item.
 *
 * A <code>formatter</code> where "%s" indicates a field will be replaced.
 */
public class TextHtmlTemplateProcessor implements TemplateProcessor {
    private PropertyBindingMap bindingMap;
    private Params params;
    /**
     * Cleared by every successful set() and raised by process(), so repeated process() calls with
     * no new values do nothing.
     */
    private boolean mProcessed = false;

    // A "%s" indicates a field will be replaced.
    private String formatter;

    public TextHtmlTemplateProcessor(FieldName first, FieldName second, FieldName target, String formatter) {
        bindingMap = new PropertyBindingMap();
        this.formatter = formatter;
        this.params = new Params(first, second, target);
    }

    @Override
    public boolean set(FieldName field, String property, String value) {
        boolean ret = false;
        // Only the first and second fields can be set; the target field, or any property other
        // than text or html, is rejected with false.
        if (params.isValid() && params.contains(field)) {
            if ("text".equals(property) || "html".equals(property)) {
                Map<String, String> binding = bindingMap.getBindingMap(field);
                // After this, the field holds only the property just assigned of text and html, so
                // the latest assignment decides what getHtmlBinding reads.
                if (binding != null) {
                    // If text binding exists and we are trying to set text field, then delete html binding.
                    if("text".equals(property)){
                        binding.remove("html");
                    }
                    // Opposite of above.
                    else if ("html".equals(property)){
                        binding.remove("text");
                    }
                }
                mProcessed = false;
                bindingMap.add(field, property, value);
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public TemplateProcessor setDefault(FieldName id, String property, String value) {
        set(id, property, value);
        return this;
    }

    @Override
    public void process(GloriaTemplate template) {
        if (!params.isValid() || mProcessed) {
            return;
        }
        mProcessed = true;
        combine(params);
        applyParams(params, template);
    }

    private void combine(Params params) {
        String aBinding = getHtmlBinding(params.first);
        // If one side has no binding, the other is used alone; if neither has one, nothing is
        // added to the target.
        String bBinding = getHtmlBinding(params.second);
        String combinedBinding = combineBinding(aBinding, bBinding);
        if (combinedBinding != null) {
            bindingMap.add(params.target, "html", combinedBinding);
        }
    }

    private String getHtmlBinding(FieldName name) {
        // Text is escaped for HTML, so a text value a<b becomes a&lt;b, while html values pass
        // through unchanged.
        String aBinding = getBinding(name, "text");
        return aBinding == null ?
                getBinding(name, "html") :
                toMarkUpString(aBinding);
    }

    private void applyParams(Params params, GloriaTemplate template) {
        Map<String, String> alexaMap = bindingMap.getBindingMap(params.target);
        if (alexaMap != null) {
            for (Map.Entry<String, String> entry : alexaMap.entrySet()) {
                String property = entry.getKey();
                String value = entry.getValue();
                apply(template, params.target, property, value);
            }
        }
    }

    private void apply(GloriaTemplate template, FieldName target, String property, String value) {
        List<ObjectNode> nodes = template.findNodesByID(target);
        for (ObjectNode n : nodes) {
            n.put(property, value);
        }
    }

    private String getBinding(FieldName fieldName, String property) {
        return bindingMap.getBinding(fieldName, property);
    }

    /**
     * Turns any static side into a dynamic one and recurses until both sides are dynamic; then the
     * inner expressions are substituted into the formatter and wrapped again. With the default
     * formatter, @{ordinal +'. ' } and a static Hi become @{'Hi'} and then @{'<b>' + ordinal +'. '
     * + '</b>' + 'Hi'}.
     */
    public String combineBinding(String binding1, String binding2) {
        if (this.formatter == null) {
            return null;
        }

        if (binding1 == null) {
            return binding2;
        }

        if (binding2 == null) {
            return binding1;
        }

        boolean b1Exp = isDynamicBinding(binding1);
        boolean b2Exp = isDynamicBinding(binding2);
        String v1 = getRaw(binding1);
        String v2 = getRaw(binding2);
        if (!b1Exp && !b2Exp) {
            return combineBinding(transformStaticBindingToDynamicBinding(v1), transformStaticBindingToDynamicBinding(v2));
        } else if (!b1Exp && b2Exp) {
            return combineBinding(transformStaticBindingToDynamicBinding(v1), binding2);
        } else if (b1Exp && !b2Exp) {
            return combineBinding(binding1, transformStaticBindingToDynamicBinding(v2));
        } else if (b1Exp && b2Exp) {
            return wrapDynamicBinding(
                    String.format(formatter, v1, v2));
        }
        return null;
    }

    private static String transformStaticBindingToDynamicBinding(String v) {
        // Each single quote becomes two backslashes followed by a quote, then the value is quoted
        // and wrapped, so a static value becomes a string literal inside an expression.
        return wrapDynamicBinding(wrapQuotes(v.replace("'","\\\\'")));
    }

    private static boolean isDynamicBinding(String v) {
        return v.trim().startsWith("@{");
    }

    /**
     * Drops the first two characters and the last one of the trimmed dynamic binding, which is
     * expected to end with the closing brace; static values come back unchanged.
     */
    private static String getRaw(String v) {
        if (isDynamicBinding(v)) {
            String trimmed = v.trim();
            return trimmed.substring(2, trimmed.length()-1);
        }
        return v;
    }

    private static String toMarkUpString(String v) {
        if (v == null) return null;
        return v
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    private static String wrapDynamicBinding(String v) {
        return "@{" + v + "}";
    }

    private static String wrapQuotes(String v) {
        return "'" + v + "'";
    }

    public PropertyBindingMap getBindingMap() {
        return bindingMap;
    }

    TextHtmlTemplateProcessor setBindingMap(PropertyBindingMap bindingMap) {
        this.bindingMap = bindingMap;
        return this;
    }

    private static class Params {
        FieldName first;
        FieldName second;
        FieldName target;

        public Params(FieldName first, FieldName second, FieldName target) {
            this.first = first;
            this.second = second;
            this.target = target;
        }

        public boolean isValid() {
            return first != null && second != null && target != null;
        }

        public boolean contains(FieldName id) {
            return isValid() && (first.equals(id) || second.equals(id));
        }
    }
}
