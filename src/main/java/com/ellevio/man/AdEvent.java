/*
 * Groups the string values used as the type argument of ad events; AdActivity compares an incoming
 * type with CLOSE and finishes itself on a match.
 */
package com.ellevio.man;

public class AdEvent {

    public static class Type {
        public static final String CLICK = "click";
        public static final String COMPLETE = "complete";
        public static final String ENDED = "ended";
        public static final String SKIP = "skip";
        public static final String START = "start";
        public static final String FIRSTQ = "firstQ";
        public static final String MIDQ = "midQ";
        public static final String THIRDQ = "thirdQ";
        public static final String DESTROY = "destroy";
        public static final String OBJHIDE = "objhide";
        public static final String OBJSHOW = "objshow";
        public static final String IMP = "imp";
        public static final String CLOSE = "close";
        /**
         * The endcard close has its own value, different from CLOSE, so a listener that checks
         * only CLOSE.equals(type) does not react to it.
         */
        public static final String ENDCARD_CLOSE = "endcard_close";
        public static final String ENDCARD_START = "endcard_start";
    }
	
}
