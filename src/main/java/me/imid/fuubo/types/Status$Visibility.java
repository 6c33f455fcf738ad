/*
 * Holds a status's visibility as a numeric type plus an associated list id.
 */
package me.imid.fuubo.types;

public class Status$Visibility extends FuuboType {
        public int type;
        public long list_id;
    }
