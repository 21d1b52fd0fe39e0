/*
 * Checks how generateTM and generateTC pack the header bits, size the packet, and cut, pad or fill
 * the payload.
 */
package talsaZo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeneratorTest
{
    @Test
    public void generateTMPacksHeaderAndCutsOrPadsThePayload()
    {
        byte[] tm = Generator.generateTM(0x13, 1, 130, 0x43, 25, new byte[] { 9, 8, 7 });
        assertEquals(32, tm.length);
        // APID 0x13 loses its high bits and gives 0x03; 0x43 likewise gives service type 3.
        assertEquals(0x03, tm[0]);
        // Sequence flag 1 sets the top bit, and counter 130 keeps only its low 7 bits, 2, which
        // gives 0x82.
        assertEquals((byte) 0x82, tm[1]);
        assertEquals(0x03, tm[2]);
        assertEquals(25, tm[3]);
        assertEquals(9, tm[4]);
        assertEquals(7, tm[6]);
        assertEquals(0, tm[7]);
        assertEquals(0, tm[31]);

        byte[] tooLong = new byte[40];
        for (int i = 0; i < tooLong.length; i++)
            tooLong[i] = (byte) (i + 1);
        tm = Generator.generateTM(1, 0, 5, 3, 25, tooLong);
        assertEquals(32, tm.length);
        assertEquals(0x05, tm[1]);
        // Only 28 of the 40 bytes fit after the 4-byte header, so the last one is tooLong[27],
        // which is 28.
        assertEquals(28, tm[31]);
    }

    @Test
    public void generateTCMarksTelecommandAcksAndFillsTheTail()
    {
        byte[] tc = Generator.generateTC(2, 1, 3, true, false, 17, 1, new byte[] { 0x11 });
        assertEquals(64, tc.length);
        assertEquals((byte) 0x82, tc[0]);
        assertEquals((byte) 0x83, tc[1]);
        assertEquals((byte) 0x91, tc[2]);
        assertEquals(1, tc[3]);
        assertEquals(0x11, tc[4]);
        assertEquals(0, tc[31]);
        // The last 32 bytes of a telecommand hold their own index.
        for (int i = 32; i < 64; i++)
            assertEquals(i, tc[i]);

        assertEquals(0x51, Generator.generateTC(2, 1, 3, false, true, 17, 1, new byte[0])[2]);
    }
}
