/*
 * Parses data-binding expression text into a tree of Node objects by recursive descent over tokens
 * from a Lexer. Where no evaluation is needed it returns plain values instead: Double, Dimension,
 * Boolean, null or a terminal's value. Each grammar level calls the next tighter one and loops
 * over its own operators, so binary operators nest to the left and precedence follows the call
 * chain from ternary down to factor. Each parse uses a fresh private instance whose only state is
 * the Lexer cursor. parseEmbedded splits '@{...}' text into pieces joined by AddNode, and
 * escapeForEmbedding rewrites such text into one plain expression string.
 */
package com.amazon.gloria.binding;

import com.amazon.gloria.property.PropertyException;

/**
 * DataBinding Expression Parser
 *
 * <p>This parser parses a data binding expression according to the following grammar:
 * <pre>
 *    statement  ::= ternary
 *    ternary    ::= logicOr ( '?' logicOr ':' logicOr )?
 *                 | logicOr ( ( '?:' logicOR )* )?
 *    logicOr   ::= logicAnd ( '||' logicAnd )*
 *    logicAnd  ::= equality ( '&&' equality )*
 *    equality   ::= compare ( ( '==' | '!=' ) compare )*
 *    compare    ::= expr ( ( '&lt;=' | '&lt;' | '>=' | '>' ) expr )*
 *    expr       ::= term ( ( '+' | '-' ) term )*
 *    term         ::= signed ( ( '*' | '/' | '%' ) signed )*
 *    signed      ::= '+' factor | '-' factor | '!'* factor
 *    factor      ::= '(' ternary ')' | number unit? | string | attribute tail | id '(' list? ')' | id tail
 *    tail         ::= ( '.' id | '[' expr ']' )*
 *    list           ::= ternary ( ',' ternary )*
 *
 *    number       ::= Double
 *    attribute    ::= '@' id
 *    boolean     ::= 'true' | 'false'
 *    id             ::= JavaIdentifier | '"' '"'
 * </pre>
 *
 * <p>There is also a static method to preprocess an embedded expression with '@{}' string substitution. It turns
 * a string like
 * <pre>
 *  "something@{expression}%"
 * </pre>
 * into the Parser form of
 * <pre>
 *  "'something' + (expression) + '%'
 * </pre>
 */
public class Parser {

    /**
     * Cursor shared by every grammar method: type() and value() describe the current token, and
     * nextToken() moves past it.
     */
    private Lexer mLexer;

    public static Object parse(final String str) throws PropertyException {
        Parser p = new Parser(str);
        return p.parse();
    }

    /**
     * Walks the text left to right, keeping the literal text before each '@{' as a String and
     * parsing the expression after it up to its '}'. The pieces are chained with AddNode, so
     * "a@{x}b" becomes AddNode(AddNode("a", x), "b"). A single piece is returned unwrapped, and an
     * empty string or one with no '@{' yields null. strOffset tracks the position within orig for
     * the nodes' offsets.
     */
    public static Object parseEmbedded(final String orig) throws PropertyException {
        String str = orig;
        Object node = null;
        int strOffset = 0;

        while (str.length() > 0) {
            int i = str.indexOf("@{");

            if (i == -1) {
                node = (node == null ? null : new Node.AddNode(orig, strOffset, node, str));
                break;
            } else if (i > 0) {
                String s = str.substring(0, i);
                node = (node == null ? s : new Node.AddNode(orig, strOffset, node, s));
                str = str.substring(i);
                strOffset += i;
            }

            str = str.substring(2);
            strOffset += 2;

            Parser p = new Parser(str);
            // parseSubstring stops just past the matching '}', and parsedLength() says how much of
            // str it consumed, which moves both str and strOffset past the expression.
            Object subNode = p.parseSubstring();
            node = (node == null ? subNode : new Node.AddNode(orig, strOffset, node, subNode));
            str = str.substring(p.parsedLength());
            strOffset += p.parsedLength();
        }

        return node;
    }

    /**
     * Builds one expression string from embedded text: literal runs become quoted strings, each
     * '@{...}' body is copied inside parentheses, and the parts are joined with '+' inside outer
     * parentheses. Trace of "a@{x}b": buf goes "(", "('a'", "('a'+(x)", "('a'+(x)+'b'" and ends as
     * "('a'+(x)+'b')". An empty input gives "('')".
     */
    public static String escapeForEmbedding(final String orig) {
        StringBuffer buf = new StringBuffer().append('(');
        int end = orig.length();

        if (end == 0) {
            buf.append("''");
        } else {
            int start = 0;

            do {
                start = escapeSubstring(orig, start, end, buf);
            } while (start < end);
        }

        return buf.append(')').toString();
    }

