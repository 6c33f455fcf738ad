/*
 * Base for the model types: a shared _id, a typed Subscriber callback, and getJson, which writes
 * the runtime subclass to JSON through Gson while skipping any field declared as CharSequence.
 */
package me.imid.fuubo.type;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class FuuboType {
    public long _id;
    public interface Subscriber<T extends FuuboType> {
        public void onEvent(T type);
    }

    public String getJson(){
        Gson gson = new GsonBuilder().setExclusionStrategies(
                new FuuboExclusionStrategy()).create();
        return gson.toJson(this);
    }

    static public class FuuboExclusionStrategy implements ExclusionStrategy {

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // Only fields whose declared type is exactly CharSequence are skipped; String fields
            // are still written.
            return (clazz == CharSequence.class);
        }

        @Override
        public boolean shouldSkipField(FieldAttributes attr) {
            return false;
        }
    }
}
