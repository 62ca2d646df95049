/*
 * Pools direct ByteBuffers for image data by buffer type, sized at four bytes per pixel, and holds
 * scratch state shared by the textures built on it. Only the MTN, LTN and LTN_ROW types get a
 * BufferContainer, in initBufferContainers. Other types, and all types once freeBufferContainers
 * has run, get a fresh allocation on every request, and their freed buffers are dropped. Each
 * container hands out buffers from its free list first, allocating only when the list is empty,
 * and takes back buffers of its exact size until its limit is reached.
 */
package com.obrovio.xiv;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedList;

public class XIVBufferReuseManager {
    private static final boolean DEBUG = false;
    @SuppressWarnings("unused")
    private static final String TAG = "XIVBufferReuseManager";

    /**
     * Type ids select the container and the buffer size. STN and FTN never have a container, and
     * RD's container is never created here.
     */
    public static final int BUFFER_TYPE_STN = 0;
    public static final int BUFFER_TYPE_FTN = 1;
    public static final int BUFFER_TYPE_MTN = 2;
    public static final int BUFFER_TYPE_LTN = 3;
    public static final int BUFFER_TYPE_RD = 4;
    public static final int BUFFER_TYPE_LTN_ROW = 5;

    private BufferContainer sLTNContainer;
    private BufferContainer sLTNRowContainer;
    private BufferContainer sMTNContainer;
    private BufferContainer sRDContainer;

    /**
     * Cap on throttled first-time uploads between resets, counted in sUploadedCount by the
     * textures.
     */
    final int UPLOAD_LIMIT = 100;
    int sUploadedCount;

    /**
     * Cache of border line bitmaps. It is looked up with the reusable sBorderKey, and each stored
     * entry uses a cloned key.
     */
    HashMap<BorderKey, Bitmap> sBorderLines;
    BorderKey sBorderKey;
    /**
     * Scratch arrays reused by each texture upload to receive the new texture id and hold the crop
     * rect.
     */
    int[] sTextureId = new int[1];
    float[] sCropRect = new float[4];

    static final XIVBufferReuseManager create() {
        return new XIVBufferReuseManager();
    }

    private XIVBufferReuseManager() {
        sBorderLines = new HashMap<BorderKey, Bitmap>();
        sBorderKey = new BorderKey();
    }

    /**
     * Capacity is four bytes per pixel. For example, 512 by 512 gives 1,048,576 bytes. The
     * container starts unrecycled, with an empty free list.
     */
    BufferContainer createBufferReuseContainer(int type, int width, int height, int limit) {
        BufferContainer bufferContainer = new BufferContainer();
        bufferContainer.mType = type;
        bufferContainer.mIsRecycled = false;
        bufferContainer.mMaxLength = 4 * width * height;
        bufferContainer.mLimit = limit;
        return bufferContainer;
    }

    /**
     * Media item types 1, 2 and 3 map to MTN, STN and FTN. Anything else gives -1, which has no
     * container and a maximum length of 0.
     */
    public static int getBufferType(int mediaItemType) {
        switch (mediaItemType) {
            case 1:
                return BUFFER_TYPE_MTN;
            case 2:
                return BUFFER_TYPE_STN;
            case 3:
                return BUFFER_TYPE_FTN;
            default:
                return -1;
        }
    }

    /**
     * The three containers keep at most 10, LIMIT_OF_LTN_CONTAINER and 5 free buffers
     * respectively. Both LTN widths add 2, and LTN_ROW's height of 514 is 512 plus 2.
     */
    void initBufferContainers() {

        sMTNContainer = createBufferReuseContainer(BUFFER_TYPE_MTN, XIVCacheManager.THUMBNAIL_SIZE,
                XIVCacheManager.THUMBNAIL_SIZE, 10);
        sLTNContainer = createBufferReuseContainer(BUFFER_TYPE_LTN, XIVDefinedValues.LTN_W_STEP + 2,
                 512, XIVDefinedValues.LIMIT_OF_LTN_CONTAINER);
        sLTNRowContainer = createBufferReuseContainer(BUFFER_TYPE_LTN_ROW,
                XIVDefinedValues.LTN_MAX_SAMPLED_WIDTH, 514, 5);
    }

    /**
     * Dropping the references does not recycle the containers. Afterwards getBuffer allocates on
     * every call and freeBuffer discards what it gets.
     */
    void freeBufferContainers() {
        if (sMTNContainer != null) {
            synchronized (sMTNContainer) {
                sMTNContainer = null;
            }
        }

        if (sRDContainer != null) {
            synchronized (sRDContainer) {
                sRDContainer = null;
            }
        }

        if (sLTNContainer != null) {
            synchronized (sLTNContainer) {
                sLTNContainer = null;
            }
        }
        
        if (sLTNRowContainer != null) {
            synchronized (sLTNRowContainer) {
                sLTNRowContainer = null;
            }
        }
    }

    BufferContainer getContainer(int type) {
        switch (type) {
            case BUFFER_TYPE_MTN:
                return sMTNContainer;
            case BUFFER_TYPE_LTN:
                return sLTNContainer;
            case BUFFER_TYPE_RD:
                return sRDContainer;
            case BUFFER_TYPE_LTN_ROW:
                return sLTNRowContainer;
            default:
                return null;

        }
    }

