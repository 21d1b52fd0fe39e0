/*
 * Holds one received packet's decoded fields, its received and recomputed CRC, and check results.
 */
package ixdeNor;

public class DataLinkPacket
{
    public byte[] TX_Header = null;
    
    public int packetLength = 0;
    
    public byte[] data = null;
    
    public byte[] crc = null;
    public byte[] crcCalc = null;
    public boolean valid_crc = false;
    
    public boolean valid_manchester = true;
}
