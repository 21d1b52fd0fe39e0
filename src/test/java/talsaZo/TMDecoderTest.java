/*
 * Checks TMDecoder's short description and its value rows for two housekeeping reports, the test
 * service and undecoded packets.
 */
package talsaZo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.text.DateFormat;
import java.util.Arrays;

import org.junit.Test;

public class TMDecoderTest
{
    private static PacketCueItem tm(int apid, int st, int ss, byte... data)
    {
        // A fixed timestamp lets the test rebuild the expected time text.
        return PacketCueItem.generateItem(Generator.generateTM(apid, 1, 0, st, ss, data), false, 1000000000000L, "op");
    }

    @Test
    public void decodeShortNamesThePacketOrFallsBack()
    {
        PacketCueItem item = tm(1, 17, 2);
        // The expected time comes from the same DateFormat style, so the test passes under any
        // default locale or zone.
        String time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL).format(1000000000000L);
        assertArrayEquals(new String[] { "OBC", "Test service", "Connection Test Report", time }, TMDecoder.decodeShort(item));

        // An unknown APID, service type or subtype gives a TEST placeholder in its own column.
        String[] unknown = TMDecoder.decodeShort(tm(12, 20, 1));
        assertEquals("TEST APID", unknown[0]);
        assertEquals("TEST SERVICE TYPE", unknown[1]);
        assertEquals("TEST SUBTYPE", unknown[2]);
        assertEquals("TEST SUBTYPE", TMDecoder.decodeShort(tm(1, 2, 1))[2]);
    }

    @Test
    public void decodeValuesOfHousekeepingReport1()
    {
        byte[] data = { 0x10, 0x27, 0, 0, 0x00, 0x04, 0x00, 0x08, 0x00, 0x0C, 100, 0, (byte) 200, 0, 0, 0,
                        (byte) 0xCD, (byte) 0xAB, 0, 1, 0, 0, 2 };
        assertArrayEquals(new String[] {
            "Timer Counter", "0x00002710", "10000", "[Tick]",
            "Temperature", "0x0400", "+12.5", "[°C]",
            "Converter Input Voltage", "0x0800", "+2.50", "[V]",
            "Converter Output Voltage", "0x0C00", "+3.00", "[V]",
            "Converter Input Current", "0x0064", "000.93", "[mA]",
            "Converter Output Current", "0x00C8", "006.92", "[mA]",
            "Antenna Opener", "0x00", "Stand by", "[State]",
            "Antenna State", "0x00", "Closed", "[State]",
            "Program Flash Checksum", "0xABCD", "0xABCD", "[HEX]",
            "File size", "0x00000100", "256", "[byte]",
            "File State", "0x02", "Succesfully finished", "[State]",
        }, TMDecoder.decodeValues(tm(1, 3, 25, data)));

        // Setting the top byte gives 0x80002710, which is printed unsigned: 2147483648 + 10000 =
        // 2147493648.
        data[3] = (byte) 0x80;
        data[14] = 1;
        data[15] = 5;
        data[22] = 7;
        String[] rows = TMDecoder.decodeValues(tm(1, 3, 25, data));
        assertArrayEquals(new String[] { "0x80002710", "2147493648" }, Arrays.copyOfRange(rows, 1, 3));
        // Row r starts at 4r, so rows[26], rows[30] and rows[42] are the values of rows 6, 7 and
        // 10: opener byte 1, state byte 5 and file state 7.
        assertEquals("Heating", rows[26]);
        assertEquals("Deployed", rows[30]);
        assertEquals("ERROR", rows[42]);
    }

    @Test
    public void decodeValuesOfHousekeepingReport2()
    {
        byte[] data = new byte[20];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i + 1);
        String[] names = { "Timer Counter", "OBC Sequence Counter", "FILE Sequence Counter", "TC Buffer Overflow Counter",
                           "TM Buffer Overflow Counter", "DMA Timeout Error Counter", "COM Timeout Error Counter",
                           "FILE Timeout Error Counter", "FILE Downlink Timeout Error Counter" };
        String[] rows = TMDecoder.decodeValues(tm(1, 3, 26, data));
        // 9 rows of four strings make 36.
        assertEquals(36, rows.length);
        for (int r = 0; r < names.length; r++)
            assertEquals(names[r], rows[4 * r]);
        // Bytes 1 to 4 give 0x04030201 = 67305985; the eight counters follow, two bytes each, so
        // the last one is 19,20 = 0x1413.
        assertArrayEquals(new String[] { "0x04030201", "67305985", "[Tick]" }, Arrays.copyOfRange(rows, 1, 4));
        assertArrayEquals(new String[] { "0x1211", "4625", "[Count]" }, Arrays.copyOfRange(rows, 29, 32));
        assertArrayEquals(new String[] { "0x1413", "5139", "[Count]" }, Arrays.copyOfRange(rows, 33, 36));
        data[3] = (byte) 0xF0;
        // 0xF0030201 is printed unsigned as 4026728961.
        assertArrayEquals(new String[] { "0xF0030201", "4026728961" }, Arrays.copyOfRange(TMDecoder.decodeValues(tm(1, 3, 26, data)), 1, 3));
    }

    @Test
    public void decodeValuesOfTestServiceAndUndecodedPackets()
    {
        assertArrayEquals(new String[] { "Connection Test", "0x01", "OK", "[Report]" }, TMDecoder.decodeValues(tm(1, 17, 2)));
        assertEquals("DEFAULT", TMDecoder.decodeValues(tm(1, 17, 1))[2]);
        String[] none = { "--", "--", "--", "--" };
        // A packet with no decoder gives one row of four "--".
        assertArrayEquals(none, TMDecoder.decodeValues(tm(2, 3, 25)));
        assertArrayEquals(none, TMDecoder.decodeValues(tm(1, 4, 1)));
    }
}
