/*
 * Splits binding expressions into tokens with one combined regex. The regex is an alternation
 * built from an ordered list of pattern/type pairs, where the order decides which pattern wins at
 * a position. Scanning is lazy: nextToken only marks the current token as used, and the next call
 * to type, value, offset or string runs ensureNextToken. That method skips whitespace and records
 * the type, value and start offset of the next token. A caller advances with nextToken and then
 * reads the new token through these accessors.
 */
package com.amazon.gloria.binding;

import android.util.SparseArray;

import com.amazon.gloria.property.PropertyException;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
    Regex-based tokenizer for binding expressions.
 */

public class Lexer {
    /**
     * Single-character tokens use their character code as the type, which is below 128, while
     * named tokens start at 128. typeToString relies on this split.
     */
    public static final int TT_INIT = 0;
    public static final int TT_EOF = -1;
    public static final int TT_WHITESPACE = 128;
    public static final int TT_NUMBER = 129;
    public static final int TT_SYMBOL = 130;
    public static final int TT_STRING = 131;
    public static final int TT_ERROR = 132;
    public static final int TT_AND = 133;   // &&
    public static final int TT_OR = 134;    // ||
    public static final int TT_LE = 135;    // <=
    public static final int TT_GE = 136;    // >=
    public static final int TT_EQ = 137;    // ==
    public static final int TT_NE = 138;    // !=
    public static final int TT_QQ = 139;    // ??
    public static final int TT_ATTRIBUTE = 140; // @[a-zA-Z]\w*
    public static final int TT_PERCENTAGE = 141;    // 1%
    public static final int TT_MODULUS = 142;       // mod

    /**
     * The order of put calls sets both the order of the alternatives and the capture group number
     * of each pattern, so reordering changes both matching and types.
     */
    private static LexMap sRegexMap = new LexMap();
    private static SparseArray<String> sTokenToName = new SparseArray<String>();

    static {
        // Patterns will be generated in order
        // Precedence:
        // variables and operators first
        // Pure symbols last
        sRegexMap.put("\\s+", TT_WHITESPACE);
        sRegexMap.put("\\d+(?:\\.\\d+)?", Lexer.TT_NUMBER);
        // This entry comes before the single '.' token, so ".5" is read as the number 0.5 rather
        // than a dot followed by 5.
        sRegexMap.put("\\.\\d+", Lexer.TT_NUMBER);
        // "mod" is listed before the symbol pattern so that word is read as TT_MODULUS and not as
        // a symbol; the word boundary leaves names such as "mode" to the symbol pattern.
        sRegexMap.put("mod\\b", Lexer.TT_MODULUS);
        // Eight-digit colors come before six-digit ones so "#11223344" is not cut after six
        // digits.
        sRegexMap.put("#[0-9a-fA-F]{8}", TT_NUMBER);
        sRegexMap.put("#[0-9a-fA-F]{6}", TT_NUMBER);
        sRegexMap.put("[a-zA-Z_]\\w*", Lexer.TT_SYMBOL);
        sRegexMap.put("@[a-zA-Z]\\w*", Lexer.TT_ATTRIBUTE);
        sRegexMap.put("'(?:[^'\\\\]|\\\\.)*?'", Lexer.TT_STRING);
        sRegexMap.put("\"(?:[^\"\\\\]|\\\\.)*?\"", Lexer.TT_STRING);
        // Two-character operators come before any one-character form, e.g. "??" before "?", so
        // they are read as one token.
        sRegexMap.put("&&", Lexer.TT_AND);
        sRegexMap.put("\\|\\|", Lexer.TT_OR);
        sRegexMap.put("<=", Lexer.TT_LE);
        sRegexMap.put(">=", Lexer.TT_GE);
        sRegexMap.put("==", Lexer.TT_EQ);
        sRegexMap.put("!=", Lexer.TT_NE);
        sRegexMap.put("\\?\\?", Lexer.TT_QQ);
        sRegexMap.put("\\*", (int)'*');
        // An entry added by character code uses that character both as its literal pattern and as
        // its token type.
        sRegexMap.put((char)47);
        sRegexMap.put("%", Lexer.TT_PERCENTAGE);
        sRegexMap.put((char)45);
        sRegexMap.put("\\+", (int)'+');
        sRegexMap.put("\\[", (int)'[');
        sRegexMap.put("\\]", (int)']');
        sRegexMap.put("\\(", (int)'(');
        sRegexMap.put("\\)", (int)')');
        sRegexMap.put("\\.", (int)'.');
        sRegexMap.put("\\?", (int)'?');
        sRegexMap.put((char)58);
        sRegexMap.put((char)33);
        sRegexMap.put((char)60);
        sRegexMap.put((char)62);
        sRegexMap.put("\\}", (int)'}');
        sRegexMap.put((char)44);    // comma
        // This catch-all comes last, so any character that no earlier pattern matches becomes
        // TT_ERROR and checkMatch throws. find therefore never skips text silently.
        sRegexMap.put(".", TT_ERROR);
    }

