/*
 * Evaluates parsed binding expressions against a JSON symbol table and an IAttributes source. Each
 * node's eval first resolves its operands through evaluateObject, which recurses into child Nodes
 * and passes plain values through unchanged. It then combines them with the shared static helpers
 * isTrue, isEqual, compareTo and objectToString. Numbers are computed as doubles, and Dimensions
 * only combine when their units match; type mismatches raise PropertyException carrying the node's
 * string and index. dump and dumpInternal walk the same tree to the verbose log, indenting two
 * more spaces per level.
 */
package com.amazon.gloria.binding;

import android.util.Log;

import com.amazon.gloria.property.PropertyException;
import com.amazon.gloria.util.GLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * These classes are the parse tree node objects for PropertyBinding expressions.
 */
public abstract class Node {

    /**
     * Log tag used only by dump when printing the tree.
     */
    private static final String TAG = GLog.applyPrefix(Node.class.getSimpleName());

    /**
     * Source text handed to PropertyException.create together with index, so evaluation errors can
     * point back into the expression that produced this node.
     */
    public final String string;
    public final int index;

    public Node(String string, int index) {
        this.string = string;
        this.index = index;
    }

    /**
     * Convert an object to a builtin type, evaluating Nodes
     */
    public static Object evaluateObject(JSONObject symbolTable, IAttributes attributes, Object object) throws JSONException {
        // Operands can be child Nodes or literal values the parser stored directly; only Nodes are
        // evaluated (recursively, depth first), while literals and null are returned as they are.
        if (object != null && object instanceof Node) {
            return ((Node) object).eval(symbolTable, attributes);
        } else {
            return object;
        }
    }

    /**
     * Is the value true or false? This controls how expressions evaluate and operators like &&, ||, !
     */
    public static boolean isTrue(Object v) {
        // Truthiness rules: null is false, a Boolean is its own value, a String is true when
        // non-empty, a Number when its double is non-zero, a Dimension when its value is non-zero.
        // So "" and 0.0 are false, but "0" is true, and NaN is true because NaN != 0 holds.
        final boolean RESULT;

        if (v == null) {
            RESULT = false;
        } else if (v instanceof Boolean) {
            RESULT = (boolean) v;
        } else if (v instanceof String) {
            RESULT = ((String) v).length() > 0;
        } else if (v instanceof Number) {
            RESULT = ((Number) v).doubleValue() != 0;
        } else if (v instanceof Dimension) {
            RESULT = ((Dimension) v).value != 0;
        } else {
            // any other object counts as true
            RESULT = true;
        }

        return RESULT;
    }

    public static boolean isEqual(Object a, Object b) {
        final boolean RESULT;

        // Two nulls are equal and a null against any value is unequal, which keeps the equals call
        // below from ever seeing a null receiver.
        if (a == null || b == null) {
            // Then '==' instead
            RESULT = a == b;
        } else if (a instanceof Number && b instanceof Number) {
            // Numbers compare as doubles, so Integer 2 equals Double 2.0.
            double aAsNumber = ((Number) a).doubleValue();
            double bAsNumber = ((Number) b).doubleValue();
            RESULT = (aAsNumber == bAsNumber);
        } else if (a instanceof Dimension && b instanceof Dimension) {
            // A Dimension needs both the same value and the same unit, with units compared by
            // reference, so equal values with different units are unequal.
            RESULT = ((Dimension) a).value == ((Dimension) b).value &&
                     ((Dimension) a).unit == ((Dimension) b).unit;
        } else {
            // Every other pair falls back to equals, so mixed types such as the String "2" and the
            // Integer 2 are unequal.
            RESULT = a.equals(b);
        }

        return RESULT;
    }

