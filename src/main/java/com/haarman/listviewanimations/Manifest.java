/*
 * Empty final class with no members, so it carries no state.
 */
package com.haarman.listviewanimations;

public final class Manifest {
}
