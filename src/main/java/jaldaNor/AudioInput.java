/*
 * Captures sound from a chosen mixer into a shared sample list. GetAvailableInputs lists the
 * mixers that support the format. Initialize opens the line there and starts a thread that polls
 * it every 50 ms and converts the bytes it reads into int samples. getBuffer hands the samples
 * over and empties the list, and Close stops the thread and the line. The list is touched only
 * under the object's lock, so the capture thread and the reader never interleave.
 */
package jaldaNor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/**
 ****************************************************************************
 * NAME: AudioInput<br>
 *<br>
 * DESCRIPTION: Provides input data to the program via the audio input<br>
 *<br><br>
 ****************************************************************************
 */
public class AudioInput {
    private TargetDataLine targetDataLine;
    private boolean running;
    private LinkedList<Integer> Samples;
    /**
     * 0x20000 is 131072 bytes, larger than the 64000-byte chunk the capture loop reads, so one
     * chunk always fits.
     */
    ByteBuffer Buffer = ByteBuffer.allocate(0x20000);    
    private Thread captureThread;
    private AudioFormat AF;
    
    /**
     * Each id is the mixer's index in AudioSystem.getMixerInfo(), the same index Initialize
     * expects as mixnum.
     */
    public static ArrayList<AudioChoise> GetAvailableInputs(AudioFormat AF) {
        
        ArrayList<AudioChoise> retVal = new ArrayList<AudioChoise>();
        
        Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, AF);
        
        for (int mixnum = 0; mixnum < mixerInfo.length; mixnum++) {
            if ( AudioSystem.getMixer(mixerInfo[mixnum]).isLineSupported(info)) {
                AudioChoise ac = new AudioChoise();
                ac.id = mixnum;
                ac.Description = mixerInfo[mixnum].getName();
                retVal.add(ac);
            }
        }        
        return retVal;
    }    
    
    /**
     * Returns false when mixnum is not below the mixer count, the mixer lacks the format, no line
     * is returned, or opening fails; the failure is logged. The byte order is set first so that
     * getShort decodes 16-bit samples correctly, and a new sample list drops any samples not yet
     * read.
     */
    public boolean Initialize(AudioFormat newAF, int mixnum) {

        AF = newAF;
        
        if (AF.isBigEndian()) {
            Buffer.order(ByteOrder.BIG_ENDIAN);
        } else {
            Buffer.order(ByteOrder.LITTLE_ENDIAN);
        }

        Samples = new LinkedList<Integer>();        
        
        Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
        if(mixerInfo.length > mixnum){

            DataLine.Info info = new DataLine.Info(TargetDataLine.class, newAF);
            
            if ( AudioSystem.getMixer(mixerInfo[mixnum]).isLineSupported(info)) {
                try {
                    // An earlier line and its capture thread must be stopped and closed before a new
                    // one is opened.
                    if (targetDataLine != null && targetDataLine.isOpen()) {
                        Close();
                    }

                    targetDataLine = AudioSystem.getTargetDataLine(newAF, mixerInfo[mixnum]);

                    if (targetDataLine != null) {
                        targetDataLine.open(newAF);
                        targetDataLine.flush();
                        targetDataLine.start();

                        // The flag is set before the thread starts, otherwise its loop would see
                        // false and exit at once.
                        setRunning(true);
                        captureAudio();
                        return true;
                    } else {
                        setRunning(false);
                        return false;
                    }

                } catch (LineUnavailableException ex) {
                    Logger.getLogger(AudioInput.class.getName()).log(Level.SEVERE, null, ex);
                }
                
                return false;
                
            } else {

                return false;
                
            }
            
        } else {

            return false;

        }
    }
    
    private void captureAudio() {

        // Thread Runner
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                
                while (isRunning()) {
                    byte[] data = new byte[64000];
                    //Put audio data into out buffer
                    if (targetDataLine != null) {
                        // Asking for no more than the bytes already available keeps read from
                        // blocking while it waits for audio.
                        int limit = targetDataLine.available();
                        if(data.length < limit){
                            limit = data.length;
                        }
                        if (0 < limit) {             
                            int count = targetDataLine.read(data, 0, limit);
                            if (0 < count) {
                                setBuffer(data, 0, count);
                            }
                        }
                    }
                    //Free up CPU time
                    try {
                        // An interrupt is only logged; the loop ends only when the running flag is
                        // cleared.
                        Thread.sleep(50);
                    }catch (InterruptedException ex) {
                       Logger.getLogger(AudioInput.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }

            }
        };

        // Create new thread instance
        captureThread = new Thread(runner);

        // Name the thread
        captureThread.setName("AudioInput");

        // Start the thread
        captureThread.start();        
        
    }
        
    /**
     * Returns every pending sample in arrival order and empties the list. Returns null when
     * nothing is waiting or Initialize has not run yet.
     */
    protected synchronized int[] getBuffer() {
        int[] retval = null;

        if (Samples != null) {
            if (0 < Samples.size()) {
                retval = new int[Samples.size()];
                for (int i = 0; i < retval.length; i++) {
                    retval[i] = Samples.removeFirst();
                }                
            }
            Samples.clear();
        }
        
        return retval;
    }
    
    /**
     * For 16-bit audio, the bytes are copied into Buffer, flipped for reading, and decoded two at
     * a time in the line's byte order; little-endian 0x34 0x12 gives 0x1234 = 4660. For any other
     * size each byte is taken as a signed Java byte, -128 to 127.
     */
    private synchronized void setBuffer(byte[] buffer, int off, int len) {
        if(AF.getSampleSizeInBits() == 16){
            Buffer.clear();
            Buffer.put(buffer, off, len);
            Buffer.flip();
            for(int i=0; i<Buffer.limit(); i+=2){
                Samples.add((int)Buffer.getShort());
            }            
        }else{
            for(int i=0; i<len; i++){
                Samples.add((int)buffer[i]);
            }   
        }
        
        buffer=null;
    }
    
    /**
     * Acts only on an open line. It clears the flag, waits up to 1000 ms for the capture thread to
     * finish its pass, then stops and closes the line.
     */
    protected void Close() {

        if(getTargetDataLine() != null && getTargetDataLine().isOpen()){
            // Stop the collection audio thread loop
            setRunning(false);
            try {
                captureThread.join(1000);
            } catch (InterruptedException ex) {
                Logger.getLogger(AudioInput.class.getName()).log(Level.SEVERE, null, ex);
            }
            targetDataLine.stop();
            targetDataLine.close();
        }

    }    

    protected TargetDataLine getTargetDataLine() {
        return targetDataLine;
    }

    protected void setTargetDataLine(TargetDataLine targetDataLine) {
        this.targetDataLine = targetDataLine;
    }
    
    /**
     * Synchronized so the capture thread sees the change made by Close.
     */
    synchronized private boolean isRunning() {
        return running;
    }

    synchronized private void setRunning(boolean running) {
        this.running = running;
    }

}
