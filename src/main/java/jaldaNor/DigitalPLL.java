/*
 * Turns a stream of demodulated values into bit-clock ticks. pll, called once per sample, adds a
 * fixed step to a phase that wraps at 65536, and returns true on each wrap, about once per bit. A
 * sign change in the input pulls the phase toward it.
 */
package jaldaNor;

import javax.sound.sampled.AudioFormat;

/**
 *******************************************************************************
 * NAME: DigitalPLL<br>
 * <br>
 * DESCRIPTION: Recovers bit timing from the demodulated bitstream<br>
 * <br><br>
 ******************************************************************************
 */
public class DigitalPLL {
   
    /**
     * Set by each instance's constructor from its own sample rate and baud rate.
     */
    private int PHASE_INC = 0;
    private int PHASE_CORR = 0;
   
    private int bit_phase=0;
    private double last_input=0.0;
    private int cnt = 0;   
    
    private double limit = 0;
    
    public DigitalPLL(AudioFormat AF, double Baudrate){
        
        // The step is 65536 divided by samples per bit; at 48000 Hz and 1200 baud that is
        // round(65536 / 40) = 1638, and the correction is 4914.
        PHASE_INC = (int)Math.round(65536.0 / (AF.getSampleRate()/Baudrate));
        PHASE_CORR = PHASE_INC * 3;
        
        limit = Math.round(AF.getSampleRate()/Baudrate);
        
    }

    public boolean pll(double input) {
       
        cnt += 1;
        if(isEdge(last_input, input)){
            int corr = PHASE_CORR;
            // An edge that comes less than one bit period after the previous one gets a
            // proportionally smaller correction; cnt 20 of limit 40 halves 4914 to 2457.
            if(cnt < limit){
                corr = (int)(corr * (cnt/limit));
            }                       
            if( bit_phase < 32768){
                bit_phase = bit_phase + corr;
            }else{                
                bit_phase = bit_phase - (corr+PHASE_INC);
            }
            cnt=0;
       }
       
       long temp;
       temp = (long)bit_phase + PHASE_INC;
       bit_phase = (int)(temp % 65536);       
       last_input = input;
       return temp >= 65536;
    }

    private boolean isEdge(double old, double current) {
       // A zero input has signum 0, so moving to or from exactly zero also counts as an edge.
       if(Math.signum(old) != Math.signum(current)){
           return true;
       }
       return false;
    }

}
