/*
 * Runtime exception whose message points a caret at the failing character of a source string.
 */
package com.amazon.gloria.property;

public class PropertyException extends RuntimeException {
    public static PropertyException create(String message, String source, int offset) {
        StringBuffer sb = new StringBuffer();
        sb.append(message).append(" at offset=").append(offset).append(System.lineSeparator());
        sb.append("-> ").append(source).append(System.lineSeparator());
        sb.append("-> ");

        // Both the source line and the caret line begin with "-> ", so offset spaces put the caret
        // under the source character at that index; offset 3 marks the fourth character.
        for (int i = 0; i < offset; i++) {
            sb.append(' ');
        }

        sb.append('^');
        return new PropertyException(sb.toString());
    }

    public PropertyException(String detailMessage) {
        super(detailMessage);
    }
}
