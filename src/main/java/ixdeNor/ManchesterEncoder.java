package ixdeNor;

/**
 * Manchester coding: each data bit becomes a two-bit symbol, so one byte codes to two.
 */
public class ManchesterEncoder
{
    private int type;           // Determines the style (and bit order after encoding) of the coding
                                // Thomas 1 <=> 10, 0 <=> 01
                                // IEEE   1 <=> 01, 0 <=> 10
    
    private byte LUT[];

    private int OldBit;
    
    public static final short IEEE = 1;
    public static final short Thomas = 0;
    
    /**
     * Thomas codes 0xF0 as 0xAA 0x55. IEEE inverts both bytes, giving 0x55 0xAA.
     */
    protected byte[] Code(byte b)
    {
        byte[] retval = new byte[2]; // creates a twobyte array for the coded array
        
        retval[0] = 0;
        retval[1] = 0;
        
        for(int i = 0; i < 8; i++)
        {
            // reads the MSB of the b and translates it with the LUT
            byte nb = LUT[(b & 0x80) >> 7];
            
            if(i < 4)
            {
                retval[0] = (byte) (retval[0] + nb);
                if(i < 3)
                    retval[0] = (byte) (retval[0] << 2);
            }
            else
            {
                retval[1] = (byte) (retval[1] + nb);
                if(i < 7)
                    retval[1] = (byte) (retval[1] << 2);
            }
            
            b = (byte) (b << 1);
        }
        
        if(type == IEEE)
        {
            retval[0] = (byte) (retval[0] ^ 0xFF);
            retval[1] = (byte) (retval[1] ^ 0xFF);
        }
        
        return retval;
    }
    
    /**
     * Returns the data bit for a valid pair. Equal pairs return fallback, and every caller in this
     * package passes 1.
     */
    protected int DeCode(int first, int second, int fallback)
    {
        /* WARNING
         * 
         * The decoder is not able to correct bit faults
         */
        
        if(type == IEEE)
        {
            if(first == 1 && second == 0)
                return 0;
            if(first == 0 && second == 1)
                return 1;
        }
        else
        {
            if(first == 1 && second == 0)
                return 1;
            if(first == 0 && second == 1)
                return 0;
        }
        /* 
         * equal pairs or no valid Manchester code:
         * the fallback value is returned
        */
        return fallback;
    }
    
    //constructor for the coder
    //The setup parameter defines the type of coding
    public ManchesterEncoder(short setup)
    {
        // Only IEEE changes behaviour; every other value codes as Thomas.
        type = setup;
        
        //look up table for the conversion properties
        LUT = new byte[2]; // Only 2 bit patterns are allowed in Manchester
                           // This array defines the manchester code for the bit input
        LUT[0] = 0x01;     // 0 <=> 0x01 (Thomas)
        LUT[1] = 0x02;     // 1 <=> 0x02 (Thomas)
    }
}
