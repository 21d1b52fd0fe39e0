/*
 * A stand-in for a sound card, and no part of the program. It serves one Java Sound mixer,
 * "Loopback", whose output is wired to its input: every byte written to one of its source lines
 * is handed, in order, to every target line of it that is open at that moment. It lets the tests
 * and the program run on machines without a sound card, and is compiled onto the test classpath
 * only, never into the jar.
 */
package loopback;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class LoopbackMixerProvider extends MixerProvider
{
    private static final Loopback MIXER = new Loopback();

    @Override
    public Mixer.Info[] getMixerInfo()
    {
        return new Mixer.Info[] { MIXER.info };
    }

    @Override
    public Mixer getMixer(Mixer.Info info)
    {
        if (info != MIXER.info)
            throw new IllegalArgumentException("No such mixer: " + info);
        return MIXER;
    }

    /**
     * The sound card: it lends source and target lines in any format and keeps those open.
     */
    static class Loopback implements Mixer
    {
        static final Line.Info SOURCE = new Line.Info(SourceDataLine.class);
        static final Line.Info TARGET = new Line.Info(TargetDataLine.class);

        final Mixer.Info info = new Mixer.Info("Loopback", "stand-in", "Sound card with its output wired to its input", "1") {};
        private final List<LoopbackLine> open = new ArrayList<>();
        private boolean mixerOpen;

        synchronized void opened(LoopbackLine line, boolean isOpen)
        {
            open.remove(line);
            if (isOpen)
                open.add(line);
        }

        /** Hands the bytes to every open target line. */
        synchronized void play(byte[] b, int off, int len)
        {
            // Bytes go to every open target line, started or not, and the queue never fills; a
            // real Java Sound line captures only while started and has a bounded buffer.
            for (LoopbackLine line : open)
                if (line.kind == TARGET)
                    line.record(b, off, len);
        }

        private synchronized Line[] lines(Line.Info kind)
        {
            return open.stream().filter(line -> line.kind == kind).toArray(Line[]::new);
        }

        @Override public Mixer.Info getMixerInfo() { return info; }
        @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[] { SOURCE }; }
        @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[] { TARGET }; }
        @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return SOURCE.matches(info) ? getSourceLineInfo() : new Line.Info[0]; }
        @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return TARGET.matches(info) ? getTargetLineInfo() : new Line.Info[0]; }
        @Override public boolean isLineSupported(Line.Info info) { return SOURCE.matches(info) || TARGET.matches(info); }

        @Override
        public Line getLine(Line.Info info)
        {
            if (!isLineSupported(info))
                throw new IllegalArgumentException("Not supported: " + info);
            return new LoopbackLine(this, SOURCE.matches(info) ? SOURCE : TARGET);
        }

        @Override public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
        @Override public Line[] getSourceLines() { return lines(SOURCE); }
        @Override public Line[] getTargetLines() { return lines(TARGET); }
        @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("No synchronization"); }
        @Override public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("No synchronization"); }
        @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        @Override public void open() { mixerOpen = true; }
        @Override public void close() { mixerOpen = false; }
        @Override public boolean isOpen() { return mixerOpen; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type control) { return false; }
        @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
        @Override public void addLineListener(LineListener listener) { }
        @Override public void removeLineListener(LineListener listener) { }
    }

    /**
     * A source line passes what is written straight on, so its free room is always its whole
     * buffer; a target line queues what it hears until it is read.
     */
    static class LoopbackLine implements SourceDataLine, TargetDataLine
    {
        private static final int BUFFER_SIZE = 44100;

        final Line.Info kind;
        private final Loopback mixer;
        private final ArrayDeque<Byte> queue = new ArrayDeque<>();
        private AudioFormat format;
        private volatile boolean isOpen, running;

        LoopbackLine(Loopback mixer, Line.Info kind)
        {
            this.mixer = mixer;
            this.kind = kind;
        }

        synchronized void record(byte[] b, int off, int len)
        {
            for (int i = off; i < off + len; i++)
                queue.add(b[i]);
        }

        @Override
        public void open(AudioFormat format)
        {
            this.format = format;
            isOpen = true;
            mixer.opened(this, true);
        }

        @Override
        public void close()
        {
            isOpen = running = false;
            mixer.opened(this, false);
            flush();
        }

        /**
         * This write never blocks, does not pace data to the sample rate and does not check for
         * whole frames; a real SourceDataLine blocks while its buffer is full and throws on
         * partial frames.
         */
        @Override
        public int write(byte[] b, int off, int len)
        {
            if (!isOpen)
                return 0;
            mixer.play(b, off, len);
            return len;
        }

        /**
         * This read returns whatever is queued, possibly nothing; a real TargetDataLine blocks
         * until len bytes arrive while it runs.
         */
        @Override
        public synchronized int read(byte[] b, int off, int len)
        {
            int count = Math.min(len, queue.size());
            for (int i = 0; i < count; i++)
                b[off + i] = queue.poll();
            return count;
        }

        @Override public synchronized int available() { return kind == Loopback.TARGET ? queue.size() : BUFFER_SIZE; }
        @Override public synchronized void flush() { queue.clear(); }
        /**
         * drain returns at once here, whereas a real line blocks until its queued data has played.
         */
        @Override public void drain() { }
        @Override public void open(AudioFormat format, int bufferSize) { open(format); }
        @Override public void open() { open(format); }
        @Override public boolean isOpen() { return isOpen; }
        @Override public void start() { running = true; }
        @Override public void stop() { running = false; }
        @Override public boolean isRunning() { return running; }
        @Override public boolean isActive() { return running; }
        @Override public AudioFormat getFormat() { return format; }
        @Override public int getBufferSize() { return BUFFER_SIZE; }
        /**
         * The positions stay at 0, whereas real lines count the frames they have processed.
         */
        @Override public int getFramePosition() { return 0; }
        @Override public long getLongFramePosition() { return 0; }
        @Override public long getMicrosecondPosition() { return 0; }
        @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        @Override public Line.Info getLineInfo() { return kind; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type control) { return false; }
        @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
        /**
         * Listeners are dropped and never get the open, close, start or stop events that real
         * lines send.
         */
        @Override public void addLineListener(LineListener listener) { }
        @Override public void removeLineListener(LineListener listener) { }
    }
}
