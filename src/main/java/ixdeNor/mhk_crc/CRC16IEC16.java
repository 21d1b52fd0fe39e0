package ixdeNor.mhk_crc;

/**
 * ********************************************************************
 * NAME: IEC-16<br>
 * <br>
 * DESCRIPTION: Контрольная сумма с многочленом 0xADC9
 * <br>*********************************************************************
 */
public class CRC16IEC16 extends CRCBase {

    /**
     * Polynomial 0xADC9, initial value 0, no final XOR, and no reflection.
     */
    public CRC16IEC16() {
        super((short) 0xADC9, (short) 0x0000, (short) 0x0000, false, false);
    }
}
