/*
 * Checks that generateItem splits the four header bytes into their fields and keeps the rest as
 * data.
 */
package talsaZo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PacketCueItemTest
{
    @Test
    public void generateItemParsesEveryHeaderField()
    {
        // 0x83 gives TC/TM flag 1 and APID 3; 0x8A gives sequence flag 1 and counter 10; 0xC5
        // gives ack 3 and service type 5; 0x59 gives subtype 25 (0x19).
        byte[] data = { (byte) 0x83, (byte) 0x8A, (byte) 0xC5, (byte) 0x59, 1, 2, 3 };
        PacketCueItem item = PacketCueItem.generateItem(data, true, 1234L, "op");

        assertArrayEquals(new byte[] { (byte) 0x83, (byte) 0x8A, (byte) 0xC5, (byte) 0x59 }, item.headerBytes);
        assertEquals(1, item.Packet.tctmFlag);
        assertEquals(3, item.Packet.apid);
        assertEquals(1, item.Packet.sequenceFlag);
        assertEquals(10, item.Packet.sequenceCounter);
        assertEquals(3, item.Packet.ack);
        assertEquals(5, item.Packet.serviceType);
        assertEquals(25, item.Packet.serviceSubType);
        assertArrayEquals(new byte[] { 1, 2, 3 }, item.Packet.datafield);
        assertEquals(1234L, item.timestamp);
        assertEquals("op", item.userName);
        assertTrue(item.reported);

        // A packet of exactly four bytes gives an empty data field, not null.
        assertEquals(0, PacketCueItem.generateItem(new byte[] { 1, 2, 3, 4 }, false, 0, "op").Packet.datafield.length);
    }
}
