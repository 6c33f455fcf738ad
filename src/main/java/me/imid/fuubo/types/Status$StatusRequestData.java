/*
 * Holds one page of statuses, with previous and next paging cursors and the total count.
 */
package me.imid.fuubo.types;

import java.util.ArrayList;

public class Status$StatusRequestData {
        public long previous_cursor;
        public long next_cursor;
        public long total_number;
        public ArrayList<Status> statuses;
    }
