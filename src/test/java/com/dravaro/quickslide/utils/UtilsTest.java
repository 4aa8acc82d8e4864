/*
 * Plain JUnit checks with no Android runtime, on time and byte-count formatting.
 */
package com.dravaro.quickslide.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UtilsTest {

    @Test
    public void formatsTimes() {
        // Part seconds are truncated, not rounded.
        assertEquals("00:00", TimeUtils.millisecond2String(999));
        assertEquals("01:15", TimeUtils.millisecond2String(75000));
        // 61 minutes stay as minutes and are not carried into hours.
        assertEquals("61:01", TimeUtils.millisecond2String(3661000));
    }

    @Test
    public void formatsByteCounts() {
        assertEquals("1023 B", MemoryInfoUtils.humanReadableByteCount(1023, false));
        // true divides by 1000, so 1.023 shows as 1.0 kB. false divides by 1024 and adds "i".
        assertEquals("1.0 kB", MemoryInfoUtils.humanReadableByteCount(1023, true));
        assertEquals("1.5 KiB", MemoryInfoUtils.humanReadableByteCount(1536, false));
        assertEquals("2.5 MB", MemoryInfoUtils.humanReadableByteCount(2500000, true));
        assertEquals("1.0 GiB", MemoryInfoUtils.humanReadableByteCount(1L << 30, false));
    }
}
