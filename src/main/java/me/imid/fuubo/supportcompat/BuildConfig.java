package me.imid.fuubo.supportcompat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
