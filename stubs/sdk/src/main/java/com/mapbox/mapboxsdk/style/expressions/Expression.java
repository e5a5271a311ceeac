// Stand-in for the Mapbox Maps SDK Expression: holds an operator and its arguments (readable via toArray/toString); it is not evaluated here.
package com.mapbox.mapboxsdk.style.expressions;

import java.util.ArrayList;
import java.util.List;

public class Expression {

    private final String operator;
    /** Each argument is another Expression or a literal value (String, Number, Boolean). */
    private final Object[] arguments;

    /**
     * The Mapbox SDK constructor takes only Expression arguments and wraps literals as literal
     * expressions. This one keeps strings, numbers and booleans bare, and toArray passes them
     * through unchanged.
     */
    public Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments == null ? new Object[0] : arguments;
    }

    public static Expression get(String key) {
        return new Expression("get", key);
    }

    public static Expression zoom() {
        return new Expression("zoom");
    }

    public static Interpolator linear() {
        return new Interpolator("linear");
    }

    public static Stop stop(Object input, Object output) {
        return new Stop(input, output);
    }

    /** ["interpolate", interpolation, input, in1, out1, in2, out2, ...] */
    public static Expression interpolate(Interpolator interpolation, Expression number, Stop... stops) {
        List<Object> args = new ArrayList<>();
        args.add(interpolation);
        args.add(number);
        for (Stop stop : stops) {
            args.add(stop.input);
            args.add(stop.output);
        }
        return new Expression("interpolate", args.toArray());
    }

    /** ["match", input, label1, out1, label2, out2, ..., fallback] */
    public static Expression match(Expression input, Expression defaultOutput, Stop... stops) {
        List<Object> args = new ArrayList<>();
        args.add(input);
        for (Stop stop : stops) {
            args.add(stop.input);
            args.add(stop.output);
        }
        args.add(defaultOutput);
        return new Expression("match", args.toArray());
    }

    /** ["rgba", red, green, blue, alpha 0..1] */
    public static Expression color(int color) {
        return new Expression("rgba", (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF,
                ((color >>> 24) & 0xFF) / 255f);
    }

    public static Expression all(Expression... input) {
        return new Expression("all", (Object[]) input);
    }

    public static Expression neq(Expression compareOne, String compareTwo) {
        return new Expression("!=", compareOne, compareTwo);
    }

    /** The expression as nested arrays: operator first, sub-expressions as arrays, literals as they are. */
    public Object[] toArray() {
        Object[] array = new Object[arguments.length + 1];
        array[0] = operator;
        for (int i = 0; i < arguments.length; i++) {
            Object argument = arguments[i];
            array[i + 1] = argument instanceof Expression ? ((Expression) argument).toArray() : argument;
        }
        return array;
    }

    /** JSON form, e.g. ["!=", ["get", "color"], "shop"]. */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        append(builder, toArray());
        return builder.toString();
    }

    private static void append(StringBuilder builder, Object value) {
        if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            builder.append('[');
            for (int i = 0; i < array.length; i++) {
                if (i > 0) builder.append(", ");
                append(builder, array[i]);
            }
            builder.append(']');
        } else if (value instanceof String) {
            builder.append('"').append(value).append('"');
        } else {
            builder.append(value);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Expression && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    public static class Interpolator extends Expression {
        Interpolator(String operator, Object... arguments) {
            super(operator, arguments);
        }
    }

    public static class Stop {
        private final Object input;
        private final Object output;

        Stop(Object input, Object output) {
            this.input = input;
            this.output = output;
        }
    }
}
