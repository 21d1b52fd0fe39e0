/*
 * Checks five CRC-16 classes against known check values, and the exact console text of the
 * test_CRC program.
 */
package ixdeNor.mhk_crc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CRCBaseTest
{
    @Test
    public void fiveCRC16ChecksumsOfTheCheckString()
    {
        // "123456789" is the usual check input in CRC catalogues.
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        Object[][] table = {
            { new CRC16CCITT(), 0x29B1 },
            { new CRC16IBM(), 0xFEE8 },
            { new CRC16IBM_REF(), 0xBB3D },
            { new CRC16IEC16(), 0x460A },
            { new CRC16Biacheva(), 0x6774 },
        };
        for (Object[] row : table)
        {
            int crc = (Integer) row[1];
            assertArrayEquals(row[0].getClass().getSimpleName(),
                    new byte[] { (byte) (crc >> 8), (byte) crc }, ((CRCBase) row[0]).Generate(check));
        }
        // Empty input gives the CCITT start value, 0xFFFF.
        assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFF }, new CRC16CCITT().Generate(new byte[0]));
    }

    @Test
    public void testCRCPrintsTheIBMChecksumOfATestTelecommand()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try
        {
            test_CRC.main(new String[0]);
        }
        finally
        {
            // System.out is put back in finally, so a throwing main does not silence later tests.
            System.setOut(old);
        }
        assertEquals("Output: ca 28", out.toString().trim());
    }
}
