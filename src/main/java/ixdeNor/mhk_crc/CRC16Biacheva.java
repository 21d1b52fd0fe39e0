package ixdeNor.mhk_crc;

/**
 * ********************************************************************
 * NAME: CRC16Biacheva<br>
 * <br>
 * DESCRIPTION: Контрольная сумма с многочленом 0xC86C<br>
 * <br>
 * *********************************************************************
 */
public class CRC16Biacheva extends CRCBase {

    /**
     * Polynomial 0xC86C, initial value 0, no final XOR, and neither input bytes nor the result are
     * reflected.
     */
    public CRC16Biacheva() {
        super((short) 0xC86C, (short) 0x0000, (short) 0x0000, false, false);
    }
}
