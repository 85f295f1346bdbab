/*
 * Performs the runtime log's file work on RuntimeHandler's single executor thread and answers the
 * Dart caller back on the main thread. The writer lives on the handler and is opened lazily by the
 * first append, so a 26 on a log that was never opened closes nothing.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** The runtime log's work on its executor: 25 appends a line and answers, 26 closes the file. */
public final class CloseTask implements Runnable {
    public final RuntimeHandler handler;
    public final int id;
    public final String line;
    public final MethodResult result;

    public CloseTask(RuntimeHandler handler, int id) {
        this(handler, id, null, null);
    }

    public CloseTask(RuntimeHandler handler, int id, String line, MethodResult result) {
        this.handler = handler;
        this.id = id;
        this.line = line;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            if (id == 26) {
                if (handler.writer != null) {
                    handler.writer.close();
                }
                return;
            }
            if (handler.writer == null) {
                // The file opens in append mode, so lines from earlier runs stay in runtime.log
                // under the app's files directory.
                handler.writer = new FileWriter(new File(handler.activity.getFilesDir(), "runtime.log"), true);
            }
            // Each line gets a newline and is flushed at once, so the file holds every answered
            // line even if the writer is never closed.
            handler.writer.write(line + "\n");
            handler.writer.flush();
            // Answers success(null), which Dart receives as null.
            handler.activity.runOnUiThread(new ResultTask(0, result, null));
        } catch (IOException e) {
            // A 26 task carries no result, so a failure while closing goes unreported.
            if (result != null) {
                handler.activity.runOnUiThread(new ResultTask(1, result, new KeyValue("RUNTIME_LOG_FAILED", e.getMessage())));
            }
        }
    }
}
