package jaldaNor;

/**
 *******************************************************************************
 * NAME: FIRFilter<br>
 * <br>
 * DESCRIPTION: The Finite Impulse Response Filter. This is defined by the taps (i.e. the impulse response of the
 * filter). NOTE: Instantiate the filter before passing any input though Filter.
 *******************************************************************************
 */
public class FIRFilter {

    private int state;
    private int ntaps;
    private double x[];
    private double b[];

    /**
     * The taps are copied, so later changes to the caller's array do not affect the filter. At
     * least one tap is required, or the first Filter call fails.
     */
    public FIRFilter(double[] b) {
        this.b = b.clone();
        ntaps = b.length;
        x = new double[ntaps];
        state = 0;
        for (int i = 0; i < ntaps; i++) {
            x[i] = 0.0;
        }
    }

    /**
     * x is a ring buffer. After the write, state points at the oldest sample, so b[ntaps-1] meets
     * the oldest sample and b[0] the newest.
     */
    public double Filter(double input) {
        x[state] = input;
        if (++state >= ntaps) {
            state = 0;
        }

        double _accum = 0.0;
        for (int n = ntaps - 1; n >= 0; n--) {
            _accum += b[n] * x[state];
            if (++state >= ntaps) {
                state = 0;
            }
        }
        // The sum is divided by the tap count. With taps {1,1} and inputs 2 then 4, the second
        // output is (2+4)/2 = 3.
        return _accum / b.length;
    }
}
