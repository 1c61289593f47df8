/*
 * Holds a name fixed at construction and an initially empty string-keyed map that subclasses fill
 * through the protected values field.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a named map class.
 *
 */
public class NamedMap
{
    protected final Map<String, Object> values = new HashMap<String, Object>();

    protected final String name;

    public NamedMap(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
