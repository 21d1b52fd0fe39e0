/*
 * Rebuilds one packet from received line bits, one bit per Assemble call, after Layer2 has matched
 * a preamble and sync word. A small state machine moves through header, length, data and CRC
 * phases. In each phase, Cntr counts down the line bits still due and the bits fill that phase's
 * buffer. At zero the bits are Manchester-decoded if enabled, packed MSB first into bytes, stored
 * in the shared DataLinkPacket, and the next phase is chosen from the settings. The ready flag
 * goes up when the packet is finished, after which getPacket hands it over and drops the buffers.
 */
package ixdeNor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixdeNor.mhk_crc.CRC16Biacheva;
import ixdeNor.mhk_crc.CRC16CCITT;
import ixdeNor.mhk_crc.CRC16IBM;
import ixdeNor.mhk_crc.CRC16IBM_REF;
import ixdeNor.mhk_crc.CRC16IEC16;

public class DataLinkPacketFactory
{
    /**
     * Layer2.Assemble passes one of these in as the start state st.
     */
    final static int PHASE_TXHEADER = 1;
    final static int PHASE_PACKETLENGTH = 2;
    final static int PHASE_DATA = 3;
    final static int PHASE_CRC = 4;

    private CRC16Biacheva RX_CRC4 = new CRC16Biacheva();
    private CRC16IEC16 RX_CRC3 = new CRC16IEC16();
    private CRC16IBM_REF RX_CRC2 = new CRC16IBM_REF();
    private CRC16IBM RX_CRC1 = new CRC16IBM();
    private CRC16CCITT RX_CRC0 = new CRC16CCITT();
    
    /**
     * Current phase, one of the PHASE_ constants; Assemble dispatches on it and each State method
     * moves it on when its count reaches zero.
     */
    private int RX_State;
    
        /**
         * Line bits still to read in the current phase; each State method stores the bit at buffer
         * length minus Cntr, so the first bit lands at index 0 and the last at the end.
         */
        private int Cntr; 
        private int[] TXH_Buffer;
        private int[] PL_Buffer;
        private int[] DATA_Buffer;
        private int[] CRC_Buffer;

    private ManchesterEncoder M;
    
    private boolean useManchester;
    
    private boolean useCRC;
    private short CRCType;
    private short CRCPolynomial;
    private boolean RX_PacketLength;

    /**
     * These lengths are in line bits, so under Manchester they are twice the data bit count.
     */
    private int PLLength;
    private int CRCLength;
    private int DataLength;
    
    /**
     * Set when the packet is finished or ends early; Layer2.Assemble then takes the packet and
     * discards this factory.
     */
    public boolean ready;	
    
    private DataLinkPacket packet = new DataLinkPacket();
    
    public DataLinkPacketFactory(int RX_State, boolean RX_useManchester, short RX_ManchesterType, boolean RX_PacketLength, boolean RX_useCRC, short RX_CRCType, short RX_CRCPolynomial, 
                                 int txhBufflen, int PLLength, int DataLength, int Cntr)
    {
        this.RX_State = RX_State;
        this.Cntr = Cntr;
        
        useCRC = RX_useCRC;
        CRCType = RX_CRCType;
        CRCPolynomial = RX_CRCPolynomial;
        this.PLLength = PLLength;
        this.DataLength = DataLength;
        
        useManchester = RX_useManchester;
        
        this.RX_PacketLength = RX_PacketLength;
        
        PL_Buffer = new int[this.PLLength];
        DATA_Buffer = new int[DataLength];
        
        ready = false;
        
        // Stays 64 unless a length phase runs, so a packet read without a length byte passes
        // Layer2's packetLength > 0 check and matches the fixed 64-byte data phase.
        packet.packetLength = 64;
        
        // Only the header phase uses this buffer, and Layer2 passes 0 when there is no header.
        if(0 < txhBufflen)
            TXH_Buffer = new int[txhBufflen];
        
        if(RX_useManchester)
        {
            M = new ManchesterEncoder(RX_ManchesterType);
        }
    }
    
    
    public void Assemble(int NewBit)
    {
        switch(RX_State)
        {
            case PHASE_TXHEADER:
                State1(NewBit);
                break;
                
            case PHASE_PACKETLENGTH:
                State2(NewBit);
                break;
                
            case PHASE_DATA:
                State3(NewBit);
                break;
                
            case PHASE_CRC:
                State4(NewBit);
                break;
                
            // A state value outside the four phases marks the factory ready at once.
            default:
                ready = true;
        }
    }
    
