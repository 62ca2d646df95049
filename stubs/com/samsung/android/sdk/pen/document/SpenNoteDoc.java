/*
 * Stand-in for the vendor pen SDK's SpenNoteDoc: a note of one or more pages, made new or read
 * from the note at the end of a file, and attached to the end of a file (see SpenNoteFile).
 */
package com.samsung.android.sdk.pen.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.Spen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A note: its pages, their size, and the app that wrote it. */
public class SpenNoteDoc {
    /** Opened to be read only: attachToFile refuses. */
    public static final int MODE_READ_ONLY = 0;
    public static final int MODE_WRITABLE = 1;

    private static final int FORMAT_VERSION = 1;

    private final ArrayList<SpenPageDoc> mPages = new ArrayList<SpenPageDoc>();
    private final boolean mWritable;
    private int mWidth;
    private int mHeight;
    private int mOrientation;
    private String mAppName = "";
    private int mAppMajor;
    private int mAppMinor;
    private String mAppPatch = "";
    private boolean mClosed;

    /**
     * A new, empty note whose pages are width x height; orientation 0 is portrait, 1 landscape.
     * IOException is part of the contract of making a note; this one keeps nothing on disk.
     */
    public SpenNoteDoc(Context context, int orientation, int width, int height) throws IOException {
        Spen.checkInitialized();
        if (width <= 0 || height <= 0 || (orientation != 0 && orientation != 1)) {
            throw new IllegalArgumentException("note " + width + "x" + height + " orientation "
                    + orientation);
        }
        mOrientation = orientation;
        mWidth = width;
        mHeight = height;
        mWritable = true;
    }

    /**
     * The note at the end of the file at path, scaled to the given width (0 keeps its own).
     * SpenUnsupportedTypeException when the file has no note.
     */
    public SpenNoteDoc(Context context, String path, int width, int mode) throws IOException,
            SpenUnsupportedTypeException, SpenInvalidPasswordException,
            SpenUnsupportedVersionException {
        this(path, mode);
        if (width > 0 && width != mWidth) {
            float scale = (float) width / mWidth;
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            transform(matrix, width, Math.round(mHeight * scale));
        }
    }

