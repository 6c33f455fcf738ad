/*
 * Base type giving every model an _id and a JSON form that drops CharSequence-typed fields, such
 * as the cached spannable text on messages.
 */
package me.imid.fuubo.types;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;

public abstract class FuuboType {
    public long _id;

    /**
     * Builds a fresh Gson on each call.
     */
    public String getJson() {
        return new GsonBuilder().setExclusionStrategies(new FuuboExclusionStrategy()).create().toJson(this);
    }

    public static class FuuboExclusionStrategy implements ExclusionStrategy {

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return clazz == CharSequence.class;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes attributes) {
            return false;
        }
    }
}