    /**
     * Must agree with the sizes in initBufferContainers, because a container only takes back
     * buffers whose limit equals its own length. An unknown type leaves both sides 0 and yields 0.
     */
    int getMaxLength(int type) {
        int width = 0;
        int height = 0;
        switch (type) {
            case BUFFER_TYPE_STN:
                width = XIVCacheManager.MICROTHUMBNAIL_SIZE;
                height = XIVCacheManager.MICROTHUMBNAIL_SIZE;
                break;
            case BUFFER_TYPE_LTN:
                width = XIVDefinedValues.LTN_W_STEP + 2;
                height = 512;
                break;
            case BUFFER_TYPE_FTN:
                width = XIVCacheManager.MINI_MICROTHUMBNAIL_SIZE;
                height = XIVCacheManager.MINI_MICROTHUMBNAIL_SIZE;
                break;                
            case BUFFER_TYPE_MTN:
                width = XIVCacheManager.THUMBNAIL_SIZE;
                height = XIVCacheManager.THUMBNAIL_SIZE;
                break;
            case BUFFER_TYPE_RD:
                width = XIVDefinedValues.XIV_TILE_DEC_SIZE;
                height = XIVDefinedValues.XIV_TILE_DEC_SIZE;
                break;
            case BUFFER_TYPE_LTN_ROW:
                width = XIVDefinedValues.LTN_MAX_SAMPLED_WIDTH;
                height = 514; // 512 + 2(edge part)
                break;
        }

        return 4 * width * height;
    }

    /**
     * A pooled type can yield null, if its container is recycled or allocation ran out of memory.
     * A type without a container always gets a fresh buffer of its maximum length.
     */
    public ByteBuffer getBuffer(int type) {
        BufferContainer container = getContainer(type);
        ByteBuffer buffer = container != null ? container.getBuffer()
                : ByteBuffer.allocateDirect(getMaxLength(type)).order(ByteOrder.nativeOrder());

        return buffer;
    }

    /**
     * Requests at or above the pooled size get a fresh buffer of exactly that size. Smaller ones
     * get a pooled buffer of full capacity. For example, with a maximum of 1,048,576, a request
     * for 500,000 is served from the pool, while one for 1,048,576 is freshly allocated.
     */
    public ByteBuffer getBuffer(int size, int type) {
        BufferContainer container = getContainer(type);
        ByteBuffer buffer = (container == null || size >= container.mMaxLength) ? ByteBuffer
                .allocateDirect(size).order(ByteOrder.nativeOrder()) : container.getBuffer();

        return buffer;
    }

    public void freeBuffer(int type, ByteBuffer buffer) {
        BufferContainer container = getContainer(type);
        if (container != null)
            container.freeBuffer(buffer);
    }

    public void resetContainer(int type) {
        BufferContainer container = getContainer(type);
        if (container != null)
            container.reset();
    }

    /**
     * True only when mOverLimit is set and no free buffer is waiting. Types without a container
     * always report false.
     */
    public boolean isContainerFull(int type) {
        BufferContainer container = getContainer(type);
        if (container != null) {
            return container.mOverLimit && container.mFreeBitmapList.size() == 0;
        }
        return false;
    }

    /**
     * Mutable key for the border line cache. Equality compares orientation, the config constant
     * and length, and the hash negates the result for horizontal lines.
     */
    class BorderKey implements Cloneable {
        public boolean vertical;
        public Bitmap.Config config;
        public int length;

        @Override
        public int hashCode() {
            int result = config.hashCode() ^ length;
            return vertical ? result : -result;
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof BorderKey) {
                BorderKey key = (BorderKey) object;
                return vertical == key.vertical && config == key.config
                        && length == key.length;
            }
            return false;
        }

        @Override
        public BorderKey clone() {
            try {
                return (BorderKey) super.clone();
            } catch (CloneNotSupportedException ex) {
                throw new AssertionError(ex); // we do support clone.
            }
        }
    }

    /**
     * The free list is used first in, first out, since buffers are taken from the head and
     * returned to the tail. mLimit caps only how many idle buffers are kept, not how many are
     * handed out.
     */
    public class BufferContainer {
        private LinkedList<ByteBuffer> mFreeBitmapList = new LinkedList<ByteBuffer>();
        private int mLimit;
        private int mType;
        private int mMaxLength;
        private boolean mIsRecycled;
        private boolean mOverLimit;

        /**
         * Drops every idle buffer but leaves the recycled flag alone, so the container keeps
         * working.
         */
        void reset() {
            synchronized (this) {
                mFreeBitmapList.clear();
            }
            mOverLimit = false;
        }

        /**
         * Once recycled, getBuffer returns null and freeBuffer drops every buffer permanently.
         */
        void recycle() {
            mIsRecycled = true;
            reset();
        }

        /**
         * An empty list means a fresh allocation. An OutOfMemoryError is turned into null, so
         * callers must handle a null buffer.
         */
        ByteBuffer getBuffer() {
            if (mIsRecycled)
                return null;
            if (mFreeBitmapList.isEmpty()) {
                try {
                    return ByteBuffer.allocateDirect(mMaxLength).order(ByteOrder.nativeOrder());
                } catch (OutOfMemoryError oom) {
                    return null;
                }
            } else {
                synchronized (this) {
                    return mFreeBitmapList.pollFirst();
                }
            }
        }

        void freeBuffer(ByteBuffer buffer) {
            // Buffers of another size are rejected, such as the exact-size ones from
            // getBuffer(size, type), and so is any buffer beyond mLimit idle entries.
            if (mIsRecycled || buffer == null || buffer.limit() != mMaxLength
                    || mFreeBitmapList.size() >= mLimit) {
                return;
            }
            // Rewinding resets the position to 0, so the next user reads and writes from the
            // start. The limit is left unchanged.
            buffer.rewind();
            synchronized (this) {
                mFreeBitmapList.addLast(buffer);
            }
        }
    }
}
