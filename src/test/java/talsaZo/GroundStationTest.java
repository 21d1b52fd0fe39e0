/*
 * Runs GroundStation.main on its own thread, with System.out captured and System.in fed from a
 * pipe. A second Layer1, standing in for the satellite, shares the loopback with it. The test
 * sends a housekeeping frame and waits for its decoded print. It then types a bad line and a good
 * one and watches the satellite's bits for the telecommand's frame. Closing the pipe must end
 * main.
 */
package talsaZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import ixdeNor.Layer2;
import jaldaNor.Layer1;

/**
 * GroundStation on the sound-card stand-in (stubs/), with a second Layer1 on the same loopback as
 * the satellite.
 */
public class GroundStationTest
{
    /**
     * This is the sync word and framing that GroundStation uses, so its receiver accepts these
     * frames.
     */
    private static final byte[] SYNC = { (byte) 0x9D };

    private static byte[] frame(byte[] packet)
    {
        return new Layer2().Generate(8, SYNC, null, true, packet, true, Layer2.CRCPOLYNOMIAL_CRC16_CCITT, Layer2.CRCTYPE_PACKET,
                                     false, (short) 0, (byte) 0);
    }

    /**
     * Polls every 20 ms and gives up after 10 s without failing; the assertions that follow
     * decide.
     */
    private static void await(BooleanSupplier done) throws InterruptedException
    {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; )
            Thread.sleep(20);
    }

    @Test
    public void printsReceivedTelemetryAndSendsTypedTelecommands() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PipedOutputStream typed = new PipedOutputStream();
        PrintStream oldOut = System.out;
        InputStream oldIn = System.in;
        System.setOut(new PrintStream(out, true));
        System.setIn(new PipedInputStream(typed));
        // The loopback hands every write to every open input, so the satellite hears the station
        // and the station hears the satellite.
        Layer1 satellite = new Layer1();
        Thread station = new Thread(() -> {
            try
            {
                GroundStation.main(new String[] { "0", "0" });
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        try
        {
            satellite.open(0, 0, 1200, 1250, 2500);
            station.start();
            // The usage line shows that main has opened Layer1 and is reading input.
            await(() -> out.toString().contains("APID ST SS"));

            byte[] hk = new byte[23];
            // Data bytes 4 and 5 form the little-endian temperature 0x0400, which TMDecoderTest
            // maps to +12.5.
            hk[5] = 0x04;
            satellite.write(frame(Generator.generateTM(1, 1, 0, 3, 25, hk)));
            await(() -> out.toString().contains("+12.5"));
            String printed = out.toString();
            assertTrue(printed, printed.contains("OBC | Housekeeping and diagnostic data reporting service | Housekeeping Parameter #1 Report | "));
            assertTrue(printed, printed.contains("Temperature\t0x0400\t+12.5\t[°C]"));

            // "x" is rejected and prints the usage line again; "1 17 1" becomes telecommand APID
            // 1, ST 17, SS 1 with sequence counter 0.
            typed.write("x\n1 17 1\n".getBytes(StandardCharsets.UTF_8));
            typed.flush();
            byte[] tcFrame = frame(Generator.generateTC(1, Const.SF_STANDALONE_PACKET, 0, false, false, 17, 1, new byte[0]));
            StringBuilder expected = new StringBuilder();
            // The expected bits skip the 8 preamble bytes and the final byte, and run from the
            // sync word through the CRC, most significant bit first.
            for (int i = 8; i < tcFrame.length - 1; i++)
                for (int k = 7; k >= 0; k--)
                    expected.append((tcFrame[i] >> k) & 1);
            StringBuilder heard = new StringBuilder();
            await(() -> {
                while (satellite.getFIFOSize() > 0)
                    heard.append(satellite.getBit());
                return heard.indexOf(expected.toString()) >= 0;
            });
            assertTrue(heard.indexOf(expected.toString()) >= 0);
            // Splitting on it gives 3 pieces, so the usage line was printed twice: once at the
            // start and once after "x".
            assertEquals(3, out.toString().split("APID ST SS", -1).length);
            assertTrue(out.toString().contains("Sent: OBC | Test service | Perform Connection Test | "));

            // Closing the pipe makes readLine return null, which ends main's loop.
            typed.close();
            station.join(10000);
            assertFalse(station.isAlive());
        }
        finally
        {
            satellite.close();
            System.setOut(oldOut);
            System.setIn(oldIn);
        }
    }
}
