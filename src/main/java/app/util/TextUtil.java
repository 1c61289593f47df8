/*
 * String helpers: a blank test and a lenient parser that reads a number from the start of text.
 */
package app.util;

public class TextUtil
{
    public static boolean isBlank(String val)
    {
        // Null, empty and whitespace-only strings all count as blank.
        return val == null || val.isEmpty() || val.trim().isEmpty();
    }

    private static boolean isDigit(char ch)
    {
        return (ch >= '0' && ch <= '9');
    }

    private static boolean isSign(char ch)
    {
        return (ch == '-' || ch == '+');
    }

    public static float parseLeadingFloat(String text)
    {
        try
        {
            if (isBlank(text))
            {
                return 0f;
            }

            char ch;
            boolean decimal = false;
            StringBuilder str = new StringBuilder();

            // Keeps digits, plus a sign or dot when it is the first character. The first other
            // character is turned into a decimal point and the second one ends the scan. So
            // "12abc" builds "12." and gives 12.0, "3.5kg" gives 3.5, and "1,5" gives 1.5.
            for (int i = 0; i < text.length(); i++)
            {
                ch = text.charAt(i);

                if ((i == 0 && (isSign(ch) || isDigit(ch) || ch == '.')) || isDigit(ch))
                {
                    str.append(ch);

                    if (ch == '.')
                    {
                        decimal = true;
                    }
                }
                else
                {
                    if (decimal)
                    {
                        break;
                    }
                    else
                    {
                        str.append(".");
                        decimal = true;
                    }
                }
            }

            // Text with no digits, such as "abc", which builds ".", fails to parse and lands in
            // the catch, giving 0.
            return Float.parseFloat(str.toString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return 0f;
    }
}
