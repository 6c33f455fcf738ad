/*
 * Declares the contract for image viewer fragments that can be rotated by a whole-degree angle.
 */
package me.imid.fuubo.ui.imageviewer;

import me.imid.fuubo.ui.base.BaseV4Fragment;

abstract class BaseImageViewerFragment extends BaseV4Fragment {

    public abstract void setRotationDegree(int degree);

    public abstract int getRotationDegree();

}
