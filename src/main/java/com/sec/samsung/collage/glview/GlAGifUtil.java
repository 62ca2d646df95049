/*
 * Decodes one animated GIF at a time into an android.graphics.Movie and draws its current frame
 * into a Bitmap. All state is static and shared by every caller. initAGIF records the content URI
 * of a GIF media item, loadGIF reads up to MAXSUPPORTAGIFSIZE bytes of that URI and decodes them,
 * and updateAGIF draws the frame for the time elapsed since decoding. Calls must come in that
 * order: loadGIF returns false if no URI was recorded, and updateAGIF returns null while no Movie
 * is held.
 */
package com.sec.samsung.collage.glview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.sec.android.gallery3d.data.MediaItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * Helper used to Read and decode Animation GIF file
 */
public class GlAGifUtil {
    private static final String TAG = "GlAGifUtil";
    /**
     * Holds the latest frame drawn by updateAGIF; each successful call replaces it with a newly
     * created bitmap.
     */
    public static Bitmap mGifBitmap = null;
    private static Movie mMovie = null;
    /**
     * Uptime in ms from which playback time is counted; 0 means unset, in which case updateAGIF
     * counts from the current instant.
     */
    private static long mMovieStart = 0;
    /**
     * Length of one loop in ms, taken from Movie.duration(); loadGIF reports success only when
     * this is above zero.
     */
    private static long mDuration = 0;
    /**
     * URI written by initAGIF and read by loadGIF; it is compared by reference to skip
     * re-initialising the same item.
     */
    private static Uri mCntUri = null;
    public static final long DECODING_STARTTIME_MS = 1000;
    // Maximum support animated gif in gallery : 10MB
    public static final int MAXSUPPORTAGIFSIZE=(10<<20);

    /**
     * Returns a buffer of exactly length bytes from a single read call. It returns null if that
     * read throws or returns any other count, so a short read counts as failure rather than
     * yielding a partly filled array.
     */
    public static byte[] streamToBytes(InputStream stream, int length) {
        byte[] bytes = new byte[length];
        int readBytes;
        try {
            readBytes = stream.read(bytes, 0, length);
        } catch (IOException e1) {
            e1.printStackTrace();
            readBytes = -1;
        }
        if (readBytes != length) {
            bytes = null;
        }
        return bytes;
    }

    private static void closeSilently(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            Log.w(TAG, "close stream failed");
        }
    }

    /**
     * Accepts the item at once if its content URI is the very object already recorded, without
     * re-checking the MIME type. Otherwise it requires a MIME type containing "gif" and records
     * the URI. It decodes nothing, so loadGIF must follow.
     */
    public static boolean initAGIF(Context context, MediaItem item) {
        if (item == null) {
            Log.e(TAG, "initAGIF is null");
            return false;
        }

        Uri uri = item.getContentUri();
        if (uri == mCntUri) {
            return true;
        }

        if (!item.getMimeType().contains("gif")) {
            Log.e(TAG, "Not gif file !!");
            return false;
        }

        mCntUri = uri;
        return true;
    }

    /**
     * Clears the previous movie first, so a failed load leaves nothing for updateAGIF to draw.
     * Returns true only when the stream opens, the whole buffer is read, decoding yields a Movie,
     * and that Movie has a positive duration.
     */
    public static boolean loadGIF(Context context) {
        mMovie = null;
        mMovieStart = 0;
        mDuration = 0;
        InputStream inputStream = null;
        int size;
        byte[] streamBytes;
        InputStream in = null;
        boolean result = false;

        try {
            // Any failure here is caught and turns into a false result, including the case where
            // initAGIF never recorded a URI.
            inputStream = context.getContentResolver().openInputStream(Uri.parse(mCntUri.toString()));
            // The buffer size comes from available() and is capped at MAXSUPPORTAGIFSIZE, so at
            // most that many bytes are requested.
            size = inputStream.available();
            if (size>MAXSUPPORTAGIFSIZE){
                size=MAXSUPPORTAGIFSIZE;
            }
        }  catch (Exception e) {
            Log.e(TAG, "AGIF IO Exception cautch while opening stream");
            closeSilently(inputStream);
            return result;
        }
        streamBytes = streamToBytes(inputStream, size);
        closeSilently(inputStream);

        if (streamBytes == null) {
            Log.e(TAG, "AGIF stream is null");
            return result;
        }
        // The start time is taken here and taken again after decoding when the movie has a
        // duration, so frame timing counts from the end of decoding.
        mMovieStart = android.os.SystemClock.uptimeMillis();
        in = new ByteArrayInputStream(streamBytes);

        in.mark(0);
        mMovie = Movie.decodeStream(in);

        if (mMovie == null) {
            Log.e(TAG, "Decode AGIF Failed, Temp == null");
            return result;
        }

        if (mMovie.duration() > 0) {
            mMovieStart = android.os.SystemClock.uptimeMillis();
            mDuration = mMovie.duration();
        }

        // A GIF with zero duration keeps mMovie set but reports failure.
        if (mDuration == 0) {
            return result;
        }
        result = true;
        Log.d(TAG, "Decode Agif  Success");
        return result;
    }

    /**
     * Chooses the frame from elapsed time modulo the loop length. For example, with a start at
     * 10000 ms, a 1200 ms loop and a call at 12500 ms, (12500 - 10000) % 1200 = 100, so the frame
     * at 100 ms is drawn. Returns null when no movie is held or when movie.setTime returns false.
     */
    public static Bitmap updateAGIF() {
        Bitmap gifBitmap = null;
        long duration = mDuration;
        long gifState = android.os.SystemClock.uptimeMillis();
        long movieStart = mMovieStart;
        Movie movie = mMovie;

        if (movie == null) {
            return gifBitmap;
        }
        if (movieStart == 0) {
            movieStart = gifState;
        }

        int realTime = (int) ((gifState - movieStart) % duration);
        if (!movie.setTime(realTime)) {
            return gifBitmap;
        }

        int width = movie.width();
        int height = movie.height();
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // Allocates a fresh ARGB_8888 bitmap of the movie's size on every successful call and
        // draws the frame at its origin.
        mGifBitmap = Bitmap.createBitmap(width, height, config);
        Canvas gifCanvas = new Canvas(mGifBitmap);
        mMovie.draw(gifCanvas, 0, 0);

        return mGifBitmap;
    }
}
