/*
 * An empty marker interface that declares no methods.
 */
package me.imid.fuubo.ui.base;

public interface IListViewPresenter {
}
