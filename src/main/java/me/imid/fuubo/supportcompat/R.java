package me.imid.fuubo.supportcompat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int gifSource = 0x7f0100ee;
        public static final int isOpaque = 0x7f0100ef;
        public static final int freezesAnimation = 0x7f0100f0;
    }
    public static final class styleable {
        /** Attribute declare-styleable for GifTextureView
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link attr#gifSource gifSource}</code></td><td></td></tr>
         <tr><td><code>{@link attr#isOpaque isOpaque}</code></td><td></td></tr>
         </table>
         @see #GifTextureView_gifSource
         @see #GifTextureView_isOpaque
         */
        public static final int[] GifTextureView = {
                0x7f0100ee, 0x7f0100ef
        };
        /**
         <p>This symbol is the offset where the {@link attr#gifSource}
         attribute's value can be found in the {@link #GifTextureView} array.
         */
        public static final int GifTextureView_gifSource = 0;
        /**
         <p>This symbol is the offset where the {@link attr#isOpaque}
         attribute's value can be found in the {@link #GifTextureView} array.
         */
        public static final int GifTextureView_isOpaque = 1;
        /** Attributes that can be used with a GifView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link attr#freezesAnimation freezesAnimation}</code></td><td></td></tr>
         </table>
         @see #GifView_freezesAnimation
         */
        public static final int[] GifView = {
                0x7f0100f0
        };
        /**
         <p>This symbol is the offset where the {@link attr#freezesAnimation}
         attribute's value can be found in the {@link #GifView} array.
         */
        public static final int GifView_freezesAnimation = 0;
    }
}
