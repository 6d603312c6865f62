/*
 * Map lookup that tells a stored null apart from a missing key, throwing for the latter.
 */
package unnamed;

import java.util.Map;
import java.util.NoSuchElementException;

public abstract class MapsKt {

    public static final Object getValueOrThrow(Map map, Object key) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map, "<this>");
        Object value = map.get(key);
        // containsKey runs only when get returned null; e.g. {k=null} returns null, while an empty
        // map throws.
        if (value != null || map.containsKey(key)) {
            return value;
        }
        throw new NoSuchElementException("Key " + key + " is missing in the map.");
    }

}
