/*
 * Runnable that decrypts a protected media file into destPath, then starts playback through the
 * owning PostListFragment. A streaming AES pass runs first. If it cannot run or throws, the whole
 * file is read into memory and decrypted with JsonUtils.decryptBytes instead. The static
 * PostListFragment.busy flag stays true for the whole attempt, and if both passes fail the error
 * dialog is shown.
 */
package app.config;

import android.app.AlertDialog;
import android.view.View;

import app.json.JsonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class FileDecryptor implements Runnable {
    public final PostListFragment owner;
    public final File sourceFile;
    public final String destPath;
    public final String mediaId;
    public final String mediaKind;
    public final View anchorView;
    public final AlertDialog.Builder errorDialog;

    public FileDecryptor(final PostListFragment owner, final File file, final String dest,
                  final String id, final String kind, final View anchor,
                  final AlertDialog.Builder errorBuilder) {
        this.owner = owner;
        this.sourceFile = file;
        this.destPath = dest;
        this.mediaId = id;
        this.mediaKind = kind;
        this.anchorView = anchor;
        this.errorDialog = errorBuilder;
    }

    @Override
    public final void run() {
        boolean success = true;
        PostListFragment.busy = true;
        // The key string's UTF-8 bytes are used directly as the AES key, so it must be 16, 24 or
        // 32 bytes long; otherwise init throws and the fallback runs.
        final String key = RaldaLiaApp.getApp().getSecretKey();
        final String dest = destPath;
        final File destFile = new File(dest);
        final File source = sourceFile;
        boolean streamDecrypted;
        if (source != null && source.exists()) {
            // The destination is deleted and recreated so output never adds to an older file; the
            // fallback does the same, replacing any partial output from this pass.
            if (destFile.exists()) {
                destFile.delete();
            }
            try {
                destFile.createNewFile();
                final SecretKeySpec spec = new SecretKeySpec(key.getBytes("UTF8"), "AES");
                final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, spec);
                final BufferedInputStream input = new BufferedInputStream(new FileInputStream(source));
                try {
                    final BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(destFile));
                    try {
                        final byte[] buffer = new byte[4096];
                        while (true) {
                            // Reads at most 4096 bytes per pass; a 10000-byte file takes reads of
                            // 4096, 4096 and 1808 bytes before -1.
                            final int read = input.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            // update returns null when the input is too short to produce a new
                            // block, so nothing is written for that chunk.
                            final byte[] decryptedChunk = cipher.update(buffer, 0, read);
                            if (decryptedChunk != null) {
                                output.write(decryptedChunk);
                            }
                        }
                        // doFinal emits the last block and strips the PKCS5 padding; a padding or
                        // block-size error here is caught below and sends control to the fallback.
                        output.write(cipher.doFinal());
                    } finally {
                        output.close();
                    }
                } finally {
                    input.close();
                }
                streamDecrypted = true;
            } catch (Exception e) {
                streamDecrypted = false;
            }
        } else {
            streamDecrypted = false;
        }
        if (!streamDecrypted) {
            // Fall back to decrypting the whole file at once
            final String wholeFileKey = RaldaLiaApp.getApp().getSecretKey();
            final File wholeFileDest = new File(dest);
            if (source != null && source.exists()) {
                if (wholeFileDest.exists()) {
                    wholeFileDest.delete();
                }
                try {
                    wholeFileDest.createNewFile();
                    // The length is cast to int and read into one buffer, so the whole file is
                    // held in memory at once.
                    final int length = (int) source.length();
                    final byte[] data = new byte[length];
                    final BufferedInputStream input = new BufferedInputStream(new FileInputStream(source));
                    input.read(data, 0, length);
                    input.close();
                    final byte[] decrypted = JsonUtils.decryptBytes(wholeFileKey, data);
                    // A null result from decryptBytes counts as failure, and the destination is
                    // left as the empty file just created.
                    if (decrypted != null) {
                        final OutputStream output = new BufferedOutputStream(new FileOutputStream(wholeFileDest));
                        output.write(decrypted);
                        output.close();
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    success = false;
                }
            } else {
                success = false;
            }
        }
        // busy is cleared before the outcome is acted on, on both paths.
        PostListFragment.busy = false;
        if (success) {
            owner.startPlayback(mediaId, mediaKind, destPath, anchorView, true);
        } else {
            errorDialog.create().show();
        }
    }
}