    /**
     * The note at the end of the file at path, turned clockwise by rotation degrees (the note of
     * a photo that was turned); the page becomes the box around the turned page.
     */
    public SpenNoteDoc(Context context, String path, double rotation, int mode) throws IOException,
            SpenUnsupportedTypeException, SpenInvalidPasswordException,
            SpenUnsupportedVersionException {
        this(path, mode);
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate((float) rotation);
            RectF box = new RectF(0, 0, mWidth, mHeight);
            matrix.mapRect(box);
            matrix.postTranslate(-box.left, -box.top);
            transform(matrix, Math.round(box.width()), Math.round(box.height()));
        }
    }

    private SpenNoteDoc(String path, int mode) throws IOException, SpenUnsupportedTypeException,
            SpenUnsupportedVersionException {
        Spen.checkInitialized();
        if (mode != MODE_READ_ONLY && mode != MODE_WRITABLE) {
            throw new IllegalArgumentException("mode " + mode);
        }
        mWritable = mode == MODE_WRITABLE;
        // No password is read or compared anywhere in this stub, so opening a note file never
        // raises SpenInvalidPasswordException here even though both public reading constructors
        // declare it, unlike the vendor SDK, which throws it for a password-locked file.
        Map<String, byte[]> entries = SpenNoteFile.read(path);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(entries.get("note")));
        int version = in.readInt();
        if (version > FORMAT_VERSION) {
            throw new SpenUnsupportedVersionException("note format " + version);
        }
        mAppName = in.readUTF();
        mAppMajor = in.readInt();
        mAppMinor = in.readInt();
        mAppPatch = in.readUTF();
        mOrientation = in.readInt();
        mWidth = in.readInt();
        mHeight = in.readInt();
        int pages = in.readInt();
        for (int p = 0; p < pages; p++) {
            SpenPageDoc page = new SpenPageDoc(in.readInt(), in.readInt());
            page.setBackgroundImageMode(in.readInt());
            byte[] background = entries.get("page" + p + ".png");
            if (background != null) {
                page.setBackgroundImage(
                        BitmapFactory.decodeByteArray(background, 0, background.length));
            }
            int objects = in.readInt();
            for (int o = 0; o < objects; o++) {
                int type = in.readInt();
                if (type != SpenObjectBase.TYPE_STROKE) {
                    throw new SpenUnsupportedTypeException("object type " + type);
                }
                String pen = in.readUTF();
                int color = in.readInt();
                float size = in.readFloat();
                int n = in.readInt();
                PointF[] points = new PointF[n];
                float[] pressures = new float[n];
                for (int i = 0; i < n; i++) {
                    points[i] = new PointF(in.readFloat(), in.readFloat());
                    pressures[i] = in.readFloat();
                }
                page.appendObject(new SpenObjectStroke(pen, points, pressures, color, size));
            }
            page.clearHistory();
            mPages.add(page);
        }
    }

    /** Maps every page's strokes and saved background through matrix onto width x height pages. */
    private void transform(Matrix matrix, int width, int height) {
        for (int p = 0; p < mPages.size(); p++) {
            SpenPageDoc old = mPages.get(p);
            SpenPageDoc page = new SpenPageDoc(width, height);
            page.setBackgroundImageMode(old.getBackgroundImageMode());
            Bitmap background = old.getSavedBackgroundImage();
            if (background != null) {
                Matrix m = new Matrix(matrix);
                m.preScale((float) old.getWidth() / background.getWidth(),
                        (float) old.getHeight() / background.getHeight());
                page.setBackgroundImage(Bitmap.createBitmap(background, 0, 0,
                        background.getWidth(), background.getHeight(), m, true));
            }
            for (SpenObjectBase o : old.getObjectList()) {
                SpenObjectStroke s = (SpenObjectStroke) o;
                PointF[] points = s.getPoints();
                float[] xy = new float[points.length * 2];
                for (int i = 0; i < points.length; i++) {
                    xy[2 * i] = points[i].x;
                    xy[2 * i + 1] = points[i].y;
                }
                matrix.mapPoints(xy);
                for (int i = 0; i < points.length; i++) {
                    points[i] = new PointF(xy[2 * i], xy[2 * i + 1]);
                }
                // The pen size is in 1/360 of the page width: kept in step with the new width.
                float size = s.getPenSize() * matrix.mapRadius(old.getWidth()) / width;
                page.appendObject(new SpenObjectStroke(s.getPenName(), points, s.getPressures(),
                        s.getColor(), size));
            }
            page.clearHistory();
            mPages.set(p, page);
        }
        if (mWidth > mHeight != width > height) {
            mOrientation = width > height ? 1 : 0;
        }
        mWidth = width;
        mHeight = height;
    }

    private void checkOpen() {
        if (mClosed) {
            throw new SpenAlreadyClosedException("the note is closed");
        }
    }

    public int getWidth() {
        checkOpen();
        return mWidth;
    }

    public int getHeight() {
        checkOpen();
        return mHeight;
    }

    public int getPageCount() {
        checkOpen();
        return mPages.size();
    }

    public SpenPageDoc getPage(int index) {
        checkOpen();
        return mPages.get(index);
    }

    /** Adds a blank page of the note's size at the end. */
    public SpenPageDoc appendPage() {
        checkOpen();
        SpenPageDoc page = new SpenPageDoc(mWidth, mHeight);
        mPages.add(page);
        return page;
    }

    public void setAppName(String name) {
        checkOpen();
        mAppName = name != null ? name : "";
    }

    public void setAppVersion(int major, int minor, String patchName) {
        checkOpen();
        mAppMajor = major;
        mAppMinor = minor;
        mAppPatch = patchName != null ? patchName : "";
    }

    /** Stores the note at the end of the file at path, in place of the note it had, if any. */
    public void attachToFile(String path) throws IOException {
        checkOpen();
        if (!mWritable) {
            throw new IllegalStateException("the note was opened read only");
        }
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(FORMAT_VERSION);
        out.writeUTF(mAppName);
        out.writeInt(mAppMajor);
        out.writeInt(mAppMinor);
        out.writeUTF(mAppPatch);
        out.writeInt(mOrientation);
        out.writeInt(mWidth);
        out.writeInt(mHeight);
        out.writeInt(mPages.size());
        for (int p = 0; p < mPages.size(); p++) {
            SpenPageDoc page = mPages.get(p);
            out.writeInt(page.getWidth());
            out.writeInt(page.getHeight());
            out.writeInt(page.getBackgroundImageMode());
            Bitmap background = page.getSavedBackgroundImage();
            if (background != null) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                background.compress(Bitmap.CompressFormat.PNG, 100, png);
                entries.put("page" + p + ".png", png.toByteArray());
            }
            List<SpenObjectBase> objects = page.getObjectList();
            out.writeInt(objects.size());
            for (SpenObjectBase o : objects) {
                SpenObjectStroke s = (SpenObjectStroke) o;
                out.writeInt(s.getType());
                out.writeUTF(s.getPenName() != null ? s.getPenName() : "");
                out.writeInt(s.getColor());
                out.writeFloat(s.getPenSize());
                PointF[] points = s.getPoints();
                float[] pressures = s.getPressures();
                out.writeInt(points.length);
                for (int i = 0; i < points.length; i++) {
                    out.writeFloat(points[i].x);
                    out.writeFloat(points[i].y);
                    out.writeFloat(pressures[i]);
                }
            }
        }
        out.flush();
        entries.put("note", bytes.toByteArray());
        try {
            SpenNoteFile.write(path, entries);
        } catch (SpenUnsupportedTypeException e) {
            throw new IOException("the file ends with a note that can't be replaced", e);
        }
        for (SpenPageDoc page : mPages) {
            page.markSaved();
        }
    }

    /** Ends the note; its pages can't be used any more. */
    public void close() throws IOException {
        checkOpen();
        mClosed = true;
        for (SpenPageDoc page : mPages) {
            page.close();
        }
        mPages.clear();
    }
}