    private Parser(final String str) {
        mLexer = new Lexer(str);
    }

    private Object parse() throws PropertyException {
        Object node = ternary();
        // end of input
        expect(Lexer.TT_EOF);
        return node;
    }

    private Object parseSubstring() throws PropertyException {
        Object node = ternary();
        expect('}');
        return node;
    }

    private int parsedLength() {
        return mLexer.parsedLength();
    }

    /**
     * Only one '?' ':' pair is taken per level, and its branches are parsed by logicOr, so a
     * nested conditional needs parentheses. Without '?', any number of TT_QQ tokens build a
     * left-nested NullCoalesceNode chain.
     */
    private Object ternary() throws PropertyException {
        Object currentValue = logicOr();

        if (accept('?')) {
            // The offset is captured after '?' and before the true branch is parsed.
            int offset = mLexer.offset();
            Object trueValue = logicOr();
            expect(':');
            Object falseValue = logicOr();
            currentValue = new Node.ConditionalNode(mLexer.string(), offset, currentValue, trueValue, falseValue);
        } else {
            while (accept(Lexer.TT_QQ)) {
                // Java evaluates arguments left to right, so string() and offset() are read right
                // after the operator and before logicOr() consumes the right operand. The same
                // holds in logicOr, logicAnd, equality and compare.
                currentValue = new Node.NullCoalesceNode(mLexer.string(), mLexer.offset(), currentValue, logicOr());
            }
        }

        return currentValue;
    }

    private Object logicOr() throws PropertyException {
        Object currentValue = logicAnd();

        while (accept(Lexer.TT_OR)) {
            currentValue = new Node.LogicalOrNode(mLexer.string(), mLexer.offset(), currentValue, logicAnd());
        }

        return currentValue;
    }

    private Object logicAnd() throws PropertyException {
        Object currentValue = equality();

        while (accept(Lexer.TT_AND)) {
            currentValue = new Node.LogicalAndNode(mLexer.string(), mLexer.offset(), currentValue, equality());
        }

        return currentValue;
    }

    private Object equality() throws PropertyException {
        Object currentValue = compare();

        while (true) {
            if (accept(Lexer.TT_NE)) {
                currentValue = new Node.NotEqualNode(mLexer.string(), mLexer.offset(), currentValue, compare());
            } else if (accept(Lexer.TT_EQ)) {
                currentValue = new Node.EqualNode(mLexer.string(), mLexer.offset(), currentValue, compare());
            } else {
                break;
            }
        }

        return currentValue;
    }

    private Object compare() throws PropertyException {
        Object currentValue = expression();

        while (true) {
            if (accept(Lexer.TT_LE)) {
                currentValue =  new Node.LessEqualNode(mLexer.string(), mLexer.offset(), currentValue, expression());
            } else if (accept(Lexer.TT_GE)) {
                currentValue =  new Node.GreaterEqualNode(mLexer.string(), mLexer.offset(), currentValue, expression());
            } else if (accept('<')) {
                currentValue =  new Node.LessThanNode(mLexer.string(), mLexer.offset(), currentValue, expression());
            } else if (accept('>')) {
                currentValue =  new Node.GreaterThanNode(mLexer.string(), mLexer.offset(), currentValue, expression());
            } else {
                break;
            }
        }

        return currentValue;
    }

    /**
     * Here the right operand is parsed before the node is built, so the recorded offset lies after
     * that operand, unlike the levels above. The loop nests to the left: "a-b+c" gives
     * AddNode(SubtractNode(a, b), c).
     */
    private Object expression() throws PropertyException {
        Object currentValue = term();

        while (true) {
            if (accept('+')) {
                Object rightValue = term();
                currentValue = new Node.AddNode(mLexer.string(), mLexer.offset(), currentValue, rightValue);
            } else if (accept('-')) {
                Object rightValue = term();
                currentValue = new Node.SubtractNode(mLexer.string(), mLexer.offset(), currentValue, rightValue);
            } else {
                break;
            }
        }

        return currentValue;
    }

