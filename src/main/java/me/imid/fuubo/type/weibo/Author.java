/*
 * Enum whose display names are read from string resources when the enum class initializes, so
 * AppData must be ready before its first use.
 */
package me.imid.fuubo.type.weibo;

import me.imid.common.data.AppData;
import me.imid.fuubo.R;

public enum Author {
    All(AppData.getString(R.string.author_all)),
    Followed(AppData.getString(R.string.author_followed)),
    Me(AppData.getString(R.string.author_me)),
    ;
    private String name;
    Author(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
