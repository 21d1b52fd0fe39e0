/*
 * Checks Layer2 end to end by feeding the frames that Generate builds into a receiver one bit at a
 * time. One test tries every combination of Manchester coding, CRC polynomial 0 to 4, CRC type, TX
 * header and length byte. Others check that a corrupted, unwanted or oversized frame gives no
 * packet, and that an empty frame leaves the receiver ready for the next one. The last test pins
 * down the byte layout that Generate produces.
 */
package ixdeNor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import talsaZo.Generator;

public class Layer2Test
{
    private static final byte[] SYNC = { (byte) 0x2D, (byte) 0xD4 };

    private static void feed(Layer2 rx, byte[] frame)
    {
        // The bits go in most significant first, so 0x2D enters as 0,0,1,0,1,1,0,1.
        for (byte b : frame)
            for (int k = 7; k >= 0; k--)
                rx.Assemble((b >> k) & 1);
    }

    private static Layer2 receiver(int txh, boolean length, short poly, short type, boolean manchester, short mtype, byte polarity)
    {
        Layer2 rx = new Layer2();
        // Every receiver here expects 4 preamble bytes and checks a CRC; the caller picks the
        // rest.
        rx.InitReceiver(4, SYNC, txh, length, true, poly, type, manchester, mtype, polarity);
        return rx;
    }

