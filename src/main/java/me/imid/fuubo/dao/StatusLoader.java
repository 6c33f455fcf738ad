/*
 * A CursorLoader subclass whose only addition is a protected constructor that takes a context.
 */
package me.imid.fuubo.dao;

import android.content.Context;
import android.support.v4.content.CursorLoader;

public class StatusLoader extends CursorLoader {

    protected StatusLoader(Context context){
        super(context);
    }
}