    public static int compareTo(Object a, Object b) {
        final int RESULT;

        // Any pair that cannot be ordered returns 1. Because of this, LessThanNode and
        // LessEqualNode yield false, while GreaterThanNode and GreaterEqualNode yield true, for
        // such pairs (for example null against 5).
        if (a == null || b == null) {
            // Unorderable => come after
            RESULT = 1;
        } else if (a instanceof String && b instanceof String) {
            // Strings order lexicographically by UTF-16 code units, so "B" comes before "a".
            RESULT = ((String) a).compareTo((String) b);
        } else if (a instanceof Number && b instanceof Number) {
            double aAsNumber = ((Number) a).doubleValue();
            double bAsNumber = ((Number) b).doubleValue();
            // Double.compare puts NaN above every other value and -0.0 below 0.0, unlike the plain
            // < operator.
            RESULT = Double.compare(aAsNumber, bAsNumber);
        } else if (a instanceof Dimension && b instanceof Dimension) {
            if (((Dimension) a).unit == ((Dimension) b).unit) {
                // Dimensions are only ordered by value when their units are identical.
                RESULT = Float.compare(((Dimension) a).value, ((Dimension) b).value);
            } else {
                // Unorderable -> fall through
                RESULT = 1;
            }
        } else {
            // different types: unorderable
            RESULT = 1;
        }

        return RESULT;
    }

    /**
     * Starts a dump at indentation zero.
     */
    public static void dump(Object o) { dump(o, 0); }

