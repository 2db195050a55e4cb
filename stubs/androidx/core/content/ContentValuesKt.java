// Stand-in for AndroidX core-ktx (androidx.core.content), not the library: only the member this app calls,
// written from its caller (core-ktx is not served where this builds).
package androidx.core.content;

import android.content.ContentValues;

import kotlin.Pair;

public final class ContentValuesKt {

    /** The pairs as ContentValues: strings, booleans and numbers under their keys, null as a null value. */
    public static ContentValues contentValuesOf(Pair<String, ?>... pairs) {
        ContentValues values = new ContentValues(pairs.length);
        for (Pair<String, ?> pair : pairs) {
            String key = pair.getFirst();
            Object value = pair.getSecond();
            if (value == null) {
                values.putNull(key);
            } else if (value instanceof String) {
                values.put(key, (String) value);
            } else if (value instanceof Boolean) {
                values.put(key, (Boolean) value);
            } else if (value instanceof Integer) {
                values.put(key, (Integer) value);
            } else if (value instanceof Long) {
                values.put(key, (Long) value);
            } else {
                throw new IllegalArgumentException("Unsupported value type " + value.getClass().getName() + " for key \"" + key + "\"");
            }
        }
        return values;
    }
}
