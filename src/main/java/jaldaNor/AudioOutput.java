/*
 * Plays raw audio bytes queued by Add through a chosen mixer. Initialize opens the line and starts
 * a thread that wakes every 50 ms. Each pass takes as many queued bytes as the line can accept and
 * writes them. When the queue is empty, the thread drains and stops the line, then flushes and
 * restarts it once data arrives again. The queue is shared between Add and the thread and touched
 * only under the object's lock.
 */
package jaldaNor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 ***********************************************************************
 * NAME: AudioOutput<br>
 * <br>
 * DESCRIPTION: Outputs data to audio output<br>
 * <br><br>
 ***********************************************************************
 */
public class AudioOutput {

    private SourceDataLine sourceDataLine;
    private LinkedList<Byte> Samples;
    private boolean running = false;
    private Thread producerThread;

    /**
     * The queue is created here, so Add works even before Initialize.
     */
    public AudioOutput() {
        Samples = new LinkedList<Byte>();
    }

    public static ArrayList<AudioChoise> GetAvailableOutputs(AudioFormat AF) {

        ArrayList<AudioChoise> retVal = new ArrayList<AudioChoise>();

        // get available mixers
        Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, AF);
        for (int mixnum = 0; mixnum < mixerInfo.length; mixnum++) {
            if (AudioSystem.getMixer(mixerInfo[mixnum]).isLineSupported(info)) {
                AudioChoise ac = new AudioChoise();
                ac.id = mixnum;
                ac.Description = mixerInfo[mixnum].getName();
                retVal.add(ac);
            }
        }
        return retVal;
    }

    /**
     * Clears bytes still queued from before. Returns false when mixnum is not below the mixer
     * count, the mixer lacks the format, no line is returned, or opening fails; the failure is
     * logged.
     */
    public boolean Initialize(AudioFormat newAF, int mixnum) {

        Samples.clear();

        Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();

        if (mixerInfo.length > mixnum) {

            DataLine.Info info = new DataLine.Info(SourceDataLine.class, newAF);
            if (AudioSystem.getMixer(mixerInfo[mixnum]).isLineSupported(info)) {

                try {
                    // An open previous line's playback thread is stopped, and the line drained, so
                    // already-written audio finishes before it is closed.
                    if (sourceDataLine != null && sourceDataLine.isOpen()) {
                        Close();
                    }

                    sourceDataLine = AudioSystem.getSourceDataLine(newAF, mixerInfo[mixnum]);

                    if (sourceDataLine != null) {                        
                        sourceDataLine.open(newAF);
                        sourceDataLine.flush();
                        sourceDataLine.start();
                        // The flag is set before the thread starts so that its loop runs.
                        setRunning(true);
                        PlayAudio();
                        return true;
                    } else {
                        setRunning(false);
                        return false;
                    }

                } catch (LineUnavailableException ex) {
                    Logger.getLogger(AudioOutput.class.getName()).log(Level.SEVERE, null, ex);
                }
                
                return false;
                
            } else {

                return false;
                
            }
            
        } else {

            return false;
            
        }
    }

    private void PlayAudio() {

        // Thread Runner
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                while (isRunning()) {
                    // Output
                    if(sourceDataLine != null){
                        // available() is what can be written without blocking, so with 3000 bytes
                        // queued and 1024 available, 1024 go out now and the rest wait for a later
                        // pass.
                        byte[] data = Get(sourceDataLine.available());
                        if (data != null) {                            
                            // Restarts a line stopped during an earlier idle pass; flush drops
                            // anything left in it first.
                            if (!sourceDataLine.isRunning()) {
                                sourceDataLine.flush();
                                sourceDataLine.start();
                            }
                            sourceDataLine.write(data, 0, data.length);
                        }else{
                            // Runs only while the line is running, so an idle queue drains and
                            // stops it once, letting written audio finish rather than cutting it
                            // off.
                            if (sourceDataLine.isRunning()) {
                                sourceDataLine.drain();
                                sourceDataLine.stop();
                            }
                        }
                        data=null;
                    }
                    //Free up CPU time
                    try {
                        Thread.sleep(50);
                    }catch (InterruptedException ex) {
                       Logger.getLogger(AudioOutput.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        };

        producerThread = new Thread(runner);
        producerThread.setName("AudioOutput");
        producerThread.start();
    }

    /**
     * Clears the flag even when no thread exists, then waits up to 1000 ms for the thread. Nulling
     * the line afterward keeps a later Initialize from closing it twice.
     */
    protected void Close() {

        setRunning(false);

        try {
            if (producerThread != null) {
                producerThread.join(1000);
            }
        } catch (InterruptedException ex) {
            Logger.getLogger(AudioOutput.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (sourceDataLine != null && sourceDataLine.isOpen()) {
            sourceDataLine.drain();
            sourceDataLine.stop();
            sourceDataLine.close();
            sourceDataLine = null;
        }

    }

    /**
     * Bytes are written to the line unchanged, so they must already match the format passed to
     * Initialize.
     */
    protected synchronized void Add(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            Samples.addLast(b[i]);
        }
    }

    /**
     * Removes up to max bytes from the head of the queue and returns null only when it is empty.
     * If max is 0 while bytes are queued, an empty array comes back and a zero-length write
     * follows.
     */
    synchronized private byte[] Get(int max) {

        // pump audio data to ouput
        byte[] retval = null;
        int limit = 0;
        int size = Samples.size();
        if (size > 0) {

            if (size > (max)) {
                limit = max;
            } else {
                limit = size;
            }

            retval = new byte[limit];
            for (int i = 0; i < limit; i++) {
                retval[i] = Samples.removeFirst();
            }
        }

        return retval;
    }

    /**
     * Synchronized so the playback thread sees the change made by Close.
     */
    synchronized public boolean isRunning() {
        return running;
    }

    synchronized public void setRunning(boolean running) {
        this.running = running;
    }
}
