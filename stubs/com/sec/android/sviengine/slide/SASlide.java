/*
 * Stand-in for the SVI engine's slide (the engine is a native OpenGL ES slide renderer that can't
 * be had): a node of the retained scene graph. A slide keeps its sub-slides, its region (origin
 * and size), position and pivot point (position = origin + pivot * size, the pivot in 0..1 of
 * the size, centre by default), depth, rotation, scale, opacity, image and texture region,
 * colours and flags. Property changes made between SASlideManager.checkoutAnimation and
 * checkinAnimation are animated implicitly; startAnimation runs an explicit animation (the slide
 * manager's clock, on the main looper). Nothing is drawn: the tree is only kept.
 */
package com.sec.android.sviengine.slide;

import com.sec.android.sviengine.animation.SAAnimation;
import com.sec.android.sviengine.basetype.SAColor;
import com.sec.android.sviengine.basetype.SAImage;
import com.sec.android.sviengine.basetype.SAPoint;
import com.sec.android.sviengine.basetype.SARect;
import com.sec.android.sviengine.basetype.SAVector3;
import com.sec.android.sviengine.glsurface.SAGLSurface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SASlide {
    // The engine's handle table: slides are found by handle, as the native side names them.
    private static final Map<Integer, WeakReference<SASlide>> sSlides =
            new HashMap<Integer, WeakReference<SASlide>>();
    private static int sNextHandle = 1;
    private static int sRootHandle;
    private static WeakReference<SAGLSurface> sSurface = new WeakReference<SAGLSurface>(null);

    private final int mHandle;
    private final int mType;
    private SASlide mParent;
    private final List<SASlide> mSubSlides = new ArrayList<SASlide>();

    private final SARect mRegion = new SARect();
    private final SAPoint mPivot = new SAPoint(0.5f, 0.5f);
    private float mZPosition;
    private final SAVector3 mRotation = new SAVector3();
    private float mRotationW;
    private final SAVector3 mScale = new SAVector3(1f, 1f, 1f);
    private float mOpacity = 1f;
    private boolean mOrthogonal = true;
    private boolean mHidden;
    private boolean mAntiAliasing;
    private SAImage mImage;
    private SARect mTextureRegion;
    private float[] mBackgroundColor = {0f, 0f, 0f, 0f};
    private float[] mBorderColor = {0f, 0f, 0f, 0f};
    private float mBorderWidth;

    public SASlide() {
        this(0, 0, 0f, 0f, 0f, 0f, null);
    }

    /**
     * A slide of the given type at region (x, y, width, height) with background colour rgba,
     * added to the slide of parentHandle when that is not 0.
     */
    public SASlide(int type, int parentHandle, float x, float y, float width, float height,
            float[] rgba) {
        mType = type;
        synchronized (sSlides) {
            mHandle = sNextHandle++;
            sSlides.put(mHandle, new WeakReference<SASlide>(this));
        }
        setRegion(x, y, width, height);
        if (rgba != null) {
            setBackgroundColor(rgba);
        }
        SASlide parent = find(parentHandle);
        if (parent != null) {
            parent.addSlide(this);
        }
    }

    private static SASlide find(int handle) {
        if (handle == 0) {
            return null;
        }
        synchronized (sSlides) {
            WeakReference<SASlide> ref = sSlides.get(handle);
            return (ref != null) ? ref.get() : null;
        }
    }

    /** Makes the slide of this handle the root of the tree the surface shows. */
    public static void nativeSetRootSlideSASlide(int handle) {
        sRootHandle = handle;
    }

    /** Engine side: the surface the root slide is shown on (the GL surface last made). */
    public static void attachSurface(SAGLSurface surface) {
        sSurface = new WeakReference<SAGLSurface>(surface);
    }

    public int getNativeSlideHandle() {
        return mHandle;
    }

    /** The surface showing this slide: null until the slide hangs under the root slide. */
    public SAGLSurface getSurface() {
        SASlide top = this;
        while (top.mParent != null) {
            top = top.mParent;
        }
        return (top.mHandle == sRootHandle) ? sSurface.get() : null;
    }

    // Tree.

    public void addSlide(SASlide slide) {
        if (slide.mParent != null) {
            slide.mParent.removeSlide(slide);
        }
        slide.mParent = this;
        mSubSlides.add(slide);
        changed(null);
    }

    public void removeSlide(SASlide slide) {
        if (mSubSlides.remove(slide)) {
            slide.mParent = null;
            changed(null);
        }
    }

    public SASlide getParent() {
        return mParent;
    }

    public int getSubSlideCount() {
        return mSubSlides.size();
    }

    /** Null when there is no sub-slide at that index. */
    public SASlide getSubSlide(int index) {
        return (index >= 0 && index < mSubSlides.size()) ? mSubSlides.get(index) : null;
    }

    // Geometry.

    public void setRegion(float x, float y, float width, float height) {
        mRegion.mOrigin.mX = x;
        mRegion.mOrigin.mY = y;
        mRegion.mSize.mWidth = width;
        mRegion.mSize.mHeight = height;
        changed("region");
    }

    public SARect getRegion() {
        return new SARect(mRegion.mOrigin.mX, mRegion.mOrigin.mY, mRegion.mSize.mWidth,
                mRegion.mSize.mHeight);
    }

    /** Moves the slide so that its pivot point lies at (x, y) of the parent. */
    public void setPosition(float x, float y) {
        mRegion.mOrigin.mX = x - mPivot.mX * mRegion.mSize.mWidth;
        mRegion.mOrigin.mY = y - mPivot.mY * mRegion.mSize.mHeight;
        changed("position");
    }

    public SAPoint getPosition() {
        return new SAPoint(mRegion.mOrigin.mX + mPivot.mX * mRegion.mSize.mWidth,
                mRegion.mOrigin.mY + mPivot.mY * mRegion.mSize.mHeight);
    }

    /** The point (in 0..1 of the size) the slide turns and scales about; the position stays. */
    public void setPivotPoint(float x, float y) {
        SAPoint position = getPosition();
        mPivot.mX = x;
        mPivot.mY = y;
        mRegion.mOrigin.mX = position.mX - x * mRegion.mSize.mWidth;
        mRegion.mOrigin.mY = position.mY - y * mRegion.mSize.mHeight;
        changed("pivotPoint");
    }

    public SAPoint getPivotPoint() {
        return new SAPoint(mPivot.mX, mPivot.mY);
    }

    public void setZPosition(float z) {
        mZPosition = z;
        changed("zPosition");
    }

    public float getZPosition() {
        return mZPosition;
    }

    /** Rotation angles in degrees about the x, y and z axes; w is kept with them. */
    public void setRotation(float x, float y, float z, float w) {
        mRotation.mX = x;
        mRotation.mY = y;
        mRotation.mZ = z;
        mRotationW = w;
        changed("rotation");
    }

    public SAVector3 getRotation() {
        return new SAVector3(mRotation.mX, mRotation.mY, mRotation.mZ);
    }

    public void setScale(float x, float y, float z) {
        mScale.mX = x;
        mScale.mY = y;
        mScale.mZ = z;
        changed("scale");
    }

    public SAVector3 getScale() {
        return new SAVector3(mScale.mX, mScale.mY, mScale.mZ);
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
        changed("opacity");
    }

    /** Fades to the opacity over duration ms. */
    public void setOpacity(float opacity, int duration) {
        mOpacity = opacity;
        changed("opacity");
        SASlideManager.getInstance().fade(this, duration);
    }

    /** False: the slide's sub-tree is seen in perspective; true: flat. */
    public void setOrthogonal(boolean orthogonal) {
        mOrthogonal = orthogonal;
        changed("orthogonal");
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
        changed("hidden");
    }

    public void setAntiAliasing(boolean antiAliasing) {
        mAntiAliasing = antiAliasing;
        changed(null);
    }

    // Look.

    public void setImage(SAImage image) {
        mImage = image;
        changed(null);
    }

    public SAImage getImage() {
        return mImage;
    }

    /** The part of the image (in pixels of its bitmap) shown on the slide. */
    public void setTextureRegion(float x, float y, float width, float height) {
        mTextureRegion = new SARect(x, y, width, height);
        changed("textureRegion");
    }

    public void setBackgroundColor(SAColor color) {
        setBackgroundColor(new float[]{color.mR, color.mG, color.mB, color.mA});
    }

    public void setBackgroundColor(float[] rgba) {
        mBackgroundColor = rgba.clone();
        changed("backgroundColor");
    }

    public void setBorderColor(SAColor color) {
        mBorderColor = new float[]{color.mR, color.mG, color.mB, color.mA};
        changed("borderColor");
    }

    public void setBorderWidth(float width) {
        mBorderWidth = width;
        changed("borderWidth");
    }

    // Animation.

    public void startAnimation(SAAnimation animation) {
        SASlideManager.getInstance().run(this, animation);
    }

    /** Ends the slide's running animations; a listener whose start was told hears the end. */
    public void stopAnimation() {
        SASlideManager.getInstance().stop(this);
    }

    /** An animatable property (null: not animated) changed: the manager takes it. */
    private void changed(String property) {
        SASlideManager.getInstance().slideChanged(this, property);
    }
}