    private static final Pattern sPattern = sRegexMap.getPattern();

    /**
     * Equals the number of patterns, because each one adds exactly one capturing group.
     */
    private final int mGroupCount;
    private final Matcher mMatcher;
    private final String mString;
    private final int mStringLen;
    /**
     * mOffset is the end of the last scanned token; mTokenOffset is its start.
     */
    private int    mOffset;

    private int     mTokenType;
    private Object  mTokenValue;
    private int     mTokenOffset;

    /**
     * Starts false, so the first accessor call scans the first token.
     */
    private boolean mNextTokenReady;

    /**
     * Creates an expression tokenizer.
     * @param string the original expression, often with a starting and ending brace ("{" and "}")
     */
    public Lexer(String string) {
        mString = string;
        mStringLen = mString.length();
        // The matcher keeps its position between calls, and each find continues from the end of
        // the previous match.
        mMatcher = sPattern.matcher(mString);
        mGroupCount = mMatcher.groupCount();
        mOffset = 0;
    }

    static {
        sTokenToName.put(TT_EOF, "EOF");
        sTokenToName.put(TT_INIT, "INIT");
        sTokenToName.put(TT_WHITESPACE, "whitespace");
        sTokenToName.put(TT_NUMBER, "number");
        sTokenToName.put(TT_SYMBOL, "symbol");
        sTokenToName.put(TT_STRING, "string");
        sTokenToName.put(TT_ATTRIBUTE, "attribute");
        sTokenToName.put(TT_AND, "and");
        sTokenToName.put(TT_OR, "or");
        sTokenToName.put(TT_LE, "less-than-or-equal");
        sTokenToName.put(TT_GE, "greater-than-or-equal");
        sTokenToName.put(TT_EQ, "equal");
        sTokenToName.put(TT_NE, "not-equal");
        sTokenToName.put(TT_QQ, "is-not-null");
        sTokenToName.put(TT_PERCENTAGE, "percentage");
        sTokenToName.put(TT_MODULUS, "modulo");
    }

    public static String typeToString(int tt) {
        // Types 1 to 127 print as their character; the rest are looked up by name. TT_ERROR has no
        // entry and gives null.
        return (tt > 0) && (tt < 128) ? String.valueOf((char)tt) : sTokenToName.get(tt);
    }

    /**
     * Advances the lexer to the next token.
     */
    public void nextToken() throws PropertyException {
        // This only marks the token as used, so calling it twice with no read in between advances
        // just one token.
        mNextTokenReady = false;
    }

    private void ensureNextToken() throws PropertyException {
        if (!mNextTokenReady) {
            mNextTokenReady = true;
            do {
                // Once the offset reaches the end, every later call returns EOF; trailing
                // whitespace also ends in EOF.
                if (mOffset >= mStringLen) {
                    mTokenType = TT_EOF;
                    return;
                } else if (!mMatcher.find()) {
                    throw PropertyException.create("Unable to find valid pattern", mString, mOffset);
                }
            } while (checkMatch() == TT_WHITESPACE);
        }
    }