    /**
     * Prints one line of level spaces plus the object's text. For a Node it then asks the node to
     * print its operands at level + 2, so the log shows the tree shape through indentation; leaf
     * values are printed without recursion.
     */
    protected static void dump(Object o, int level) {
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<level; ++i) {
            buf.append(' ');
        }
        buf.append((o == null) ? "null" : o.toString());
        Log.v(TAG, buf.toString());
        if (o instanceof Node) ((Node) o).dumpInternal(level + 2);
    }

    /**
     * For use when appending objects
     */
    public static String objectToString(Object v) {
        // Null becomes the empty string, so concatenating null with "x" gives "x".
        final String RESULT;

        if (v == null) {
            RESULT = "";
        } else if (v instanceof Number) {
            // A whole-valued number prints without a decimal point: 3.0 becomes "3" while 2.5
            // stays "2.5". Values beyond the long range saturate in the cast and fail the equality
            // test, so 1e20 prints as "1.0E20".
            double vd = ((Number) v).doubleValue();
            long vl = (long) vd;
            RESULT = (vd == vl) ? Long.toString(vl) : String.valueOf(vd);
        } else {
            RESULT = v.toString();
        }

        return RESULT;
    }

    /**
     * Gives a readable type for error messages; for non-null values getClass().toString() produces
     * text such as "class java.lang.String".
     */
    private static String objectType(Object v) {
        return (v == null) ? "Null" : v.getClass().toString();
    }

    /**
     * Each subclass computes its value from the given symbol table and attributes, raising
     * PropertyException or JSONException on errors.
     */
    public abstract Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException;
    /**
     * Prints this node's operands through dump at the given indentation.
     */
    public abstract void dumpInternal(int level);

    /**
     * Unary minus; the operand is held in the inherited left field.
     */
    public static class NegateNode extends UnaryNode<Object> {
        public NegateNode(String string, int index, Object operand) {
            super(string, index, operand);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {
            Object operand = evaluateObject(symbolTable, attributes, left);

            final Object RESULT;
            // An Integer stays an Integer (5 becomes -5), while any other Number becomes a double
            // (Long 5 becomes -5.0). Negating Integer.MIN_VALUE wraps back to itself under int
            // arithmetic.
            if (operand instanceof Integer) {
                RESULT = -(Integer) operand;
            } else if (operand instanceof Number) {
                RESULT = -((Number) operand).doubleValue();
            } else {
                // Dimensions, strings, booleans and null cannot be negated.
                throw PropertyException.create(String.format("Illegal unary minus operand %s",
                                                    objectType(operand)),
                                            string, index);
            }

            return RESULT;
        }
    }

    /**
     * Addition doubles as string concatenation, and the order of the checks decides which one
     * applies.
     */
    public static class AddNode extends BinaryNode<Object,Object> {

        public AddNode(String string, int index, Object left, Object right) {
            super(string, index, left, right);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {

            Object leftNode = evaluateObject(symbolTable, attributes, left);
            Object rightNode = evaluateObject(symbolTable, attributes, right);

            final Object RESULT;
            if (leftNode instanceof Number && rightNode instanceof Number) {
                double leftAsNumber = ((Number) leftNode).doubleValue();
                double rightAsNumber = ((Number) rightNode).doubleValue();

                // Number plus Number always yields a Double, so 1 + 2 gives 3.0, which
                // objectToString later prints as "3".
                RESULT = leftAsNumber + rightAsNumber;
            } else if (leftNode instanceof Dimension && rightNode instanceof Dimension) {
                Dimension leftAsDimension = (Dimension) leftNode;
                Dimension rightAsDimension = (Dimension) rightNode;
                // Dimensions add only when their units are identical; the result keeps the shared
                // unit.
                if (leftAsDimension.unit == rightAsDimension.unit) {
                    RESULT = new Dimension(leftAsDimension.value + rightAsDimension.value,
                                           leftAsDimension.unit);
                 } else {
                    throw PropertyException.create("Can't add dimensions with different units",
                                                string, index);
                }
            } else if (leftNode instanceof Dimension || rightNode instanceof Dimension) {
                throw PropertyException.create("Can't add a dimension to another type",
                                            string, index);
            } else {
                // Every remaining pair is joined as text through objectToString: "w" + 3 gives
                // "w3", 1 + "a" gives "1a", true + 1 gives "true1", and null + null gives "".
                RESULT =  objectToString(leftNode) + objectToString(rightNode);
            }
            return RESULT;
        }
    }

    /**
     * Subtraction follows the numeric and Dimension rules of AddNode but has no string fallback;
     * any other pair raises.
     */
    public static class SubtractNode extends BinaryNode<Object,Object> {
        public SubtractNode(String string, int index, Object left, Object right) {
            super(string, index, left, right);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {

            Object leftNode = evaluateObject(symbolTable, attributes, left);
            Object rightNode = evaluateObject(symbolTable, attributes, right);

            final Object RESULT;
            // Number minus Number always yields a Double, so 5 - 2 gives 3.0.
            if (leftNode instanceof Number && rightNode instanceof Number) {
                double leftAsNumber = ((Number) leftNode).doubleValue();
                double rightAsNumber = ((Number) rightNode).doubleValue();

                RESULT = leftAsNumber - rightAsNumber;
            } else if (leftNode instanceof Dimension && rightNode instanceof Dimension) {
                Dimension leftAsDimension = (Dimension) leftNode;
                Dimension rightAsDimension = (Dimension) rightNode;
                // Dimensions subtract only when their units are identical; the result keeps that
                // unit.
                if (leftAsDimension.unit == rightAsDimension.unit) {
                    RESULT = new Dimension(leftAsDimension.value - rightAsDimension.value,
                                           leftAsDimension.unit);
                 } else {
                    throw PropertyException.create("Can't subtract dimensions with different units",
                                                string, index);
                }
            } else {
                throw PropertyException.create(String.format("Illegal subtract operands %s, %s",
                                                    objectType(leftNode),
                                                    objectType(rightNode)),
                                            string, index);
            }

            return RESULT;
        }
    }

    /**
     * Multiplication of two numbers, or scaling of a Dimension by a number on either side.
     */
    public static class MultiplyNode extends BinaryNode<Object,Object> {
        public MultiplyNode(String string, int index, Object left, Object right) {
            super(string, index, left, right);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {

            Object leftNode = evaluateObject(symbolTable, attributes, left);
            Object rightNode = evaluateObject(symbolTable, attributes, right);

            final Object RESULT;
            if (leftNode instanceof Number && rightNode instanceof Number) {
                double leftAsNumber = ((Number) leftNode).doubleValue();
                double rightAsNumber = ((Number) rightNode).doubleValue();

                RESULT = leftAsNumber * rightAsNumber;
            } else if (leftNode instanceof Dimension && rightNode instanceof Number) {
                // The number is narrowed to float before scaling, so the Dimension keeps float
                // precision and its unit. For example, a value of 2 times 1.5 gives 3 in the same
                // unit.
                RESULT = new Dimension(((Dimension) leftNode).value * ((Number) rightNode).floatValue(),
                                       ((Dimension) leftNode).unit);
            } else if (rightNode instanceof Dimension && leftNode instanceof Number) {
                RESULT = new Dimension(((Dimension) rightNode).value * ((Number) leftNode).floatValue(),
                                       ((Dimension) rightNode).unit);
            } else {
                throw PropertyException.create(String.format("Illegal multiply operands %s, %s",
                                                    objectType(leftNode),
                                                    objectType(rightNode)),
                                            string, index);
            }

            return RESULT;
        }
    }

    public static class DivideNode extends BinaryNode<Object,Object> {
        public DivideNode(String string, int index, Object left, Object right) {
            super(string, index, left, right);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {

            Object leftNode = evaluateObject(symbolTable, attributes, left);
            Object rightNode = evaluateObject(symbolTable, attributes, right);

            final Object RESULT;
            // Division is done in double arithmetic, so 1 / 0 gives Infinity and 0 / 0 gives NaN
            // rather than throwing, and 7 / 2 gives 3.5.
            if (leftNode instanceof Number && rightNode instanceof Number) {
                double leftAsNumber = ((Number) leftNode).doubleValue();
                double rightAsNumber = ((Number) rightNode).doubleValue();

                RESULT = leftAsNumber / rightAsNumber;
            } else if (leftNode instanceof Dimension && rightNode instanceof Number) {
                // Only a Dimension divided by a number is allowed; a float division by zero here
                // gives an infinite value. A number divided by a Dimension falls through to the
                // error below.
                RESULT = new Dimension(((Dimension) leftNode).value / ((Number) rightNode).floatValue(),
                                       ((Dimension) leftNode).unit);
            } else {
                throw PropertyException.create(String.format("Illegal divide operands %s, %s",
                                                    objectType(leftNode),
                                                    objectType(rightNode)),
                                            string, index);
            }

            return RESULT;
        }
    }

    public static class ModulusNode extends BinaryNode<Object,Object> {
        public ModulusNode(String string, int index, Object left, Object right) {
            super(string, index, left, right);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {

            Object leftNode = evaluateObject(symbolTable, attributes, left);
            Object rightNode = evaluateObject(symbolTable, attributes, right);

            final Object RESULT;
            // Java's double remainder keeps the sign of the dividend: -7 % 3 gives -1.0 and 7.5 %
            // 2 gives 1.5. A zero divisor yields NaN.
            if (leftNode instanceof Number && rightNode instanceof Number) {
                double leftAsNumber = ((Number) leftNode).doubleValue();
                double rightAsNumber = ((Number) rightNode).doubleValue();

                RESULT = leftAsNumber % rightAsNumber;
            } else {
                throw PropertyException.create(String.format("Illegal modulus operands %s, %s",
                                                    objectType(leftNode),
                                                    objectType(rightNode)),
                                            string, index);
            }

            return RESULT;
        }
    }

    /**
     * The ternary operator: left holds the condition, middle the value when it is true, and right
     * the value when it is false.
     */
    public static class ConditionalNode extends TernaryNode<Object,Object,Object> {
        public ConditionalNode(String string, int index, Object condition, Object left, Object right) {
            super(string, index, condition, left, right);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {
            Object conditionValue = evaluateObject(symbolTable, attributes, left);

            final Object RESULT;
            // Only the chosen branch is evaluated, so errors in the other branch never surface.
            if (isTrue(conditionValue)) {
                RESULT = evaluateObject(symbolTable, attributes, middle);
            } else {
                RESULT = evaluateObject(symbolTable, attributes, right);
            }
            return RESULT;
        }
    }

    /**
     * Returns the left value unless it is exactly null. False, 0 and "" are kept, and right is
     * evaluated only when needed.
     */
    public static class NullCoalesceNode extends BinaryNode<Object,Object> {
        public NullCoalesceNode(String string, int index, Object left, Object right) {
            super(string, index, left, right);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {
            Object leftOperand = evaluateObject(symbolTable, attributes, left);

            final Object RESULT;
            if (leftOperand == null) {
                RESULT = evaluateObject(symbolTable, attributes, right);
            } else {
                RESULT = leftOperand;
            }

            return RESULT;
        }
    }

    /**
     * Short-circuit OR: right is not evaluated when left is truthy. The result is always a
     * Boolean, never an operand value, so "a" || x gives true.
     */
    public static class LogicalOrNode extends BinaryNode<Object,Object> {
        public LogicalOrNode(String string, int index, Object left, Object right) {
            super(string, index, left, right);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {
            Object leftNode = evaluateObject(symbolTable, attributes, left);
            final Object RESULT;
            if (isTrue(leftNode)) {
                RESULT = true;
            } else {
                Object rightNode = evaluateObject(symbolTable, attributes, right);
                RESULT = isTrue(rightNode);
            }

            return RESULT;
        }
    }

    /**
     * Short-circuit AND: right is not evaluated when left is falsy. The result is always a
     * Boolean.
     */
    public static class LogicalAndNode extends BinaryNode<Object,Object> {
        public LogicalAndNode(String string, int index, Object left, Object right) {
            super(string, index, left, right);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {
            Object leftNode = evaluateObject(symbolTable, attributes, left);
            final Object RESULT;
            if (!isTrue(leftNode)) {
                RESULT = false;
            } else {
                Object rightNode = evaluateObject(symbolTable, attributes, right);
                RESULT = isTrue(rightNode);
            }

            return RESULT;
        }
    }

    /**
     * Equality using isEqual, so numbers compare across Integer and Double.
     */
    public static class EqualNode extends BinaryNode<Object,Object> {
        public EqualNode(String string, int index, Object left, Object right) {
            super(string, index, left, right);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {

            Object leftNode = evaluateObject(symbolTable, attributes, left);
            Object rightNode = evaluateObject(symbolTable, attributes, right);
            return isEqual(leftNode, rightNode);
        }
    }

    /**
     * The exact negation of EqualNode's result.
     */
    public static class NotEqualNode extends BinaryNode<Object,Object> {
        public NotEqualNode(String string, int index, Object left, Object right) {
            super(string, index, left, right);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {

            Object leftNode = evaluateObject(symbolTable, attributes, left);
            Object rightNode = evaluateObject(symbolTable, attributes, right);
            return !isEqual(leftNode, rightNode);
        }
    }

    /**
     * The comparison nodes evaluate both sides before calling compareTo. They share its rule that
     * unorderable pairs compare as 1.
     */
    public static class LessThanNode extends BinaryNode<Object,Object> {
        public LessThanNode(String string, int index, Object left, Object right) {
            super(string, index, left, right);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {

            Object leftNode = evaluateObject(symbolTable, attributes, left);
            Object rightNode = evaluateObject(symbolTable, attributes, right);
            return (compareTo(leftNode, rightNode) < 0);
        }
    }

    public static class GreaterThanNode extends BinaryNode<Object,Object> {
        public GreaterThanNode(String string, int index, Object left, Object right) {
            super(string, index, left, right);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {

            Object leftNode = evaluateObject(symbolTable, attributes, left);
            Object rightNode = evaluateObject(symbolTable, attributes, right);
            return (compareTo(leftNode, rightNode) > 0);
        }
    }

    public static class LessEqualNode extends BinaryNode<Object,Object> {
        public LessEqualNode(String string, int index, Object left, Object right) {
            super(string, index, left, right);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {

            Object leftNode = evaluateObject(symbolTable, attributes, left);
            Object rightNode = evaluateObject(symbolTable, attributes, right);
            return (compareTo(leftNode, rightNode) <= 0);
        }
    }

    public static class GreaterEqualNode extends BinaryNode<Object,Object> {
        public GreaterEqualNode(String string, int index, Object left, Object right) {
            super(string, index, left, right);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {

            Object leftNode = evaluateObject(symbolTable, attributes, left);
            Object rightNode = evaluateObject(symbolTable, attributes, right);
            return (compareTo(leftNode, rightNode) >= 0);
        }
    }

    /**
     * Logical NOT of isTrue, so !"" gives true and !0 gives true.
     */
    public static class NotNode extends UnaryNode<Object> {
        public NotNode(String string, int index, Object operand) {
            super(string, index, operand);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {
            Object subNode = evaluateObject(symbolTable, attributes, left);
            boolean subEval = isTrue(subNode);
            return !subEval;
        }
    }

    /**
     * Coerces any operand to a Boolean through isTrue without negating it.
     */
    public static class BooleanNode extends UnaryNode<Object> {
        public BooleanNode(String string, int index, Object operand) {
            super(string, index, operand);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {
            Object subEval = evaluateObject(symbolTable, attributes, left);
            return isTrue(subEval);
        }
    }

    /**
     * Looks up a name in the symbol table. The assert checks for a non-null name only when
     * assertions are enabled.
     */
    public static class SymbolNode extends UnaryNode<String> {
        public SymbolNode(String string, int index, String symbol) {
            super(string, index, symbol);
            assert left != null;
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {
            // opt returns null for a missing name, which NullCoalesceNode can then replace with a
            // fallback.
            return symbolTable.opt(left);
        }
    }

    /**
     * Reads a named value from the attributes object rather than from the symbol table.
     */
    public static class AttributeNode extends UnaryNode<String> {
        public AttributeNode(String string, int index, String symbol) {
            super(string, index, symbol);
            assert left != null;
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {
            return attributes.get(left);
        }
    }

    /**
     * Dot access: left is a Node that is evaluated directly, and right is the literal field name.
     */
    public static class FieldAccessNode extends BinaryNode<Node, String> {
        public FieldAccessNode(String string, int index, Node left, String right) {
            super(string, index, left, right);
            assert(right != null);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {
            // left is called without evaluateObject, so it must be a non-null Node.
            Object leftNode = left.eval(symbolTable, attributes);

            final Object RESULT;
            // Map lookups use opt, so a missing field gives null instead of an error.
            if (leftNode instanceof JSONObject) {
                RESULT = ((JSONObject) leftNode).opt(right);
            } else if (leftNode instanceof IOptMap) {
                RESULT = ((IOptMap) leftNode).opt(right);
            } else if ("length".equals(right) && leftNode instanceof JSONArray) {
                // special case
                return ((JSONArray) leftNode).length();
            } else if ("length".equals(right) && leftNode instanceof IOptArray) {
                // special case
                return ((IOptArray) leftNode).length();

            } else {
                // Everything else raises, including a null left value and any field other than
                // "length" on an array.
                throw PropertyException.create("Can't look up attribute on non-map", string, index);
            }

            return RESULT;
        }
    }

    /**
     * Bracket access: string keys index maps, and numeric indexes index arrays.
     */
    public static class ArrayAccessNode extends BinaryNode<Node,Object> {
        public ArrayAccessNode(String string, int index, Node left, Object right) {
            super(string, index, left, right);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {
            Object leftNode = left.eval(symbolTable, attributes);
            Object rightNode = evaluateObject(symbolTable, attributes, right);

            final Object RESULT;
            if (leftNode instanceof JSONObject) {
                if (!(rightNode instanceof String)) {
                    throw PropertyException.create("Invalid key type into mapping object",
                                                string, index);
                }
                // Unlike the dot form, JSONObject.get throws JSONException when the key is
                // missing, so obj["k"] and obj.k differ for absent keys.
                RESULT = ((JSONObject) leftNode).get((String) rightNode);
            } else if (leftNode instanceof IOptMap) {
                if (!(rightNode instanceof String)) {
                    throw PropertyException.create("Invalid key type into map",
                                                string, index);
                }
                RESULT = ((IOptMap) leftNode).opt((String) rightNode);
            } else if (leftNode instanceof JSONArray) {
                if (!(rightNode instanceof Number)) {
                    throw PropertyException.create("Invalid index type into array",
                                                string, index);
                }
                // The index is truncated by intValue, so 1.9 reads element 1. JSONArray.get throws
                // JSONException for an index out of range.
                RESULT = ((JSONArray) leftNode).get(((Number) rightNode).intValue());
            } else if (leftNode instanceof IOptArray) {
                if (!(rightNode instanceof Number)) {
                    throw PropertyException.create("Invalid index into array",
                                                string, index);
                }
                RESULT = ((IOptArray) leftNode).get(((Number) rightNode).intValue());
            } else {
                throw PropertyException.create("Left side of array index is not indexable object",
                                            string, index);
            }

            return RESULT;
        }
    }

    /**
     * Function call: left is the function name, and right is the argument list.
     */
    public static class FunctionNode extends BinaryNode<String,ListNode> {
        public FunctionNode(String string, int index, String name, ListNode args) {
            super(string, index, name, args);
        }

        @Override
        public Object eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {
            // All arguments are evaluated in list order before the call, so an error in any
            // argument prevents the call.
            Object[] argsObject = right.eval(symbolTable, attributes);

            // The attributes object performs the actual call by name.
            return attributes.call(left, argsObject);
        }
    }

    /**
     * Argument list; holds the raw operands in insertion order.
     */
    public static class ListNode extends Node {
        public final List<Object> values;
        public ListNode(String string, int index) {
            super(string, index);
            values = new ArrayList<Object>();
        }
        /**
         * Returns this so the parser can chain add calls.
         */
        public ListNode add(Object o) { values.add(o); return this; }

        /**
         * Narrows the return type to Object[]: each element is evaluated in order, and an empty
         * list yields an empty array.
         */
        public Object[] eval(JSONObject symbolTable, IAttributes attributes) throws JSONException {
            Object[] RESULT = new Object[values.size()];
            for (int i=0; i<RESULT.length; ++i) {
                RESULT[i] = evaluateObject(symbolTable, attributes, values.get(i));
            }
            return RESULT;
        }

        /**
         * Prints each element at this node's level.
         */
        public void dumpInternal(int level) {
            Iterator<Object> i = values.iterator();
            while (i.hasNext()) { dump(i.next(), level); }
        }
    }

    /**
     * Base for three-operand nodes; ConditionalNode reads left, middle and right in that order.
     */
    public abstract static class TernaryNode<T1,T2,T3> extends Node {
        public final T1 left;
        public final T2 middle;
        public final T3 right;
        public TernaryNode(String string, int index, T1 left, T2 middle, T3 right) {
            super(string, index);
            this.left = left;
            this.middle = middle;
            this.right = right;
        }

        public void dumpInternal(int level) {
            dump(left, level);
            dump(middle, level);
            dump(right, level);
        }
    }

    /**
     * Base for two-operand nodes; the type parameters let subclasses require a Node or a String on
     * either side.
     */
    public abstract static class BinaryNode<T1,T2> extends Node {
        public final T1 left;
        public final T2 right;
        public BinaryNode(String string, int index, T1 left, T2 right) {
            super(string, index);
            this.left = left;
            this.right = right;
        }

        public void dumpInternal(int level) {
            dump(left, level);
            dump(right, level);
        }
    }

    /**
     * Base for single-operand nodes; the operand is stored in left, which every unary subclass
     * reads.
     */
    public abstract static class UnaryNode<T> extends Node {
        public final T left;
        public UnaryNode(String string, int index, T left) {
            super(string, index);
            this.left = left;
        }
        public void dumpInternal(int level) {
            dump(left, level);
        }
    }
}
