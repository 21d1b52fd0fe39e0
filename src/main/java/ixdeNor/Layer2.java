/*
 * Frames bytes into a line-bit packet for sending and recovers packets from a received bit stream.
 * Generate writes preamble, sync word, optional header, length byte, data and CRC, optionally
 * Manchester-codes that frame, and appends one trailing byte. On the receive side, InitReceiver
 * stores the settings and builds the expected preamble-plus-sync bit pattern. After that, Assemble
 * takes one line bit per call: it feeds the bit to each running DataLinkPacketFactory, queues
 * finished packets that pass its checks, then slides the bit into a window and starts a new
 * factory when the window matches the pattern.
 */
package ixdeNor;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import ixdeNor.mhk_crc.CRC16Biacheva;
import ixdeNor.mhk_crc.CRC16CCITT;
import ixdeNor.mhk_crc.CRC16IBM;
import ixdeNor.mhk_crc.CRC16IBM_REF;
import ixdeNor.mhk_crc.CRC16IEC16;

public class Layer2
{
    public static final short CRCPOLYNOMIAL_CRC16_CCITT = 0;
    public static final short CRCPOLYNOMIAL_CRC16_IBM = 1;
    public static final short CRCPOLYNOMIAL_CRC16_IBM_REF = 2;
    public static final short CRCPOLYNOMIAL_CRC16_IEC16 = 3;
    public static final short CRCPOLYNOMIAL_CRC16_BIACHEVA = 4;
    
    /**
     * Any CRC type other than CRCTYPE_DATAONLY is handled like CRCTYPE_PACKET, where the CRC
     * covers header, length byte and data.
     */
    public static final short CRCTYPE_DATAONLY = 0;
    public static final short CRCTYPE_PACKET = 1;
   
    /**
     * Preamble byte values sent in place of 0x55 when Manchester is on; their coded form decides
     * the receiver's preamble pattern.
     */
    public static final byte MANCHETSER_POLARITY_0xFF = (byte) 0xFF;
    public static final byte MANCHETSER_POLARITY_0x00 = (byte) 0x00;
    
    private static final byte DEFAULT_SYNC_WORD = (byte) 0x9D;
  
    /**
     * Reused by every Generate call and reset at its start.
     */
    private ByteArrayOutputStream Buffer = new ByteArrayOutputStream();
    
    private CRC16Biacheva TX_CRC4 = new CRC16Biacheva();
    private CRC16IEC16 TX_CRC3 = new CRC16IEC16();
    private CRC16IBM_REF TX_CRC2 = new CRC16IBM_REF();
    private CRC16IBM TX_CRC1 = new CRC16IBM();
    private CRC16CCITT TX_CRC0 = new CRC16CCITT();
            
    /**
     * Generate codes with MCI for the IEEE type and with MCT for any other type.
     */
    private ManchesterEncoder MCT = new ManchesterEncoder(ManchesterEncoder.Thomas);
    private ManchesterEncoder MCI = new ManchesterEncoder(ManchesterEncoder.IEEE);
    
    private int RX_PreambleLengthInBytes;
    private byte[] RX_SyncWord;
    private int RX_TXHeaderLength;
    private boolean RX_PacketLength;
    private short RX_CRCPolynomial;
    private short RX_CRCType;
    private boolean RX_useManchester;
    private boolean RX_useCRC;
    private short RX_ManchesterType;
    
    /**
     * Sliding window of the last PreLength + SynLength received line bits, filled with 1s by
     * InitReceiver.
     */
    private ArrayList<Integer> ShiftReg = new ArrayList<Integer>();
    
    /**
     * Several factories can run at once, since each pattern match starts one while earlier ones
     * keep reading.
     */
    private ArrayList<DataLinkPacketFactory> assemblers = new ArrayList<DataLinkPacketFactory>();
    
        /**
         * Preamble and sync lengths in line bits, doubled under Manchester; Pattern holds the
         * expected bits for the whole window, preamble first.
         */
        private int PreLength;
        private int SynLength;
        private int[] Pattern;
        private ManchesterEncoder M;
        /**
         * Line-bit count handed to each new factory for its first phase.
         */
        private int Cntr;
    
    private ArrayList<DataLinkPacket> packets = new ArrayList<DataLinkPacket>();
    
    /**
     * False until InitReceiver has built the pattern.
     */
    private boolean ready;
    
    public Layer2()
    {
        setReady(false);
    }

    public synchronized boolean getReady()
    {
        return ready;
    }
    
    public synchronized void setReady(boolean b)
    {
        ready = b;
    }
    