    private int checkMatch() throws PropertyException {
        for (int i = 0; i < mGroupCount; ++i) {
            // group(i + 1) is used because group 0 is the whole match. The patterns use only
            // non-capturing (?:...) groups, so group i + 1 belongs to the i-th put. A pattern with
            // its own capturing group would shift every later type.
            String match = mMatcher.group(i + 1);
            if (match != null) {
                mTokenType = sRegexMap.get(i);

                mTokenOffset = mOffset;
                // Advancing by the match length assumes find matched at mOffset. The catch-all
                // keeps that true, since some pattern matches every character.
                mOffset += match.length();

                if (mTokenType == TT_ERROR) {
                    throw PropertyException.create("Illegal pattern", mString, mTokenOffset);
                } else if (mTokenType == TT_SYMBOL) {
                    mTokenValue = match;
                } else if (mTokenType == TT_STRING) {
                    // The quotes are stripped and only an escaped quote of the same kind is
                    // unescaped; other backslash sequences stay as written. For example 'it\'s'
                    // becomes it's.
                    String value = match.substring(1, match.length() - 1);
                    if (match.charAt(0) == '\'') {
                        mTokenValue = value.replaceAll("\\\\\'", "\'");
                    } else {
                        mTokenValue = value.replaceAll("\\\\\"", "\"");
                    }
                } else if (mTokenType == TT_NUMBER) {
                    if (match.charAt(0) == '#') {
                        long color = Long.parseLong(match.substring(1), 16);
                        // Six-digit colors are fully opaque
                        if (match.length() == 7) {
                            // Six-digit colors get their alpha bits set. For "#ff0000", 0xff0000
                            // OR this mask has low 32 bits 0xffff0000.
                            color |= 0xffffffffff000000L;
                        }
                        // The cast keeps the low 32 bits as a signed ARGB int, which is stored as
                        // a double like other numbers, so "#ff0000" becomes -65536.0.
                        mTokenValue = (double) (int) color;
                    } else {
                        mTokenValue = Double.parseDouble(match);
                    }
                } else if ((mTokenType == TT_ATTRIBUTE) || (mTokenType == TT_PERCENTAGE)) {
                    // Attributes and percentages keep their raw text, including the leading '@' or
                    // the '%'.
                    mTokenValue = match;
                }

                return mTokenType;
            }
        }
        throw PropertyException.create("Unexpected end of pattern search", mString, mOffset);
    }

    /** Returns the token type. **/
    public int type() {
        ensureNextToken();
        return mTokenType;
    }

    /** Returns the expression string. **/
    public String string() {
        ensureNextToken();
        return mString;
    }

    /** Returns the offset. **/
    public int offset() {
        ensureNextToken();
        return mTokenOffset;
    }

    /** Returns the parsed length of this lexer
     * @return the number of parsed characters
     */
    public int parsedLength() {
        // Does not trigger a scan: it reports the end of the last scanned token, and whitespace is
        // not counted until the next scan.
        return mOffset;
    }

    /** Returns the current value of the symbol or parameter, if one exists. **/
    public Object value() {
        ensureNextToken();
        return mTokenValue;
    }

    /**
     * A collection of expression tokens to expression pattern strings.
     */
    private static class LexMap {
        /**
         * These lists are parallel: the pattern and the type at the same index belong together.
         */
        private ArrayList<String> mStrings = new ArrayList<String>();
        private ArrayList<Integer> mTypes = new ArrayList<Integer>();

        /**
         * Maps an expression token type to a pattern.
         * @param s the expression pattern
         * @param t the expression token
         */
        public void put(String s, int t) {
            mStrings.add(s);
            mTypes.add(t);
        }

        /**
         * Maps a one-character expression token type to a pattern.
         * @param chr the single-character expression token
         */
        public void put(char chr) {
            mStrings.add(String.valueOf(chr));
            mTypes.add((int)chr);
        }

        public Pattern getPattern()
        {
            StringBuffer pattern = new StringBuffer();
            for (String str : mStrings) {
                // Each pattern is wrapped in one capturing group and joined with '|', and
                // substring(1) drops the leading '|', giving "(\s+)|(...)|...".
                pattern.append(String.format("|(%s)", str));
            }
            return Pattern.compile(pattern.substring(1));
        }

        /**
         * Retrieves the type of expression token found.
         * @param index the index of the expression token
         * @return the expression token type
         */
        public int get(int index) {
            // The index is the capture group number minus one, as checkMatch computes it.
            return mTypes.get(index);
        }
    }
}
