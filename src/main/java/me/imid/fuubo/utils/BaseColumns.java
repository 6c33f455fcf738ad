/*
 * Adds a json column name to Android's standard row-id column constants.
 */
package me.imid.fuubo.utils;

public interface BaseColumns extends android.provider.BaseColumns {

	String JSON = "json";

}