    /**
     * Must run before Assemble. Returns the expected preamble and sync line-bit pattern as a
     * string of 0s and 1s. The preamble expected is the one Generate sends with the same settings.
     */
    public String InitReceiver(int RX_PreambleLengthInBytes, byte[] RX_SyncWord, int RX_TXHeaderLength, boolean RX_PacketLength, 
                               boolean RX_useCRC, short RX_CRCPolynomial, short RX_CRCType, boolean RX_useManchester, short RX_ManchesterType,
                               byte RX_ManchesterPolyarity)
    {
        this.RX_PreambleLengthInBytes = RX_PreambleLengthInBytes;
        // Generate sends the default sync word in place of an empty or over-long one.
        if(RX_SyncWord.length == 0 || RX_SyncWord.length > 4)
            RX_SyncWord = new byte[] { DEFAULT_SYNC_WORD };
        this.RX_SyncWord = RX_SyncWord;
        this.RX_TXHeaderLength = RX_TXHeaderLength;
        this.RX_PacketLength = RX_PacketLength;
        this.RX_useCRC = RX_useCRC;
        this.RX_CRCPolynomial = RX_CRCPolynomial;
        this.RX_CRCType = RX_CRCType;
        this.RX_useManchester = RX_useManchester;
        this.RX_ManchesterType = RX_ManchesterType;
        
        Cntr = 0;
        
        // Example: 2 preamble bytes and a 1-byte sync give 16 + 8 = 24 window bits, or 48 with
        // Manchester.
        PreLength = this.RX_PreambleLengthInBytes * 8;
        SynLength = this.RX_SyncWord.length*8;
        
        if(RX_useManchester)
        {
            M = new ManchesterEncoder(RX_ManchesterType);
            PreLength *= 2;
            SynLength *= 2;
        }
        
        //invert the byte order
        byte[] tempSync = new byte[RX_SyncWord.length];

        // Reversed into the order Generate sends: sync {0x12, 0x34} is expected as 0x34 then 0x12.
        if(RX_SyncWord.length > 0 && RX_SyncWord.length <= 4)
        {
            for(int j = 0; j < RX_SyncWord.length; j++)
            {
                tempSync[j] = RX_SyncWord[(RX_SyncWord.length - 1) - j];
            }
        }

        // The clone keeps this.RX_SyncWord intact when the bit loop below shifts tempSync in
        // place.
        this.RX_SyncWord = tempSync.clone();
        
        // An all-1s window cannot match the alternating preamble, so no match is found until real
        // bits have shifted in.
        ShiftReg.clear();
        for(int i = 0; i < PreLength + SynLength; i++)
            ShiftReg.add(1);
        
        Pattern = new int[PreLength + SynLength];
        
        // Declared outside the loops so the sync bits are written on from index PreLength.
        int i;
        
        // The pattern is in line bits. Generate sends 0x55 without Manchester, and with it the
        // polarity byte coded by the chosen type; a coded 0x55 starts 0,1,0,1, the first branch.
        if(!RX_useManchester || M.Code(RX_ManchesterPolyarity)[0] == 0x55)
        {
            // Example: the Thomas type codes polarity 0x00 as 0x55 and gives 0,1,0,1,…; the IEEE
            // type codes 0x00 as 0xAA and takes the 1,0,1,0 branch below.
            for(i = 0; i < PreLength; i++)
            {
                if(i % 2 == 0)
                    Pattern[i] = 0;
                else
                    Pattern[i] = 1;
            }
        }
        else
        {
            for(i = 0; i < PreLength; i++)
            {
                if(i % 2 == 0)
                    Pattern[i] = 1;
                else
                    Pattern[i] = 0;
            }
        }

        //the sync word is manchester encoded on its own
        if(RX_useManchester)
        {
            // Each reversed sync byte becomes two coded bytes, so tempSync doubles to fill
            // SynLength.
            int h = 0;
            tempSync = new byte[this.RX_SyncWord.length*2];
            for(int m = 0; m < this.RX_SyncWord.length; m++)
            {
                byte[] t = M.Code(this.RX_SyncWord[m]);
                tempSync[h++] = t[0];
                tempSync[h++] = t[1];
            }
        }
        
        // Bits go MSB first because tempSync[k] is shifted left after each read: the sync byte
        // 0x0F adds 0,0,0,0,1,1,1,1.
        for(int k = 0; k < tempSync.length; k++)
        {
            for(int j = 0; j < 8; j++)
            {
                Pattern[i++] = (tempSync[k] & 0x80) >> 7;
                tempSync[k] <<= 1;
            }
        }
        
        // Example: 1 preamble byte and sync 0x0F without Manchester return 0101010100001111.
        String retval = "";
        for(i = 0; i < Pattern.length; i++)
            retval += Integer.toString(Pattern[i]);
        
        setReady(true);
        return retval;
    }

