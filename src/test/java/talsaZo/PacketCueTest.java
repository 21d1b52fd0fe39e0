/*
 * Checks that PacketCue keeps items in insertion order, and how its remove and clear calls change
 * that order and size.
 */
package talsaZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PacketCueTest
{
    @Test
    public void holdsItemsInOrderAndRemovesThem()
    {
        PacketCue cue = new PacketCue();
        PacketCueItem[] items = new PacketCueItem[3];
        for (int i = 0; i < items.length; i++)
        {
            items[i] = PacketCueItem.generateItem(new byte[] { (byte) i, 0, 0, 0 }, false, i, "op");
            cue.addCue(items[i]);
        }
        assertEquals(3, cue.getSize());
        assertSame(items[0], cue.getItem(0));
        assertSame(items[2], cue.getItem(2));

        cue.removeItem(1);
        assertEquals(2, cue.getSize());
        // Removing index 1 shifts the last item down to index 1.
        assertSame(items[2], cue.getItem(1));

        // With two items, -1 and 2 are out of range; the cue is expected to ignore them without
        // throwing.
        cue.removeItem(-1);
        cue.removeItem(2);
        assertEquals(2, cue.getSize());

        cue.clear();
        assertEquals(0, cue.getSize());
    }
}