    private void State1(int NewBit)
    {
        TXH_Buffer[TXH_Buffer.length - Cntr] = NewBit;
        Cntr--;
        if(Cntr == 0)
        {            
            ArrayList<Integer> temp = new ArrayList<Integer>();
            // Under Manchester the ++i in the body steps over the second half of each pair, so 2n
            // line bits give n data bits; a pair that is neither 1,0 nor 0,1 decodes to the
            // fallback 1.
            for(int i = 0; i < TXH_Buffer.length; i++)
            {
                if(useManchester)
                    temp.add(M.DeCode(TXH_Buffer[i], TXH_Buffer[++i], 1));
                else
                    temp.add(TXH_Buffer[i]);
            }
            
            if(RX_PacketLength)
            {
                // The length byte is 8 bits, which is 16 line bits under Manchester.
                Cntr = 8;
                if(useManchester)
                    Cntr *= 2;
                
                System.out.println("ERR");
                PL_Buffer = new int[Cntr];
                PLLength = Cntr;
                RX_State = PHASE_PACKETLENGTH;
            }
            else
            {
                // Without a length byte the data phase reads a fixed 64 bytes: 512 line bits, or
                // 1024 with Manchester.
                Cntr = 64*8;
                if(useManchester)
                    Cntr *= 2;
                
                DataLength = Cntr;
                DATA_Buffer = new int[DataLength];
                RX_State = PHASE_DATA;
            }
            
            packet.TX_Header = convertBitsToByteArray(temp);
        }
    }
    
    private void State2(int NewBit)
    {
        PL_Buffer[PLLength - Cntr] = NewBit;
        Cntr--;
        if(Cntr == 0)
        {
            int plen = 0;
            // plenc halves from 128 down to 1, so the bits are read MSB first: 0,0,0,0,1,0,1,0
            // gives 8 + 2 = 10.
            int plenc = 128;
            int val = 0;
            for(int i = 0; i < PLLength; i++)
            {
                
                if(useManchester)
                    val = M.DeCode(PL_Buffer[i], PL_Buffer[++i], 1);
                else
                    val = PL_Buffer[i];
                plen += val*plenc;
                plenc /= 2;
            }
            // An over-long length still reads 64 bytes of data and the CRC, but packetLength -1
            // makes Layer2 drop the packet afterwards.
            if(plen > 64)
            {
                plen = 64;
                packet.packetLength = -1;
            }
            else
                packet.packetLength = plen;
            
            // Bytes to bits: a length of 10 gives 80 data bits, or 160 line bits with Manchester.
            plen *= 8;
            
            Cntr = plen;
            if(useManchester)
                Cntr *= 2;
            
                DataLength = Cntr;
                DATA_Buffer = new int[DataLength];
            
            RX_State = PHASE_DATA;
            // A zero length ends the packet here, without a data phase; Layer2.Assemble drops it.
            ready = Cntr == 0;
        }
    }
    
    private void State3(int NewBit)
    {
        DATA_Buffer[DataLength - Cntr] = NewBit;
        Cntr--;
        if(Cntr == 0)
        {
            ArrayList<Integer> temp = new ArrayList<Integer>();
            for(int i = 0; i < DataLength; i++)
            {
                if(useManchester)
                    temp.add(M.DeCode(DATA_Buffer[i], DATA_Buffer[++i], 1));
                else
                    temp.add(DATA_Buffer[i]);
            }
            packet.data = convertBitsToByteArray(temp);
            
            if(useCRC)
            {
                // The CRC is two bytes: 16 bits, or 32 line bits with Manchester.
                Cntr = 16;
                if(useManchester)
                    Cntr *= 2;

                CRCLength = Cntr;
                CRC_Buffer = new int[CRCLength];
                RX_State = PHASE_CRC;
            }
            else
                ready = true;
        }
    }
    
