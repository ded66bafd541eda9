/*
 * Tests several utilities: ids from IdWorker and IDShowUtil, Logs business log lines,
 * NullCheckUtil and SimilarObjectTransform on a bean, StringUtil's JSON-like text and date format,
 * and Try's dotted look-up.
 */
package com.midanor.commons.common.util;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Test;
import org.slf4j.LoggerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UtilTest {
    static {
        // Set in the static block, before any IdWorker is created; the ids below are expected to
        // carry 5 in their low six bits.
        System.setProperty("idwork.index", "5");
    }

    public static class Bean {
        private String name;
        private Integer size;

        public Bean() {
        }

        Bean(String name, Integer size) {
            this.name = name;
            this.size = size;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Test
    public void idsAreOrderedAndCarryTheWorkerBits() throws Exception {
        IdWorker worker = IdWorker.getFlowIdWorkerInstance();
        Set<Long> ids = new HashSet<>();
        long last = 0;
        for (int i = 0; i < 5000; i++) {
            long id = worker.getFlowId();
            assertTrue(id > last);
            // id & 63 keeps the low six bits, which must equal the index 5 set above.
            assertEquals(5, id & 63);
            ids.add(last = id);
        }
        assertEquals(5000, ids.size());
        assertTrue(IdWorker.waitAndGetId() > last);
        // Java evaluates the left argument first, so this checks that next counts up by exactly
        // one per call.
        assertEquals(IdWorker.next() + 1, IdWorker.next());
        // With (1, 2, 3) the digits read 1, then 002, then 3 at the end; a fourth part inserts 003
        // after 002 and puts 4 at the end.
        assertEquals(1002000000000000003L, IDShowUtil.convertToShowID(1, 2, 3));
        assertEquals(1002003000000000004L, IDShowUtil.convertToShowID(1, 2, 3, 4));
    }

    @Test
    public void businessLinesFillTheirFieldsByPosition() {
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        ((Logger) LoggerFactory.getLogger(Logs.LOGGER_BP)).addAppender(appender);
        Logs logs = new Logs("mod");
        logs.access(7L, "login", "o1", "o2", "o3", "o4");
        logs.op(7L, "edit", "o1", "o2", "o3", "o4");
        logs.auth(7L, "pwd", true, "x");
        logs.evt("created", "body", "x");
        // Fields are joined by []. Positional arguments fill fixed slots, unset slots print null,
        // and leftovers print as a list, o3 and o4 for access. op instead puts o3 in its last slot
        // and only o4 in the list.
        assertEquals("ACCESS_LOG[]7[]null[]mod[]login[]o1[]o2[][o3, o4]", appender.list.get(0).getFormattedMessage());
        assertEquals("OP_LOG[]7[]mod[]edit[]o1[]o2[][o4][]o3", appender.list.get(1).getFormattedMessage());
        assertEquals("AUTH_LOG[]7[]null[]pwd[]true[]null[][x]", appender.list.get(2).getFormattedMessage());
        assertEquals("EVENT_LOG[]mod[]created[]body[][x]", appender.list.get(3).getFormattedMessage());
    }

    @Test
    public void nullChecksAndCopies() throws Exception {
        // Without field names every field must be non-null, so the null size fails.
        assertFalse(NullCheckUtil.isNotNull(new Bean("a", null)));
        assertTrue(NullCheckUtil.isNotNull(new Bean("a", 1)));
        assertTrue(NullCheckUtil.isNotNull(new Bean("a", null), new String[]{"name"}));
        // Naming a field the bean lacks gives false.
        assertFalse(NullCheckUtil.isNotNull(new Bean("a", 1), new String[]{"missing"}));
        // The except list skips size, so the null there does not fail the check.
        assertTrue(NullCheckUtil.isNotNullExcept(new Bean("a", null), new String[]{"size"}));
        Bean copy = (Bean) SimilarObjectTransform.transform(new Bean("a", 1), Bean.class);
        assertEquals("a", copy.getName());
        // Bean has no getter or setter for size, so the copy leaves it null.
        assertNull(copy.size);
    }

    @Test
    public void jsonLikeTextAndDottedLookUp() {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("b", 1);
        inner.put("c", new Object[]{"x", null});
        inner.put("scores", new int[]{90, 75});
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("a", inner);
        root.put("d", new Date(5));
        // Maps nest in braces, Object and int arrays become brackets, null stays null, and a Date
        // prints as its millisecond value, here 5.
        assertEquals("\"m\":{\"a\":{\"b\":1,\"c\":[\"x\",null],\"scores\":[90,75]},\"d\":5}",
                StringUtil.jsone(new StringBuilder(), "m", root).toString());
        assertEquals("\"s\"", StringUtil.jsonv("s"));
        assertEquals("{\"k\":true}", StringUtil.jsonv(Collections.singletonMap("k", true)));
        TimeZone zone = TimeZone.getDefault();
        // The default zone is pinned to UTC+8 and restored in finally; the expected text is still
        // in UTC with the milliseconds dropped, so the output does not follow the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertEquals("2017-07-14T02:40:00Z", StringUtil.format(new Date(1500000000123L)));
        } finally {
            TimeZone.setDefault(zone);
        }

        // Dotted keys walk nested maps; stepping past a non-map value or through a missing key
        // gives null.
        assertEquals(Integer.valueOf(1), Try.get(root, "a.b"));
        assertNull(Try.get(root, "a.b.c"));
        assertNull(Try.get(root, "x.y"));
    }
}
