package me.imid.fuubo.type;

/**
 * Empty marker interface; it declares no members for implementers to provide.
 */
public interface Status {
}