    private void State4(int NewBit)
    {
        CRC_Buffer[CRCLength - Cntr] = NewBit;
        Cntr--;
        if(Cntr == 0)
        {
            ArrayList<Integer> temp = new ArrayList<Integer>();
            for(int i = 0; i < CRCLength; i++)
            {
                if(useManchester)
                    temp.add(M.DeCode(CRC_Buffer[i], CRC_Buffer[++i], 1));
                else
                    temp.add(CRC_Buffer[i]);
            }
            
            packet.crc = convertBitsToByteArray(temp);
            
            byte[] tempData;
            // The CRC input has to match what Layer2.Generate checksummed: the data alone, or
            // header, length byte and data in send order.
            switch(CRCType)
            {
                case Layer2.CRCTYPE_DATAONLY:
                    tempData = packet.data;
                    break;

                default:
                    ByteArrayOutputStream t = new ByteArrayOutputStream();
                    if(packet.TX_Header != null)
                        try {
                            t.write(packet.TX_Header);
                    } catch (IOException ex) {}
                    
                    if(RX_PacketLength)
                    {  
                        // The low byte of packetLength is the same byte Generate sends, so a
                        // length of 10 adds 0x0A.
                        t.write(packet.packetLength & 0xFF);
                    }
                    
                    try {
                        t.write(packet.data);
                    } catch (IOException ex) {
                        Logger.getLogger(DataLinkPacketFactory.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    tempData = t.toByteArray();
                    
                    break;
            }
            
            byte chkCRC[];
            // Unknown polynomial values fall back to CCITT, as they do in Generate.
            switch(CRCPolynomial)
            {
                case Layer2.CRCPOLYNOMIAL_CRC16_IBM:
                    chkCRC = RX_CRC1.Generate(tempData);
                    break;
                    
                case Layer2.CRCPOLYNOMIAL_CRC16_IBM_REF:
                    chkCRC = RX_CRC2.Generate(tempData);
                    break;
                    
                case Layer2.CRCPOLYNOMIAL_CRC16_IEC16:
                    chkCRC = RX_CRC3.Generate(tempData);
                    break;
                    
                case Layer2.CRCPOLYNOMIAL_CRC16_BIACHEVA:
                    chkCRC = RX_CRC4.Generate(tempData);
                    break;
                    
                default:
                    chkCRC = RX_CRC0.Generate(tempData);
            }

            // Both bytes must match, in the order Generate writes them after the data.
            if(chkCRC[0] == packet.crc[0] && chkCRC[1] == packet.crc[1])
                packet.valid_crc = true;
            else
                packet.valid_crc = false;
            
            packet.crcCalc = chkCRC;

            ready = true;
        }
    }
    
    private byte[] convertBitsToByteArray(ArrayList<Integer> bits)
    {
        // Bits beyond a multiple of 8 are not packed; bits are taken from the front of the list,
        // so the list is consumed as it goes.
        byte[] retval = new byte[bits.size() / 8];

        for(int i = 0; i < retval.length; i++)
        {
            retval[i] = 0;
            for(int j = 0; j < 8; j++)
            {
                // Each bit is ORed into the low end and the byte shifted left after every bit but
                // the eighth, so 0,1,0,1,0,1,0,1 packs to 0x55.
                retval[i] |= (bits.remove(0) & 0x01);
                
                if(j < 7)
                    retval[i] = (byte) (retval[i] << 1);
            }
        }

        return retval;
    }
    
    public DataLinkPacket getPacket()
    {
        // Releases the bit buffers and decoder once the packet is taken; Layer2 removes this
        // factory right after calling this.
        TXH_Buffer = null;
        PL_Buffer = null;
        DATA_Buffer = null;
        CRC_Buffer = null;
        M = null;
        
        return packet;
    }   
}
