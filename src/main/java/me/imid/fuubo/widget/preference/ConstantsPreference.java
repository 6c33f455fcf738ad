/*
 * Has no members, and its private constructor blocks any instance.
 */
package me.imid.fuubo.widget.preference;

final class ConstantsPreference {

    private ConstantsPreference() {
    }

}
