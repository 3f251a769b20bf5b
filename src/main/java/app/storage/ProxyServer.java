/*
 * Runs a local HTTP server on a free port of host that streams one file to players while a
 * download may still be writing it. run, on the caller's thread, registers a receiver for the
 * download broadcast and posts the address to the listener on the main thread. It then accepts
 * clients while running is true, serving each on a new thread. The caller must set running to true
 * before run starts, otherwise the accept loop ends at once. Each client gets the file from its
 * start and waits at its end until the broadcast marks the url finished or aborted.
 */
package app.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A small HTTP server that streams a file to players while its download is still writing it.
 * Every client gets the whole file from its start; at the end of what is written so far it waits
 * for more, until the download broadcast (ir.fallon.download_progress) tells that url finished or
 * was aborted.
 */
public final class ProxyServer implements Runnable {
    private final Context context;
    private final String filePath;
    private final String url;
    private final String host;
    private final ProxyServerManager.Listener listener;
    /**
     * Volatile because the accept loop and every client thread read it, and run's finally block
     * clears it.
     */
    public volatile boolean running = false;
    /**
     * Set by the receiver when this url's download ends. Client threads read it without locking.
     */
    private volatile boolean downloadEnded = false;
    public Thread thread = null;

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only broadcasts whose "link" extra equals url count, and a null url never matches.
            if (url != null && url.equals(intent.getStringExtra("link"))
                    && (intent.getBooleanExtra("download_finish", false) || intent.getBooleanExtra("download_abort", false))) {
                downloadEnded = true;
            }
        }
    };

    public ProxyServer(Context context, String filePath, String url, String host, ProxyServerManager.Listener listener) {
        this.context = context;
        this.filePath = filePath;
        this.url = url;
        this.host = host;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ContextCompat.registerReceiver(context, downloadReceiver,
                new IntentFilter("ir.fallon.download_progress"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ServerSocket serverSocket = null;
        try {
            // Port 0 asks for any free port, and a backlog of 0 takes the default.
            serverSocket = new ServerSocket(0, 0, InetAddress.getByName(host));
            // accept wakes up every second, so a stop is noticed.
            serverSocket.setSoTimeout(1000);
            final String address = "http://" + host + ":" + serverSocket.getLocalPort() + "/" + new File(filePath).getName();
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    listener.onStart(address);
                }
            });
            while (running && !Thread.interrupted()) {
                try {
                    final Socket client = serverSocket.accept();
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            serve(client);
                        }
                    }).start();
                } catch (SocketTimeoutException e) { }
            }
        } catch (Exception e) {
            Log.e("ProxyServer", "Stream server failed.", e);
        } finally {
            // Every exit path, including a socket failure, clears running so client threads stop,
            // closes the socket and unregisters the receiver.
            running = false;
            try {
                if (serverSocket != null) serverSocket.close();
            } catch (Exception e) { }
            context.unregisterReceiver(downloadReceiver);
        }
    }

    private void serve(Socket client) {
        try {
            // The request is read up to its blank line and otherwise not used.
            final BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null && line.length() != 0) { }
            // The type comes from the file's extension, with application/octet-stream when it is
            // unknown. No Content-Length is sent, so the end of the body is marked by closing the
            // connection.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath));
            if (mimeType == null) mimeType = "application/octet-stream";
            final OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + mimeType + "\r\nConnection: close\r\n\r\n").getBytes());
            final File file = new File(filePath);
            // Waits in 500 ms steps until the file appears, the download ends or the server stops.
            // If the file is still missing, FileInputStream throws and the client is closed.
            while (running && !downloadEnded && !file.exists()) {
                Thread.sleep(500);
            }
            final InputStream in = new FileInputStream(file);
            try {
                final byte[] data = new byte[4096];
                while (running) {
                    // Read before the end is known, so bytes written just before it are still sent.
                    final boolean ended = downloadEnded;
                    final int dataSize = in.read(data);
                    // Bytes are written as soon as they are read. An empty read ends the stream
                    // only if the download had ended before that read; otherwise the loop waits
                    // 500 ms and reads again.
                    if (dataSize > 0) {
                        out.write(data, 0, dataSize);
                    } else if (ended) {
                        break;
                    } else {
                        Thread.sleep(500);
                    }
                }
            } finally {
                in.close();
            }
            out.flush();
        } catch (Exception e) {
            // the player closed the connection
        } finally {
            try {
                // The socket is closed whether streaming ended normally or the player
                // disconnected.
                client.close();
            } catch (Exception e) { }
        }
    }
}
