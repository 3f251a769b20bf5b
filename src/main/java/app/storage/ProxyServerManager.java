package app.storage;

import android.content.Context;

/**
 * Starts the stream server: server is the one started last.
 */
public final class ProxyServerManager {
    public static ProxyServer server;

    /** Told the server's address once it listens; called on the main thread. */
    public interface Listener {
        void onStart(String address);
    }

    /**
     * Serves filePath, which the download of url is writing, on host at a free port. The caller
     * stops it by clearing running and interrupting thread.
     */
    public static ProxyServer start(Context context, String filePath, String url, String host, Listener listener) {
        server = new ProxyServer(context, filePath, url, host, listener);
        server.running = true;
        server.thread = new Thread(server);
        server.thread.start();
        return server;
    }
}
