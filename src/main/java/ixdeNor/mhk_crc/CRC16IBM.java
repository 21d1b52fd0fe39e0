package ixdeNor.mhk_crc;

/**
 * ********************************************************************
 * NAME: IBM<br>
 * <br>
 * DESCRIPTION: Контрольная сумма с многочленом 0x8005 (отражённый: 0xA001)
 * <br>*********************************************************************
 */
public class CRC16IBM extends CRCBase {

    /**
     * Polynomial 0x8005, initial value 0, no final XOR. This instance reflects neither the input
     * bytes nor the result.
     */
    public CRC16IBM() {
        super((short) 0x8005, (short) 0x0000, (short) 0x0000, false, false);
    }
                
}
