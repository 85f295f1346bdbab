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
            if (this.id == 26) {
                if (this.handler.writer != null) {
                    this.handler.writer.close();
                }
                return;
            }
            if (this.handler.writer == null) {
                this.handler.writer = new FileWriter(new File(this.handler.activity.getFilesDir(), "runtime.log"), true);
            }
            this.handler.writer.write(this.line + "\n");
            this.handler.writer.flush();
            this.handler.activity.runOnUiThread(new ResultTask(0, this.result, null));
        } catch (IOException e) {
            if (this.result != null) {
                this.handler.activity.runOnUiThread(new ResultTask(1, this.result, new KeyValue("RUNTIME_LOG_FAILED", e.getMessage())));
            }
        }
    }
}
