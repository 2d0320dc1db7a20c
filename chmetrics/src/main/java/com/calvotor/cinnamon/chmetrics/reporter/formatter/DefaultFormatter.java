/*
 * Formats metric name parts from configuration: encode rewrites one part through an ordered list
 * of literal replacements, and join concatenates parts with a delimiter, skipping empty ones. Both
 * settings are read once in the constructor; with neither key present, encode only maps null to
 * "unknown" and join uses ".".
 */
package com.calvotor.cinnamon.chmetrics.reporter.formatter;

import com.calvotor.cinnamon.chmetrics.reporter.Formatter;
import com.typesafe.config.Config;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The DefaultFormatter joins name parts with a configurable delimiter and
 * applies the configured string replacements when encoding.
 */
public class DefaultFormatter implements Formatter {

    private static final String Unknown = "unknown";

    private static class ConfigKeys {
        private static final String DELIMITER = "delimiter";
        private static final String ENCODE = "encode";
        private static final String FROM = "from";
        private static final String TO = "to";

    }

    private static class Replacement {
        final String from;
        final String to;

        public Replacement(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

    private String delimiter = ".";
    private List<Replacement> replacements = Collections.emptyList();

    public DefaultFormatter(Config config) {

        if(config.hasPath(ConfigKeys.DELIMITER)) {
            delimiter = config.getString(ConfigKeys.DELIMITER);
        }

        if (config.hasPath(ConfigKeys.ENCODE)) {
            // Each entry under encode must be an object with both from and to; Typesafe Config's
            // getString throws if either is missing, so construction fails.
            replacements = config.getConfigList(ConfigKeys.ENCODE).stream().map(replacement -> {
                return new Replacement(replacement.getString(ConfigKeys.FROM), replacement.getString(ConfigKeys.TO));
            }).collect(Collectors.toList());
        }
    }

    @Override
    public String encode(String s) {
        String result = s;

        if(result == null) return Unknown;

        for(Replacement replacement: replacements) {
            // Replacements run in configured order on the already-replaced text, using literal
            // String.replace rather than a regex; for example "." to "_" followed by "_" to "-"
            // turns "a.b" into "a-b".
            result = result.replace(replacement.from, replacement.to);
        }

        return result;
    }

    @Override
    public String join(List<String> s) {

        if(s == null) return Unknown;

        StringBuilder result = new StringBuilder();
        boolean started = false;
        for (String elem : s) {
            // Null and empty parts are skipped and the delimiter goes only between kept parts, so
            // ["a", "", null, "b"] gives "a.b" and an empty list gives "".
            if(elem != null && !elem.isEmpty()) {
                if(started) result.append(delimiter);
                result.append(elem);
                started = true;
            }
        }
        return result.toString();
    }
}
