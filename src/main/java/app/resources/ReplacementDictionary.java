/*
 * Process-wide singleton over the key-value config manager that holds OCR character replacements;
 * it is created lazily on the first getInstance call. containsMatch reports whether a text
 * overlaps any stored key.
 */
package app.resources;

import java.util.Map;

import com.gallelix.keyvaluemanagerlibrary.KeyValueConfigManager;

public class ReplacementDictionary extends KeyValueConfigManager {
    private static ReplacementDictionary instance;

    protected ReplacementDictionary() {
    }

    public static ReplacementDictionary getInstance() {
        if (instance == null)
            instance = new ReplacementDictionary();
        return instance;
    }

    /**
     * True when either string contains the other. For example, "ab" matches the key "abc" and
     * "abcd" matches the key "bc". An empty argument matches every key.
     */
    public boolean containsMatch(String original) {
        for (Map.Entry<String, String> entry : config.entrySet()) {
            String key = entry.getKey();
            boolean match = original.contains(key) || key.contains(original);
            if (match)
                return true;
        }
        return false;
    }
}
