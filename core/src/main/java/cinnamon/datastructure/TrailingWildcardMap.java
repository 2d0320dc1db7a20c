package cinnamon.datastructure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Matches a name against a list of names, where an entry ending in `*` matches every name that
 * starts with what comes before it: "db-*" matches "db-read", and "*" matches every name.
 */
public final class TrailingWildcardMap {
    private final Set<String> names = new HashSet<>();
    private final List<String> prefixes = new ArrayList<>();

    public TrailingWildcardMap(List<String> entries) {
        for (String entry : entries) {
            if (entry.endsWith("*")) prefixes.add(entry.substring(0, entry.length() - 1));
            else names.add(entry);
        }
    }

    public boolean matches(String name) {
        if (names.contains(name)) return true;
        for (String prefix : prefixes) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }
}
