/*
 * Adapts one replacement rule to a key-value list item, with the original text as the key and its
 * replacement as the value.
 */
package app.resources;

import com.gallelix.keyvaluemanagerlibrary.KeyValueItem;

public class ReplacementEntry implements KeyValueItem {
    public String original;
    public String replacement;

    public ReplacementEntry(final String origin, final String replacement) {
        this.original = origin;
        this.replacement = replacement;
    }

    @Override
    public String getKey() {
        return original;
    }

    @Override
    public String getValue() {
        return replacement;
    }
}
