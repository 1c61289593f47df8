package app.util;

public final class SqlArgs
{
    /**
     * The values as strings, in order, for the placeholders of a statement.
     */
    public static String[] of(Object... values)
    {
        // One entry per value, in the same order; an empty call gives an empty array.
        String[] args = new String[values.length];

        for (int i = 0; i < values.length; i++)
        {
            // A null value becomes the four-letter text "null", not an SQL NULL.
            args[i] = String.valueOf(values[i]);
        }

        return args;
    }
}
