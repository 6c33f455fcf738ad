package moe.melrivio.recyclerviewcompat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
