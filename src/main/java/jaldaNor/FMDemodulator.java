package jaldaNor;

import javax.sound.sampled.AudioFormat;

/**
 * ********************************************************************
 * NAME: FMDemodulator<br>
 * <br>
 * DESCRIPTION: Demodulates FM<br>
 * 
 * <br><br>
 *********************************************************************
*/
public class FMDemodulator {
    
    private MFIRFilter FILTER_HIGH_i;
    private MFIRFilter FILTER_HIGH_q;
    private MFIRFilter FILTER_LOW_i;
    private MFIRFilter FILTER_LOW_q;

    private double norm;
        
    /**
     * Only 8-bit samples get 8-bit scaling. Any other size is scaled as 16-bit.
     */
    public FMDemodulator(AudioFormat AF,boolean signed, int Baudrate, double fL, double fH) {
        
        float fs = AF.getSampleRate();
        int sampleSizeInBits = AF.getSampleSizeInBits();
        
        // Both filters of the high pair match the high level, and both of the low pair the low level.
        FILTER_HIGH_i = new MFIRFilter(Baudrate, fs, fH, MFIRFilter.WAVEFORM_RECT_HIGH);
        FILTER_HIGH_q = new MFIRFilter(Baudrate, fs, fH, MFIRFilter.WAVEFORM_RECT_HIGH);
        FILTER_LOW_i = new MFIRFilter(Baudrate, fs, fL, MFIRFilter.WAVEFORM_RECT_LOW);
        FILTER_LOW_q = new MFIRFilter(Baudrate, fs, fL, MFIRFilter.WAVEFORM_RECT_LOW);        
        
        if(sampleSizeInBits == 8){
            if(signed){
                norm = 127; //Signed 8 bits
            }else{
                norm = 255; //Unsigned 8 bits
            }
        }else{
            if(signed){
                norm = 32767; //Signed 16 bits
            }else{
                norm = 65535; //Unsigned 16 bits
            }            
        }
        
    }
    
    /**
     * Each sample goes once through all four filters, in order, so their histories stay aligned.
     */
    public synchronized double demodulate(double in){
        
        in = in / norm; // Normalize input
        
        double hi = FILTER_HIGH_i.Filter(in);
        double hq = FILTER_HIGH_q.Filter(in);
        double li = FILTER_LOW_i.Filter(in);
        double lq = FILTER_LOW_q.Filter(in);
        
        // The outputs keep their signs: the high-level filters give a positive sum for a high
        // level, and the low-level filters a negative one, so a high level makes fHigh - fLow
        // positive.
        double fHigh = hi + hq;
        double fLow = li + lq;
        System.out.println(fHigh + " " + fLow + " " + (fHigh-fLow));
       // Positive when the fH branch is stronger, negative when the fL branch is.
       return fHigh - fLow;
    }
}