    /**
     * Builds ModulusNode on token TT_MODULUS, beside the single characters '*' and '/'. Nesting and
     * offsets work as in expression().
     */
    private Object term() throws PropertyException {
        Object currentValue = signed();

        while (true) {
            if (accept('*')) {
                Object rightValue = signed();
                currentValue = new Node.MultiplyNode(mLexer.string(), mLexer.offset(), currentValue, rightValue);
            } else if (accept('/')) {
                Object rightValue = signed();
                currentValue = new Node.DivideNode(mLexer.string(), mLexer.offset(), currentValue, rightValue);
            } else if (accept(Lexer.TT_MODULUS)) {
                Object rightValue = signed();
                currentValue = new Node.ModulusNode(mLexer.string(), mLexer.offset(), currentValue, rightValue);
            } else {
                break;
            }
        }

        return currentValue;
    }

    /**
     * A leading '+' or '-' applies to a single factor, not to another signed term. A minus before
     * a numeric literal is folded at parse time, so "-3" yields the Double -3.0 rather than a
     * NegateNode. A run of '!' collapses by parity: one or three give a NotNode, while two or four
     * give a BooleanNode around the factor.
     */
    private Object signed() throws PropertyException {
        Object node;

        if (accept('+')) {
            node = factor();
        } else if (accept('-')) {
            Object operand = factor();

            if (operand instanceof Double) {
                node = Double.valueOf(-((Double) operand).doubleValue());
            } else {
                node = new Node.NegateNode(mLexer.string(), mLexer.offset(), operand);
            }
        } else {
            int notCount = 0;

            while (accept('!')) {
                notCount++;
            }

            if (notCount == 0) {
                node = factor();
            } else if (notCount % 2 == 1) {
                node = new Node.NotNode(mLexer.string(), mLexer.offset(), factor());
            } else {
                node = new Node.BooleanNode(mLexer.string(), mLexer.offset(), factor());
            }
        }

        return node;
    }

    /**
     * Tries the alternatives in a fixed order: a parenthesized ternary, a number token (TT_NUMBER,
     * read as Double), a TT_STRING token, an attribute (TT_ATTRIBUTE) with its tail, and otherwise an
     * identifier through element(). Numbers and TT_STRING values come back as plain objects, not
     * Nodes.
     */
    private Object factor() throws PropertyException {
        Object node;

        if (accept('(')) {
            node = ternary();
            expect(')');
        } else {
            Object obj = acceptTerminal(Lexer.TT_NUMBER);

            if (obj != null) {
                // A number directly followed by an identifier (TT_SYMBOL) or a TT_PERCENTAGE token
                // becomes a Dimension. The suffix must be a key of Dimension.sDimensionConstants,
                // or parsing fails.
                Object suffix = acceptTerminal(Lexer.TT_SYMBOL);
                if (suffix == null) {
                    suffix = acceptTerminal(Lexer.TT_PERCENTAGE);
                }
                if (suffix != null) {
                    if (!Dimension.sDimensionConstants.containsKey(suffix)) {
                        throw PropertyException.create("Number can only be followed by a dimensional unit",
                            mLexer.string(), mLexer.offset());
                    }
                    obj = new Dimension(((Double) obj).floatValue(),
                        Dimension.sDimensionConstants.get(suffix).intValue());
                }

                node = obj;
            } else {
                obj = acceptTerminal(Lexer.TT_STRING);

                if (obj != null) {
                    node = obj;
                } else {
                    obj = acceptTerminal(Lexer.TT_ATTRIBUTE);

                    if (obj != null) {
                        node = tail(new Node.AttributeNode(mLexer.string(), mLexer.offset(), (String) obj));
                    } else {
                        node = element();
                    }
                }
            }
        }

        return node;
    }

    /**
     * Requires an identifier. The words true, false, auto and null become constant values, so they
     * can't serve as symbol names. An identifier followed by '(' becomes a FunctionNode, which
     * takes no '.' or '[' suffix; any other identifier becomes a SymbolNode passed through tail().
     */
    private Object element() throws PropertyException {
        String id = (String) expectTerminal(Lexer.TT_SYMBOL);
        Object result;

        if (id.equals("true")) {
            result = Boolean.valueOf(true);
        } else if (id.equals("false")) {
            result = Boolean.valueOf(false);
        } else if (id.equals("auto")) {
            result = new Dimension(0, Dimension.COMPLEX_UNIT_AUTO);
        } else if (id.equals("null")) {
            result = null;
        } else if (accept('(')) {
            result = new Node.FunctionNode(mLexer.string(), mLexer.offset(), id, list());
        } else {
            result = tail(new Node.SymbolNode(mLexer.string(), mLexer.offset(), id));
        }

        return result;
    }

