/*
 * Acts as the abstract base for image-viewing fragments; onCreate only forwards to BaseV4Fragment.
 */
package me.imid.fuubo.ui.base;

import android.os.Bundle;

public abstract class BaseViewImageFragment extends BaseV4Fragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
