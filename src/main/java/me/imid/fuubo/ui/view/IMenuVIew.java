package me.imid.fuubo.ui.view;

/**
 * Marker interface for menu views.
 */
public interface IMenuVIew {
}