    private static byte[] data64()
    {
        byte[] data = new byte[64];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 3 + 1);
        return data;
    }

    @Test
    public void framesFromGenerateComeBackWhole()
    {
        // { use Manchester, Manchester type, polarity }
        Object[][] codings = {
            { false, ManchesterEncoder.Thomas, (byte) 0x00 },
            { false, ManchesterEncoder.Thomas, (byte) 0xFF },
            { true, ManchesterEncoder.Thomas, (byte) 0x00 },
            { true, ManchesterEncoder.Thomas, (byte) 0xFF },
            { true, ManchesterEncoder.IEEE, (byte) 0x00 },
            { true, ManchesterEncoder.IEEE, (byte) 0xFF },
        };
        byte[] tm = Generator.generateTM(1, 1, 7, 3, 25, new byte[] { 0x10, 0x27 });
        // 6 codings × 5 polynomials × 2 types × 2 headers × 2 length settings make 240 frames,
        // each sent to a fresh receiver.
        for (Object[] c : codings)
            for (short poly = 0; poly <= 4; poly++)
                for (short type = 0; type <= 1; type++)
                    for (byte[] header : new byte[][] { null, { 0x5A, (byte) 0xA5 } })
                        for (boolean length : new boolean[] { true, false })
                        {
                            // The combination is put into every assertion message, so a failure
                            // names the settings that broke.
                            String what = c[0] + "/" + c[1] + "/" + c[2] + "/" + poly + "/" + type + "/" + (header != null) + "/" + length;
                            // Without a length byte, the test sends 64 bytes and expects
                            // packetLength 64 back.
                            byte[] data = length ? tm : data64();
                            // The header length is 2 exactly when the two-byte header is sent.
                            Layer2 rx = receiver(header == null ? 0 : 2, length, poly, type, (Boolean) c[0], (Short) c[1], (Byte) c[2]);
                            feed(rx, new Layer2().Generate(8, SYNC, header, length, data, true, poly, type, (Boolean) c[0], (Short) c[1], (Byte) c[2]));
                            assertEquals(what, 1, rx.getPacketsSize());
                            DataLinkPacket packet = rx.getPacket();
                            assertArrayEquals(what, data, packet.data);
                            assertArrayEquals(what, header, packet.TX_Header);
                            assertEquals(what, data.length, packet.packetLength);
                        }
    }

    @Test
    public void framesThatBreakTheRulesGiveNoPacket()
    {
        Layer2 gen = new Layer2();
        short ccitt = Layer2.CRCPOLYNOMIAL_CRC16_CCITT;
        byte[] tm = Generator.generateTM(1, 1, 7, 3, 25, new byte[] { 0x10, 0x27 });

        byte[] flipped = gen.Generate(8, SYNC, null, true, tm, true, ccitt, Layer2.CRCTYPE_PACKET, false, (short) 0, (byte) 0);
        // With 8 preamble bytes, 2 sync bytes and a length byte, the data starts at index 11, so
        // this flips one bit of data byte 4 and the CRC no longer matches.
        flipped[15] ^= 0x04;
        // A correctly framed telecommand is also expected to give no packet.
        byte[] tc = gen.Generate(8, SYNC, null, true, Generator.generateTC(1, 1, 0, false, false, 17, 1, new byte[0]),
                                 true, ccitt, Layer2.CRCTYPE_PACKET, false, (short) 0, (byte) 0);
        // 64 bytes with the CRC over the data only, so only the length byte, raised to 65, is wrong
        byte[] oversized = gen.Generate(8, SYNC, null, true, data64(), true, ccitt, Layer2.CRCTYPE_DATAONLY, false, (short) 0, (byte) 0);
        // The unchanged frame is first shown to pass, so that the later rejection can come only
        // from the length byte.
        Layer2 rx = receiver(0, true, ccitt, Layer2.CRCTYPE_DATAONLY, false, (short) 0, (byte) 0);
        feed(rx, oversized);
        assertEquals(1, rx.getPacketsSize());
        // Index 10 is the length byte, right after the 8 preamble bytes and the 2 sync bytes.
        oversized[10] = 65;

        for (byte[] frame : new byte[][] { flipped, tc, oversized })
        {
            // Each receiver uses the same CRC type that its frame was built with.
            rx = receiver(0, true, ccitt, frame == oversized ? Layer2.CRCTYPE_DATAONLY : Layer2.CRCTYPE_PACKET, false, (short) 0, (byte) 0);
            feed(rx, frame);
            assertEquals(0, rx.getPacketsSize());
        }
    }

    @Test
    public void aZeroLengthFrameEndsWithoutPacketAndTheNextFrameComesThrough()
    {
        Layer2 gen = new Layer2();
        short ccitt = Layer2.CRCPOLYNOMIAL_CRC16_CCITT;
        byte[] tm = Generator.generateTM(1, 1, 7, 3, 25, new byte[] { 0x10, 0x27 });
        Layer2 rx = receiver(0, true, ccitt, Layer2.CRCTYPE_PACKET, false, (short) 0, (byte) 0);

        // After the frame with length 0, the test checks that the receiver gives no packet and
        // still finds the next sync word.
        feed(rx, gen.Generate(8, SYNC, null, true, new byte[0], true, ccitt, Layer2.CRCTYPE_PACKET, false, (short) 0, (byte) 0));
        assertEquals(0, rx.getPacketsSize());
        feed(rx, gen.Generate(8, SYNC, null, true, tm, true, ccitt, Layer2.CRCTYPE_PACKET, false, (short) 0, (byte) 0));
        assertEquals(1, rx.getPacketsSize());
        assertArrayEquals(tm, rx.getPacket().data);
    }

    @Test
    public void generateBoundsThePreambleAndOrdersTheSyncWord()
    {
        Layer2 gen = new Layer2();
        byte[] data = { 1, 2 };

        byte[] frame = gen.Generate(-3, new byte[] { 0x12, 0x34 }, null, false, data, false, (short) 0, (short) 0, false, (short) 0, (byte) 0);
        // A preamble of -3 is expected to give one 0x55 byte, and 0 to give none; the sync bytes
        // come out in reverse order, and one 0x55 byte follows the data.
        assertArrayEquals(new byte[] { 0x55, 0x34, 0x12, 1, 2, 0x55 }, frame);
        frame = gen.Generate(0, new byte[] { 0x12, 0x34 }, null, true, data, false, (short) 0, (short) 0, false, (short) 0, (byte) 0);
        // With the length flag, byte 2 (the data length) comes between the sync word and the data.
        assertArrayEquals(new byte[] { 0x34, 0x12, 2, 1, 2, 0x55 }, frame);

        frame = gen.Generate(600, new byte[0], null, false, data, false, (short) 0, (short) 0, false, (short) 0, (byte) 0);
        // The preamble is capped at 512 bytes; the empty sync word becomes 0x9D; then come 2 data
        // bytes and the closing 0x55.
        assertEquals(512 + 1 + 2 + 1, frame.length);
        assertEquals(0x55, frame[511]);
        assertEquals((byte) 0x9D, frame[512]);
        assertEquals(0x55, frame[frame.length - 1]);
    }
}
