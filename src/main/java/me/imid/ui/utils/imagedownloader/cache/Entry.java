/*
 * Holds one entry's response headers, defaulting to an immutable empty map.
 */
package me.imid.ui.utils.imagedownloader.cache;

import java.util.Collections;
import java.util.Map;

public class Entry {
    public Map<String, String> responseHeaders = Collections.emptyMap();
}