    /**
     * Called after '(' has been consumed. An immediate ')' gives an empty list; otherwise
     * comma-separated ternaries are added in order until the closing ')'.
     */
    private Node.ListNode list() throws PropertyException {
        Node.ListNode node = new Node.ListNode(mLexer.string(), mLexer.offset());
        if (!accept(')')) {
            do {
                node.add(ternary());
            } while (accept(','));
            expect(')');
        }
        return node;
    }

    /**
     * Applies any mix of '.name' and '[index]' suffixes left to right, each wrapping the node
     * built so far. The index is parsed by expression(), so comparisons or conditionals inside
     * brackets need parentheses.
     */
    private Object tail(final Node base) throws PropertyException {
        Node node = base;

        while (true) {
            if (accept('.')) {
                node = new Node.FieldAccessNode(mLexer.string(), mLexer.offset(), node, (String) expectTerminal(Lexer.TT_SYMBOL));
            } else if (accept('[')) {
                node = new Node.ArrayAccessNode(mLexer.string(), mLexer.offset(), node, expression());
                expect(']');
            } else {
                break;
            }
        }

        return node;
    }

    /**
     * Consumes the token only on a match, so a failed accept leaves the cursor where it was and
     * the caller can try another alternative.
     */
    private boolean accept(final int tt) {
        boolean ok = mLexer.type() == tt;
        if (ok) {
            mLexer.nextToken();
        }
        return ok;
    }

    /**
     * Callers treat a null result as no match, including a matching token whose value is null.
     */
    private Object acceptTerminal(final int tt) {
        Object obj;
        if (mLexer.type() == tt) {
            obj = mLexer.value();
            mLexer.nextToken();
        } else {
            obj = null;
        }
        return obj;
    }

    private void expect(final int tt) throws PropertyException {
        if (!accept(tt)) {
            throw PropertyException.create("Expected to find " + Lexer.typeToString(tt), mLexer.string(), mLexer.offset());
        }
    }

    private Object expectTerminal(final int tt) throws PropertyException {
        Object obj = acceptTerminal(tt);
        if (obj == null) {
            throw PropertyException.create("Expected to find " + Lexer.typeToString(tt), mLexer.string(), mLexer.offset());
        }
        return obj;
    }

    /**
     * Appends the literal run from start up to the next '@{' (or to len) as a single-quoted
     * string, then the expression after it in parentheses. Each part gets a '+' prefix once buf
     * holds more than its opening '('. Returns the index just after the expression's '}', or len
     * when no '@{' or no closing '}' remains.
     */
    private static int escapeSubstring(final String orig, final int start, final int len, final StringBuffer buf) {
        int end = orig.indexOf("@{", start);
        if (end < 0) {
            end = len;
        }

        if (end > start) {
            if (buf.length() > 1) {
                buf.append('+');
            }
            buf.append('\'');
            int last = 0;
            for (int i = start; i < end; i++) {
                char c = orig.charAt(i);
                // A single quote gets a backslash unless an odd number of backslashes precede it,
                // with last tracking that parity. So "it's" becomes 'it\'s', while a quote already
                // escaped is left as is.
                if (c == '\'' && last == 0) {
                    buf.append('\\');
                }
                buf.append(c);
                if (c == '\\') {
                    last = (last + 1) % 2;
                } else {
                    last = 0;
                }
            }
            buf.append('\'');
        }

        int start2 = end + 2;
        if (start2 < len) {
            if (buf.length() > 1) {
                buf.append('+');
            }
            buf.append('(');

            // The body is copied unchanged up to the first '}' outside quotes. Quoted stretches
            // are copied whole, so a '}' inside a string literal doesn't end the expression.
            for (int i = start2; i < len; i++) {
                char c = orig.charAt(i);
                if (c == '}') {
                    buf.append(')');
                    return i + 1;
                }

                buf.append(c);

                if (c == '\'' || c == '"') {
                    i = escapeToQuote(orig, i + 1, len, c, buf);
                }
            }

            buf.append(')');
        }

        return len;
    }

    /**
     * Copies characters up to and including the first term character not preceded by an odd number
     * of backslashes, and returns its index so the caller's loop resumes after it. If the quote
     * never closes, term is appended and len is returned.
     */
    private static int escapeToQuote(final String orig, final int start, final int len, final char term, final StringBuffer buf) {
        int last = 0;
        for (int i = start; i < len; i++) {
            char c = orig.charAt(i);
            buf.append(c);
            if (c == term && last == 0) {
                return i;
            }
            if (c == '\\') {
                last = (last + 1) % 2;
            } else {
                last = 0;
            }
        }
        buf.append(term);
        return len;
    }
}
