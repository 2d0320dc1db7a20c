package cinnamon.instrument.java.future;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The context of each future and task, held only as long as the future or task itself lives.
 */
public final class JavaFutureMetadata {
    private final Map<Object, Object> contexts = Collections.synchronizedMap(new WeakHashMap<>());

    public void attachTo(Object target, Object context) {
        contexts.put(target, context);
    }

    public Object extractFrom(Object target) {
        return contexts.get(target);
    }
}
