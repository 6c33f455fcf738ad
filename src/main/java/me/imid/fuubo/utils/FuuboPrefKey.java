/*
 * Holds one preference key string constant for use by other code.
 */
package me.imid.fuubo.utils;

public class FuuboPrefKey {

	public static final String PREF_KEY_FUUBO_SEND_COUNT = "pref_key_fuubo_send_count";

}
