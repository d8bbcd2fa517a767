/*
 * Pins down SerializationUtils behaviour. JSON reading accepts dates with or without a time and
 * ignores unknown fields. Writing uses the long date format and omits nulls unless told otherwise.
 * Byte arrays convert to comma-separated text, and Java serialization round-trips through Base64.
 */
package kd.bos.login.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/** JSON with its date formats, byte-array strings, Java serialization. */
public class SerializationUtilsTest {

    /**
     * A public static class with a public field, so the JSON mapper can create it and fill it
     * without accessors.
     */
    public static class Bean {
        public Date d;
    }

    @Test
    public void jsonReadsShortAndLongDatesAndDropsNullsByDefault() {
        // The unknown field is ignored instead of failing the read.
        Bean shortDate = SerializationUtils.fromJsonString("{\"d\":\"2026-01-02\",\"unknown\":1}", Bean.class);
        Bean longDate = (Bean) SerializationUtils.fromJsonStringToList("[{\"d\":\"2026-01-02 03:04:05\"}]", Bean.class).get(0);
        // Both dates are parsed in the same zone, so they differ by exactly 3h 4m 5s: 3*3600000 +
        // 4*60000 + 5000 = 11045000 ms.
        assertEquals(3 * 3600_000L + 4 * 60_000L + 5_000L, longDate.d.getTime() - shortDate.d.getTime());
        // Output uses the long format with a time, even for a value that was read from JSON.
        assertEquals("{\"d\":\"2026-01-02 03:04:05\"}", SerializationUtils.toJsonString(longDate));
        // A null field is omitted by default, while toJsonString with false writes it as null.
        assertEquals("{}", SerializationUtils.toJsonString(new Bean()));
        assertEquals("{\"d\":null}", SerializationUtils.toJsonString(new Bean(), false));
    }

    @Test
    public void shortDatesParsedOnManyThreadsAtOnce() throws Exception {
        // A single-threaded parse gives the reference instant.
        long day = SerializationUtils.<Bean>fromJsonString("{\"d\":\"2026-01-02\"}", Bean.class).d.getTime();
        List<Callable<Long>> parses = new ArrayList<>();
        for (int i = 0; i < 4000; i++) {
            parses.add(() -> SerializationUtils.<Bean>fromJsonString("{\"d\":\"2026-01-02\"}", Bean.class).d.getTime());
        }
        // 4000 parses on 8 threads must all return the reference instant, so any garbled result
        // from concurrent parsing fails the test.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        try {
            for (Future<Long> parsed : pool.invokeAll(parses)) {
                assertEquals(day, (long) parsed.get());
            }
        } finally {
            pool.shutdown();
        }
    }

    @Test
    public void byteArrayStringsAndBase64RoundTrip() {
        byte[] bytes = {1, -2, 127};
        // Bytes print as signed decimals, so -2 stays -2 and is not written as 254.
        assertEquals("1,-2,127", SerializationUtils.intArrayToString(bytes));
        assertArrayEquals(bytes, SerializationUtils.stringToIntArray("1,-2,127"));
        // An empty array and an empty string both map to null, not to empty values.
        assertNull(SerializationUtils.intArrayToString(new byte[0]));
        assertNull(SerializationUtils.stringToIntArray(""));
        List<Object> list = new ArrayList<>(Collections.singletonList("a"));
        // The round trip must return a list equal to the original.
        assertEquals(list, SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(list)));
    }
}
