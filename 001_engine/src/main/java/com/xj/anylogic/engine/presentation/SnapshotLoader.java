/*
 * Reads a snapshot stream as a progress job and returns the results through holders and arrays
 * owned by the caller. The stream begins with a UTF header and two version ints read directly,
 * followed by GZIP-compressed objects: a model name, the engine, its experiment, a presentable,
 * two ints, a double and two lists. The header, version, execution mode and model name are all
 * checked before any object is read. On success the loaded engine is bound to this presentation.
 * On failure the engine, presentable and list holders are reset to null and the original throwable
 * is rethrown.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Experiment;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.progress.JobFunction;
import com.xj.anylogic.engine.internal.progress.ProgressJobs;
import com.xj.anylogic.engine.internal.support.EngineObjectInputStream;
import com.xj.anylogic.engine.internal.support.ExecutionMode;
import com.xj.anylogic.engine.internal.support.PackedString;
import com.xj.anylogic.engine.internal.support.SnapshotUtils;
import com.xj.anylogic.engine.internal.support.Version;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

final class SnapshotLoader implements JobFunction
{
    private Presentation presentation;
    /**
     * Total stream length in bytes, used only to scale progress; zero or less turns progress
     * reporting off.
     */
    private final long length;
    private final InputStream input;
    /**
     * Output holders. versionHolder keeps its value even after a failure; the object holders are
     * cleared.
     */
    private final AtomicReference versionHolder;
    private final String expectedName;
    private final AtomicReference engineHolder;
    private final AtomicReference presentableHolder;
    /**
     * Output arrays owned by the caller and written in place: sizes needs at least two elements
     * and scales at least one.
     */
    private final int[] sizes;
    private final double[] scales;
    private final AtomicReference firstListHolder;
    private final AtomicReference secondListHolder;

    SnapshotLoader(Presentation presentation, long length, InputStream input, AtomicReference versionHolder, String expectedName, AtomicReference engineHolder, AtomicReference presentableHolder, int[] sizes, double[] scales, AtomicReference firstListHolder, AtomicReference secondListHolder)
    {
          this.presentation = presentation;
          this.length = length;
          this.input = input;
          this.versionHolder = versionHolder;
          this.expectedName = expectedName;
          this.engineHolder = engineHolder;
          this.presentableHolder = presentableHolder;
          this.sizes = sizes;
          this.scales = scales;
          this.firstListHolder = firstListHolder;
          this.secondListHolder = secondListHolder;
    }

    /**
     * Returns TRUE or throws. The finally block closes the streams and finishes the dialog before
     * the loaded engine is wired up, so the last steps use only objects already in the holders.
     */
    private Boolean load(ProgressJobs.DialogJob dialog)
    {
        InputStream stream = null;
        DataInputStream dataStream = null;
        ObjectInputStream objectStream = null;

        try
        {
            try
            {
                // The progress wrapper is used only when there is a dialog and a positive length,
                // which also keeps ProgressInputStream's scale finite.
                stream = dialog != null && this.length > 0L ? new ProgressInputStream(this, this.input, this.length, dialog) : this.input;
                dataStream = new DataInputStream(stream);
                String header = null;

                try
                {
                    header = dataStream.readUTF();
                }
                catch (Exception ignored)
                {
                    // an unreadable header is rejected below
                }

                // A header that could not be read and a header without the expected prefix are
                // rejected with the same error.
                if (header == null || !header.startsWith(SnapshotUtils.decodedText))
                {
                    throw new RuntimeException((new PackedString(new long[]{-7162384195029376553L, 5357462825417105036L, -2185488864069519189L, 955858384177528275L, -6627162383159942329L, -3640660557592430498L}).toString()));
                }

                int major = dataStream.readInt();
                int minor = dataStream.readInt();
                this.versionHolder.set(new Version(major, minor));
                // Set to null so the finally block does not close it: closing the DataInputStream
                // would also close the underlying stream, which the object stream still reads
                // from.
                dataStream = null;
                // Rejects versions that Version.INITIAL does not accept. The message names both
                // versions and adds a further note when the file's version is later than INITIAL.
                if (!Version.INITIAL.isCompatibleWith((Version) this.versionHolder.get()))
                {
                    throw new RuntimeException(new StringBuilder(String.valueOf((new PackedString(new long[]{1053492812989530393L, -4994528175307019168L, -4585000283019938256L, 3371680245864245510L, -3826591706569568489L, -187016507417016648L, 1933410061103480696L}).toString()))).append((Object) this.versionHolder.get()).append((new PackedString(new long[]{-8847120449365791742L, -8776882844982414109L, 8788385639262694158L, 1491276878051052753L, 5490378557994125075L, -7373917718331457509L, 211358552756515942L, 5127835088223806514L, 8048032224521486208L}).toString())).append(Version.INITIAL).append(")").append(Version.INITIAL.isBefore((Version) this.versionHolder.get()) ? (new PackedString(new long[]{-1464268168233256431L, 3046536050299805507L, -3967744846181336792L, -2258094307230006591L, -6290038801899517846L, -9022538859524831217L, 6066159174976411784L, -8118666245540578928L}).toString()) : "").toString());
                }

                ExecutionMode executionMode;

                // When neither bit of mask 12 is set in the engine's encoded execution mode,
                // loading stops here, and the thrown error's stack trace is cut down to its last
                // frame.
                if (((executionMode = (ExecutionMode) this.presentation.experiment.getEngine().getVMethods()).encoded & 12) == 0)
                {
                    RuntimeException error;
                    StackTraceElement[] elements;
                    (error = new RuntimeException((new PackedString(new long[]{-8747702592697620724L, -2342879932978663349L, 7658836234897778762L, -2051870628306691111L, 4504550125575513653L, -8825677351534913970L, 2709146864663867735L, 154424265683852823L, 5430220423754353909L}).toString()))).setStackTrace((elements = error.getStackTrace()).length > 0 ? new StackTraceElement[]{elements[elements.length - 1]} : elements);
                    throw error;
                }

                // Everything after the version ints is GZIP-compressed, and the object stream is
                // given the file's version.
                objectStream = new EngineObjectInputStream(new GZIPInputStream(new BufferedInputStream(stream)), (Version) this.versionHolder.get());
                // With a negative minor version, nothing is read from the object stream.
                if (((Version) this.versionHolder.get()).getMinor() >= 0)
                {
                    String name;
                    // The model name stored in the snapshot must equal expectedName exactly;
                    // otherwise the error names both.
                    if (!this.expectedName.equals(name = objectStream.readUTF()))
                    {
                        throw new RuntimeException((new PackedString(new long[]{-2839056188907865261L, 6243310663940021836L, 8876705021361039528L, 9006367903408321089L, -7140619069391758865L, -5886448349766709326L}).toString()) + name + (new PackedString(new long[]{2804504959565699267L, -9051755227731527248L, 6107014321502421424L, 5301425394387185299L, -7455569654117137793L, -2028061188972733545L, -220567764172099835L}).toString()) + this.expectedName + ")");
                    } else
                    {
                        // These reads follow the snapshot layout in strict order, so reordering
                        // them breaks loading of existing files. The experiment is attached to the
                        // engine as soon as it is read.
                        this.engineHolder.set((Engine) objectStream.readObject());
                        ((Engine) this.engineHolder.get()).setExperiment((Experiment) objectStream.readObject());
                        this.presentableHolder.set((Presentable) objectStream.readObject());
                        this.sizes[0] = objectStream.readInt();
                        this.sizes[1] = objectStream.readInt();
                        this.scales[0] = objectStream.readDouble();
                        this.firstListHolder.set((List) objectStream.readObject());
                        this.secondListHolder.set((List) objectStream.readObject());
                    }
                }
            }
            finally
            {
                // Runs on success and on failure: the dialog is sent -1, each stream that was
                // opened is closed, and a garbage collection is requested.
                if (dialog != null)
                {
                    dialog.reportPercent(-1);
                }

                if (dataStream != null)
                {
                    dataStream.close();
                }

                if (objectStream != null)
                {
                    objectStream.close();
                }

                if (stream != null)
                {
                    stream.close();
                }

                System.gc();
            }

            // Binds the loaded engine to this presentation. Then, by reflection, it calls a
            // Number-taking method named by a packed string on the loaded engine, passing the
            // value returned by a no-argument method of the presentation's current engine.
            Engine engine = this.presentation.getExperiment().getEngine();
            ((Engine) this.engineHolder.get()).setPresentation(this.presentation);
            Engine.class.getMethod((new PackedString(new long[]{2292244512790925153L, -6102115038364116383L, 3734103208442034844L})).toString(), new Class[]{Number.class}).invoke(this.engineHolder.get(), new Object[]{Engine.class.getMethod((new PackedString(new long[]{-19667281633669163L, -8885179027450918922L, 7175402691475403813L})).toString(), new Class[0]).invoke(engine, new Object[0])});
        }
        catch (Throwable e)
        {
            // The holders are emptied so that no half-loaded objects stay reachable, and the
            // original throwable, checked or not, is rethrown unchanged.
            e.printStackTrace();
            this.engineHolder.set(null);
            this.presentableHolder.set(null);
            this.firstListHolder.set(null);
            this.secondListHolder.set(null);
            System.gc();
            throw rethrow(e);
        }

        return Boolean.TRUE;
    }

    @Override
    public final Object apply(ProgressJobs.DialogJob progress)
    {
        // Progress-job entry point; with a null dialog the load runs without progress reporting.
        return this.load(progress);
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so the original throwable passes through unchanged.
        // The method never returns; its RuntimeException return type only lets callers write throw
        // rethrow(e) so the compiler treats that path as ended.
        throw (T) thrown;
    }
}
