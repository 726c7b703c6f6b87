package com.evrovan.upd.x1.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

    /** isBlankOr: true when any of its texts is blank (empty, spaces or null), not only the first. */
    @Test
    public void isBlankOrIsTrueWhenAnyTextIsBlank() {
        assertEquals(true, StringUtils.isBlankOr("a", ""));
        assertEquals(true, StringUtils.isBlankOr("a", "b", " "));
        assertEquals(true, StringUtils.isBlankOr("a", null));
        assertEquals(true, StringUtils.isBlankOr(" ", "b"));
        assertEquals(false, StringUtils.isBlankOr("a", "b"));
    }
}