    public void Assemble(int NewBit)
    {
        // Running factories see the bit before the window does, so a factory created on this call
        // starts reading with the next bit after the sync word.
        int size = assemblers.size();
        if(0 < size)
        {
            for(int i = 0; i < size; i++)
            {
                assemblers.get(i).Assemble(NewBit);
                if(assemblers.get(i).ready)
                {
                    DataLinkPacket packet = assemblers.get(i).getPacket();
                    // packetLength is tested first, so a zero-length packet, whose data was never
                    // set, is dropped before data[0] is read; -1 marks an over-long length, and a
                    // set top bit in the first data byte also drops the packet.
                    if(packet.packetLength > 0 && packet.valid_crc && (packet.data[0] & 0x80) == 0)
                        addNewPacket(packet);
                    // Removal shifts later factories down, so size and i step back to reach the
                    // next one.
                    assemblers.remove(i);
                    size--;
                    i--;
                }
            }
        }
        
        // The window keeps its length: each new bit is appended and the oldest removed.
        ShiftReg.add(ShiftReg.size(), NewBit);
        ShiftReg.remove(0);
        
        int cnt = 0;
        int barker = 0;
        
        // A match adds 1 and a miss subtracts 1, so cnt equals PreLength only when every preamble
        // bit matches.
        for(int i = 0; i < PreLength; i++)
            if(ShiftReg.get(i) == Pattern[i])
                cnt++;
            else
                cnt--;

        //this compares the sync word pattern and the section of shift register bits 
        //it assumes that both are encoded in the same way
        if(RX_useManchester)
        {
            // Under Manchester the sync is compared per decoded pair, not per line bit.
            for(int i = Pattern.length - SynLength; i < Pattern.length; i+=2)
            {
                if(M.DeCode(ShiftReg.get(i), ShiftReg.get(i + 1), 1) == M.DeCode(Pattern[i], Pattern[i + 1], 1))
                    barker++;
                else
                    barker--;
            }
        }
        else
        {
            for(int i = Pattern.length - SynLength; i < Pattern.length; i++)
                if(ShiftReg.get(i) == Pattern[i])
                    barker++;
                else
                    barker--;
        }
        
        // The sync count target is the number of comparisons made: a 1-byte sync is 16 line bits
        // under Manchester but 8 pairs, so the limit halves to 8.
        int Slimit = SynLength;
        if(RX_useManchester)
            Slimit /= 2;
        
        // A full match on both parts starts a factory; its first phase is whichever of header,
        // length byte or data comes first.
        if(cnt == PreLength && barker == Slimit)
        {
            
              int txhBufflen = 0;
              int PLLength = 0;
              int DataLength = 0;
              
            int st = 0;
            
            if(RX_TXHeaderLength > 0)
            {
                // Header bytes to line bits: 2 header bytes give 16, or 32 with Manchester.
                Cntr = RX_TXHeaderLength*8;
                if(RX_useManchester)
                    Cntr *= 2;
                
                txhBufflen = Cntr;
                
                // start with the TX header phase
                st = DataLinkPacketFactory.PHASE_TXHEADER;
            }
            else if(RX_PacketLength)
            {
                Cntr = 8;
                if(RX_useManchester)
                    Cntr *= 2;
                
                PLLength = Cntr;
                // start with the packet length phase
                st = DataLinkPacketFactory.PHASE_PACKETLENGTH;
            }
            else
            {
                // With neither header nor length byte the receiver reads a fixed 64 data bytes.
                Cntr = 64*8;
                if(RX_useManchester)
                    Cntr *= 2;
                
                DataLength = Cntr;

                // start with the data phase
                st = DataLinkPacketFactory.PHASE_DATA;
            }
            
            // Only the buffer length for the starting phase is non-zero; the factory sizes the
            // later phases itself.
            assemblers.add(new DataLinkPacketFactory(st, RX_useManchester, RX_ManchesterType, RX_PacketLength, RX_useCRC, RX_CRCType, RX_CRCPolynomial, 
                                                     txhBufflen, PLLength, DataLength, Cntr));
        }
    }
    
