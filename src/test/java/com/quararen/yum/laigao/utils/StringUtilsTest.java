/*
 * Pins the input checks and the relative-time text of StringUtils with fixed examples, each
 * negative case testing a single boundary: length, leading digit, a non-digit or emptiness.
 */
package com.quararen.yum.laigao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The checks that the registration, password and application screens use to refuse input, and
 * the time text of every list.
 */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void mobileNumberMustBeElevenDigitsStartingWith1() {
        assertTrue(StringUtils.isMobileNO("13812345678"));
        // Ten digits, one short of eleven.
        assertFalse(StringUtils.isMobileNO("1381234567"));
        // Eleven digits, but the first is 2.
        assertFalse(StringUtils.isMobileNO("23812345678"));
        assertFalse(StringUtils.isMobileNO("1381234567a"));
        assertFalse(StringUtils.isMobileNO(""));
    }

    @Test
    public void emailNeedsNameAtDomain() {
        assertTrue(StringUtils.isEmail("li.lei@example.com"));
        assertFalse(StringUtils.isEmail("li.lei@example"));
        assertFalse(StringUtils.isEmail("example.com"));
    }

    @Test
    public void blankCountsAsEmptyAndOnlyWebLinksAreUrls() {
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty("  "));
        assertFalse(StringUtils.isEmpty("a"));
        assertTrue(StringUtils.isUrl("https://news.example/a/1.html"));
        assertFalse(StringUtils.isUrl("复制的一段文字"));
    }

    @Test
    public void numbersFallBackToDefaults() {
        // Unparsable or null input gives the default, which is 0 when none is passed; an Integer
        // is read as its value.
        assertEquals(0, StringUtils.toInt("x"));
        assertEquals(5, StringUtils.toInt(null, 5));
        assertEquals(12, StringUtils.toInt(Integer.valueOf(12)));
        assertEquals(0L, StringUtils.toLong(""));
    }

    @Test
    public void friendlyTimeReadsWhatDateUtilWrites() {
        long now = System.currentTimeMillis();
        // friendly_time parses exactly what DateUtil.dateToString writes with an empty pattern, so
        // the two must keep the same format.
        assertEquals("刚刚", StringUtils.friendly_time(DateUtil.dateToString(new Date(now - 10 * 1000), "")));
        // Now minus five minutes and half a second, so the age floors to 5 whole minutes rather
        // than 4.
        assertEquals("5分钟前", StringUtils.friendly_time(DateUtil.dateToString(new Date(now - 5 * 60 * 1000 - 500), "")));
        // This deprecated constructor counts years from 1900 and months from 0, so it gives
        // 2015-03-04 10:00; a date that old shows as the bare date.
        assertEquals("2015-03-04", StringUtils.friendly_time(DateUtil.dateToString(new Date(115, 2, 4, 10, 0), "")));
    }
}
