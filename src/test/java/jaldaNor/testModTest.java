/*
 * Captures what testMod.mod prints and checks the line count and that every line is a number
 * within ±1.
 */
package jaldaNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class testModTest
{
    @Test
    public void printsEightBitsOfSamplesWithinUnitRange()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try
        {
            testMod.mod();
        }
        finally
        {
            System.setOut(old);
        }
        String[] lines = out.toString().trim().split("\\R");
        // The test fixes the count at exactly 584 printed lines.
        assertEquals(584, lines.length);
        for (String line : lines)
            assertTrue(line, Math.abs(Double.parseDouble(line)) <= 1.0);
    }
}
