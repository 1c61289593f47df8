/*
 * Builds an ordered map of column names from SQL text, in one of two modes chosen at construction.
 * Signature mode reads name-to-type pairs from a parenthesized definition list, while select mode
 * takes the result names of a SELECT list and maps each to "Object". getColumns parses the text
 * again on every call, and the LinkedHashMap keeps columns in the order they are written.
 */
package mbar.platformx.data;

import java.util.LinkedHashMap;

class ColumnParser {
    private final String sql;
    private final boolean useSignature;

    private ColumnParser(String sql, boolean useSignature) {

        this.useSignature = useSignature;
        this.sql = sql;
    }

    public static ColumnParser forSignature(String sql) {

        return new ColumnParser(sql, true);
    }

    public static ColumnParser forSelect(String sql) {

        return new ColumnParser(sql, false);
    }

    private LinkedHashMap<String, String> parseSignature() {

        LinkedHashMap<String, String> columns = new LinkedHashMap<>();

        // Without a "(" the map is returned empty.
        if(sql.contains("(")) {
            // Everything between the first "(" and the last ")" is split on commas.
            String[] parts = sql.substring(sql.indexOf("(") + 1, sql.lastIndexOf(")")).trim().split(",");

            for(String part : parts) {
                part = part.trim();

                // Just in case of something inconsistent in the spacing column to type declaration, first we
                // replace all tabs with spaces and then all double-spaces with single spaces.
                String replacer = "\t";
                // The first pass turns tabs into spaces, and later passes collapse double spaces
                // until none remain, e.g. "id\t\tINTEGER" becomes "id  INTEGER" and then "id
                // INTEGER".
                do {
                    part = part.replace(replacer, " ");
                    replacer = "  ";
                } while(part.contains("  "));

                String[] def = part.split(" ");
                // The first word becomes the key and the second its type, so any later words in
                // the definition are dropped.
                columns.put(def[0], def[1]);
            }
        }

        return columns;
    }

    private LinkedHashMap<String, String> parseSelect() {

        LinkedHashMap<String, String> aliases = new LinkedHashMap<>();

        // Matches the first " SELECT " with spaces on both sides, then cuts at the first " FROM "
        // after it.
        String select = sql.substring(sql.indexOf(" SELECT ") + " SELECT ".length());
        String columns = select.substring(0, select.indexOf(" FROM "));

        String[] parts = columns.trim().split(",");
        for(String part : parts) {
            part = part.trim();

            // Keeps the last word as the alias, so "t.name AS n" gives "n", while "t.id" gives
            // "id" and a bare "count" stays as it is.
            if(part.contains(" "))
                part = part.substring(part.lastIndexOf(" ") + 1);
            else if(part.contains("."))
                part = part.split("\\.")[1];

            aliases.put(part, "Object");
        }

        return aliases;
    }

    public LinkedHashMap<String, String> getColumns() {

        return useSignature ? parseSignature() : parseSelect();
    }
}
