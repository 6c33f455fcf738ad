package me.imid.fuubo.dao;

import android.support.v4.content.CursorLoader;

/**
 * Its constructor is protected, so instances come only from subclasses.
 */
public class StatusLoader extends CursorLoader {

    protected StatusLoader(){
        super(null);
    }
}
