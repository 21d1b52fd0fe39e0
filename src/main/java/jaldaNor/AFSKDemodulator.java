/*
 * Turns each raw audio sample into a signed tone decision. demodulate scales the sample to about
 * unit range and feeds it to a sine and a cosine filter built for each of the two tones. It then
 * returns the high tone's energy minus the low tone's, so a positive result means fH dominates and
 * a negative one fL. The filters keep history, so samples must be passed one at a time, in order.
 */
package jaldaNor;

import javax.sound.sampled.AudioFormat;

/**
 * ********************************************************************
 * NAME: AFSKDemodulator<br>
 * <br>
 * DESCRIPTION: Demodulates AFSK<br>
 * 
 * <br><br>
 *********************************************************************
 */
public class AFSKDemodulator {
    
    private MFIRFilter FILTER_HIGH_i;
    private MFIRFilter FILTER_HIGH_q;
    private MFIRFilter FILTER_LOW_i;
    private MFIRFilter FILTER_LOW_q;

    private double norm;
        
    public AFSKDemodulator(AudioFormat AF,boolean signed, int Baudrate, double fL, double fH) {
        
        float fs = AF.getSampleRate();
        int sampleSizeInBits = AF.getSampleSizeInBits();
        
        // One pair of filters per tone, a sine and a cosine.
        FILTER_HIGH_i = new MFIRFilter(Baudrate, fs, fH, MFIRFilter.WAVEFORM_SIN);
        FILTER_HIGH_q = new MFIRFilter(Baudrate, fs, fH, MFIRFilter.WAVEFORM_COS);
        FILTER_LOW_i = new MFIRFilter(Baudrate, fs, fL, MFIRFilter.WAVEFORM_SIN);
        FILTER_LOW_q = new MFIRFilter(Baudrate, fs, fL, MFIRFilter.WAVEFORM_COS);        
        
        // Any sample size other than 8 bits uses the 16-bit divisors.
        if(sampleSizeInBits == 8){
            if(signed){
                norm = 127; //Signed 8 bit
            }else{
                norm = 255; //Unsigned 8 bit
            }
        }else{
            if(signed){
                norm = 32767; //Signed 16 bit
            }else{
                norm = 65535; //Unsigned 16 bit
            }            
        }
        
    }
    
    public synchronized double demodulate(double in){
        
        in = in / norm; // Normalize input
        
        double hi = FILTER_HIGH_i.Filter(in);
        double hq = FILTER_HIGH_q.Filter(in);
        double li = FILTER_LOW_i.Filter(in);
        double lq = FILTER_LOW_q.Filter(in);
        
        // Squaring and adding the sine and cosine outputs gives an energy that a negative output
        // of either filter cannot cancel.
        double fHigh = hi * hi + hq * hq;
        double fLow = li * li + lq * lq;

        return fHigh - fLow;
    }    
    
    
}
