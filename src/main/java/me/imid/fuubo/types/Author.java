/*
 * Enum of three author filters, each carrying a display label that is read from string resources
 * when the enum first loads.
 */
package me.imid.fuubo.types;

import me.imid.fuubo.R;
import unnamed.AppContext;

public enum Author {

    All(AppContext.getString(R.string.all)),
    Followed(AppContext.getString(R.string.followed_author)),
    Me(AppContext.getString(R.string.myself));

    private String name;

    private Author(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