    public byte[] Generate(int PreambleLength, byte[] SyncWord, byte[] TXHeader, boolean PacketLength, byte[] Data,
                           boolean useCRC, short CRCPolynomial, short CRCType, boolean useManchester, short ManchesterType, byte ManchesterPolyarity)
    {
        Buffer.reset();


        // The preamble length is clamped: a negative value becomes 1, over 512 becomes 512, and 0
        // sends no preamble.
        if(PreambleLength < 0)
            PreambleLength = 1;// adjustment of the preamble if negative
        if(PreambleLength > 512)
            PreambleLength = 512;// adjustment of the preamble if too long
        
        
        byte[] temp = new byte[PreambleLength];
        // With Manchester the polarity byte is repeated, because after coding it sets the preamble
        // pattern the receiver expects.
        for(int i = 0; i < PreambleLength; i++)
        {
            if(useManchester)
                temp[i] = ManchesterPolyarity;
            else
                temp[i] = 0x55;
        }
        Buffer.write(temp, 0, temp.length);
        
        //invert the byte order
        if(SyncWord.length > 0 && SyncWord.length <= 4)
        {
            byte[] tempSync = new byte[SyncWord.length];
            for(int i = 0; i < SyncWord.length; i++)
            {
                tempSync[i] = SyncWord[(SyncWord.length - 1) - i];
            }
            Buffer.write(tempSync, 0, tempSync.length);
        }
        else
        {//add a default sync word
            Buffer.write(DEFAULT_SYNC_WORD);
        }
        // A packet CRC starts here, after the preamble and the sync word sent.
        int start = Buffer.size();
        
        // A header is sent only when it has 1 to 4 bytes.
        if(TXHeader != null && TXHeader.length > 0 && TXHeader.length <= 4)
            Buffer.write(TXHeader, 0, TXHeader.length);

        // Data longer than 64 bytes is left out together with its length byte, since the receiver
        // caps the length at 64.
        if(PacketLength && Data != null && Data.length <= 64)
        {
            Buffer.write(Data.length & 0xFF);
        }
        
        if(Data != null && Data.length <= 64)
            Buffer.write(Data, 0, Data.length);
        
        if(useCRC)
        {
            switch(CRCType)
            {
                case CRCTYPE_DATAONLY:
                    // The data-only CRC uses a copy of Data, or an empty array when Data is null.
                    temp = Data != null ? Data.clone() : new byte[0];
                    break;
        
                default:
                    // The packet CRC covers everything written after the sync word: header, length
                    // byte and data.
                    int length = Buffer.size()
                                 - start;
        
                    ByteArrayOutputStream t = new ByteArrayOutputStream();
                    t.write(Buffer.toByteArray(), start, length);
                    temp = t.toByteArray();
                    break;
            }
            
            // The two CRC bytes go out in the order the CRC object returns them, which
            // DataLinkPacketFactory compares byte by byte.
            switch(CRCPolynomial)
            {
                case CRCPOLYNOMIAL_CRC16_IBM:
                    Buffer.write(TX_CRC1.Generate(temp), 0, 2);
                    break;

                case CRCPOLYNOMIAL_CRC16_IBM_REF:
                    Buffer.write(TX_CRC2.Generate(temp), 0, 2);
                    break;

                case CRCPOLYNOMIAL_CRC16_IEC16:
                    Buffer.write(TX_CRC3.Generate(temp), 0, 2);
                    break;
                    
                case CRCPOLYNOMIAL_CRC16_BIACHEVA:
                    Buffer.write(TX_CRC4.Generate(temp), 0, 2);
                    break;

                default:
                    Buffer.write(TX_CRC0.Generate(temp), 0, 2);
            }
        }
        
        if(useManchester)
        {
            //encode section for manchester
            temp = Buffer.toByteArray();
            // The whole frame, preamble and sync included, is recoded at two bytes per byte, so a
            // 10-byte frame becomes 20.
            Buffer.reset();
            
            switch(ManchesterType)
            {
                case ManchesterEncoder.IEEE:
                    for (byte frameByte : temp) {
                        Buffer.write(MCI.Code(frameByte), 0, 2);
                    }
                    break;

                default:
                    for (byte frameByte : temp) {
                        Buffer.write(MCT.Code(frameByte), 0, 2);
                    }
            }
            
        }
        
        // trailing byte after the packet
        Buffer.write(0x55);
        
        // The trailing byte is added after coding, so it stays 0x55 on the line.
        return Buffer.toByteArray();
    }
    
    public synchronized int getPacketsSize()
    {
        return packets.size();
    }

    /**
     * Synchronized on this Layer2 like getPacket and getPacketsSize, so packets queued by Assemble
     * can be taken from another thread.
     */
    private synchronized void addNewPacket(DataLinkPacket dlp)
    {
        packets.add(dlp);
    }
    
    /**
     * Returns the oldest queued packet; ArrayList.remove(0) throws IndexOutOfBoundsException on an
     * empty queue, so check getPacketsSize first.
     */
    public synchronized DataLinkPacket getPacket()
    {
        return packets.remove(0);
    }
    
    public synchronized void close()
    {
        
    }
}
