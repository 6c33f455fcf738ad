package me.imid.common.utils;

import android.view.View;

public class LayerUtils {

    /**
     * Draws the view through a hardware layer while enabled, which keeps animations of it cheap.
     */
    public static void setHardwareLayer(View view, boolean enabled) {
        view.setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
    }
}
