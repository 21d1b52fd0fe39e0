/*
 * Checks the two Manchester codings both ways, on one byte and on every pair of half-bits.
 */
package ixdeNor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ManchesterEncoderTest
{
    @Test
    public void codesAndDecodesThomasAndIEEE()
    {
        ManchesterEncoder thomas = new ManchesterEncoder(ManchesterEncoder.Thomas);
        ManchesterEncoder ieee = new ManchesterEncoder(ManchesterEncoder.IEEE);

        // Thomas turns each 1 into the half-bits 1,0 and each 0 into 0,1, so 1111 gives 0xAA and
        // 0000 gives 0x55; IEEE is the reverse.
        assertArrayEquals(new byte[] { (byte) 0xAA, 0x55 }, thomas.Code((byte) 0xF0));
        assertArrayEquals(new byte[] { 0x55, (byte) 0xAA }, ieee.Code((byte) 0xF0));

        // { first, second, Thomas bit, IEEE bit }, with fallback 7 for the equal pairs
        int[][] table = { { 1, 0, 1, 0 }, { 0, 1, 0, 1 }, { 0, 0, 7, 7 }, { 1, 1, 7, 7 } };
        for (int[] row : table)
        {
            // The pairs 0,0 and 1,1 are not valid codes, so DeCode returns the fallback passed in.
            assertEquals(row[2], thomas.DeCode(row[0], row[1], 7));
            assertEquals(row[3], ieee.DeCode(row[0], row[1], 7));
        }
    }
}
