package com.lanretra.framework;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Has the media scanner add one file to the media store and reports the uri it was given.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection mConnection;
    private final File mFile;
    private final MediaScanListener mListener;

    public SingleMediaScanner(Context context, File file, MediaScanListener listener) {
        mFile = file;
        mListener = listener;
        mConnection = new MediaScannerConnection(context, this);
    }

    /**
     * Connects to the scanner; the scan starts once connected.
     */
    public void scan() {
        mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mConnection.scanFile(mFile.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mConnection.disconnect();
        mListener.onScanCompleted(path, uri);
    }

    public interface MediaScanListener {
        void onScanCompleted(String path, Uri uri);
    }
}
