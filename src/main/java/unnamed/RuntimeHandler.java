/*
 * Serves append on the runtime log channel by queuing a CloseTask 25 with the line and the
 * caller's result, so file writes happen off the main thread. The single executor keeps appends in
 * call order, which is why two appends land in the file as one, then two.
 */
package unnamed;

import com.oblalor.app.MainActivity;

import java.io.Writer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RuntimeHandler implements ChannelBridge.Handler {
    public final MainActivity activity;
    public final ChannelBridge channel;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    // Opened on the first line, used and closed on the executor only.
    public Writer writer;

    public RuntimeHandler(MainActivity activity, Messenger messenger) {
        this.activity = activity;
        channel = new ChannelBridge(messenger, "oblalor/runtime_log");
        channel.setHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        if (!call.method.equals("append")) {
            result.notImplemented();
            return;
        }
        // The line is passed on as given; a missing line is written as the text null.
        executor.execute(new CloseTask(this, 25, call.argument("line"), result));
    }
}
