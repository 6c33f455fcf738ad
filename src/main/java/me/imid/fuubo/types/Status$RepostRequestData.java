/*
 * Holds one page of reposts of a status, with paging cursors and the total count.
 */
package me.imid.fuubo.types;

import java.util.ArrayList;

public class Status$RepostRequestData {
        public long previous_cursor;
        public long next_cursor;
        public long total_number;
        public ArrayList<Status> reposts;
    }
