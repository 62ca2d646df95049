/*
 * A GLSurfaceView that is its own renderer and draws in one of two modes: a GLView content pane
 * drawn through a GLCanvasImpl (render logic 1), or a GlLayer root layer with a list of GlObjects
 * drawn under a perspective projection in z order (render logic 2). Other threads queue GlCmd
 * commands, animations, idle listeners and a pending layer, then call requestRender; on the GL
 * thread onDrawFrame takes mRenderLock, swaps in the pending layer, runs due commands, advances
 * animations and positions, and draws. Touch, hover, drag and key input take the same lock and go
 * to the content pane, or to a captured motion target among the objects and the layer, so input
 * handling and frame drawing never overlap. Surface callbacks create and tear down an upload
 * bitmap cache and, when async rendering is enabled, a RenderTask thread; bitmaps handed out by a
 * GlCanvasEx are uploaded as textures in bindAsyncTexture.
 */
package com.sec.samsung.collage.glview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.ViewTreeObserver;

import com.obrovio.xiv.XIV;
import com.sec.android.gallery3d.anim.Animation;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.ui.BasicTexture;
import com.sec.android.gallery3d.ui.EmptySetDrawer;
import com.sec.android.gallery3d.ui.GLCanvas;
import com.sec.android.gallery3d.ui.GLCanvasImpl;
import com.sec.android.gallery3d.ui.GLRoot;
import com.sec.android.gallery3d.ui.GLView;
import com.sec.android.gallery3d.ui.GalleryEGLConfigChooser;
import com.sec.android.gallery3d.ui.UploadedTexture;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.model.ThumbnailProxy;
import com.sec.samsung.collage.model.ViewStateProxy;
import com.sec.samsung.collage.util.SettingsUtil;
import com.sec.samsung.collage.view.ViewState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GlRootView extends GLSurfaceView implements
        GLSurfaceView.Renderer, GLRoot, GlRoot {
    private static final String TAG = GlRootView.class.getSimpleName();
    private static final boolean DEBUG_FPS = false;
    private static final boolean DEBUG_INVALIDATE = false;
    /**
     * Custom action codes: dispatchGenericMotionEvent rewrites hover enter and exit into these
     * when TalkBack is on, and dispatchTouchEvent treats ACTION_GENERIC_ENTER like ACTION_DOWN, as
     * an event that may capture a new motion target.
     */
    public static final int ACTION_GENERIC_ENTER = 1000;
    public static final int ACTION_GENERIC_EXIT = 1001;

    /**
     * Frame counter and window start read by outputFps, which logs frames per second once a window
     * passes one second.
     */
    private int mFrameCount = 0;
    private long mFrameCountingStart = 0;

    /**
     * Bits of mFlags; mFlags starts with FLAG_NEED_LAYOUT set, so the first gallery frame lays out
     * the content pane, and the constructor adds FLAG_INITIALIZED.
     */
    private static final int FLAG_INITIALIZED = 1;
    private static final int FLAG_NEED_LAYOUT = 2;

    /**
     * Surface size last applied; written by onSurfaceChanged, procSurfaceChanged, resetGL and
     * onLayout, and copied into layers by attachLayer.
     */
    public int mWidth;
    public int mHeight;

    /**
     * Padding recorded by setPadding for callers that read these public fields.
     */
    public int mPadLeft;
    public int mPadRight;
    public int mPadTop;
    public int mPadBottom;

    /**
     * GL context captured in onSurfaceCreated; the GL setup, command and draw paths use it on the
     * GL thread.
     */
    private GL11 mGL = null;

    private GLView mContentView;
    private GLCanvasImpl mCanvas;
    private int mFlags = FLAG_NEED_LAYOUT;
    /**
     * True once initializeGL has done a full setup; surfaceDestroyed clears it so the next surface
     * sets GL up again.
     */
    private boolean mGlActive = false;
    /**
     * Number of frames that still reapply glScissor to mClipRect; onSurfaceChanged sets it to 2 so
     * the new clip survives two frames.
     */
    private int mClipRetryCount = 0;
    private Rect mClipRect = new Rect();

    /**
     * Newly launched gallery animations wait in mAnimations until processAnimation gives them this
     * frame's start time and moves them to mRunningAnimations.
     */
    private ArrayList<Animation> mAnimations = new ArrayList<Animation>();
    private ArrayList<Animation> mRunningAnimations = new ArrayList<Animation>();

    /**
     * FIFO of idle listeners; isRenderRequired runs at most one per frame and requeues it while it
     * reports more work.
     */
    private LinkedList<OnGLIdleListener> mIdleListeners = new LinkedList<OnGLIdleListener>();
    private DisplayMetrics mDisplayMetrics;
    private EmptySetDrawer mEmptySetDrawer;
    private Context mContext;
    private long mCurTime;
    /**
     * Created with mCanvasEx in surfaceCreated only when GalleryFeature.mUseAsyncRender is set, so
     * it is null otherwise.
     */
    private RenderTask mRenderTask = null;
    private final ReentrantLock mRenderLock = new ReentrantLock();
    /**
     * Integer division, so the frame budget is 16 ms, about 60 frames per second.
     */
    private final static int TARGET_FRAME_TIME = 1000/60;
    private long mLastDrawFinishTime = 0;
    /**
     * Whether the content pane or a motion target accepted a down or hover enter; used to send a
     * matching cancel or hover exit before the pane changes.
     */
    private boolean mInDownState = false;
    private boolean mInHoverState = false;
    /**
     * Render mode seen by the last frame: 0 nothing attached, 1 content pane, 2 root layer.
     */
    private int mRenderLogic = 0;
    private XIV mXiv;

	public GlRootView mRootView;
    /**
     * mRootLayerNew is the layer asked for by attachLayer or cleared by setContentPane;
     * onDrawFrameLocked swaps it into mRootLayer at the start of a frame, on the GL thread.
     */
    public GlLayer mRootLayer = null;
    public GlLayer mRootLayerNew = null;
    public GlCanvasEx mCanvasEx = null;
    /**
     * Captured receiver of a gesture, one of the CMD_TARGET_* kinds in mMotionTargetType;
     * mMotionEventType is 1 when it was captured by ACTION_DOWN and 2 when by
     * ACTION_GENERIC_ENTER.
     */
    private Object  mMotionTarget = null;
    private int mMotionTargetType = 0;
    private int mMotionEventType = 1;
    private GlBackground mBackground = null;
    /**
     * mGLObject keeps insertion order; mGLObjectZ holds the visible objects sorted by onPosition,
     * highest z first, so hit tests run front to back and onDraw walks it backwards.
     */
    private ArrayList<GlObject> mGLObject = new ArrayList<GlObject>();
    private ArrayList<GlObject> mGLObjectZ = new ArrayList<GlObject>();
    private AnimationManager mAnimationMgr = new AnimationManager();

    /**
     * Commands drained once per frame by onCommand; mCmdTmpQueue holds commands whose expiry time
     * has not come so they return to the queue after the pass.
     */
    private LinkedList<GlCmd> mCmdQueue = new LinkedList<GlCmd>();
    private LinkedList<GlCmd> mCmdTmpQueue = new LinkedList<GlCmd>();
    /**
     * FIFO of status objects filled by saveStatus and drained by restoreStatus.
     */
    private LinkedList<Object> mStatusQueue = new LinkedList<Object>();
    private static final int CMD_SYS_SURFACECHG = 1;
    private static final int CMD_SYS_RESET      = 2;
    private static final int CMD_TARGET_LAYER = 1;
    private static final int CMD_TARGET_VIEW = 2;
    private static final int CMD_TARGET_OBJ = 3;
    /**
     * Objects that replaceLayer keeps alive across a layer change; it clears the list after each
     * change.
     */
    private ArrayList<GlObject> mGLObjectNoDetach = new ArrayList<GlObject>();
    /**
     * Drawers called after all objects in collage frames, so what they draw lands on top.
     */
    private LinkedList<OnForeground> mFgndDraw = new LinkedList<GlRootView.OnForeground>();
    private boolean mIsEmptyViewMode = false;
    public  boolean mObjectPosChanged = false;
    public  boolean mObjectZPosChanged = false;
    public  boolean mObjectHoveringAppeared = false;
    /**
     * Set by requestLayout and attachLayer; the next collage frame calls onLayout, and
     * procSurfaceChanged clears it after its own full layout.
     */
    public  boolean mRequestLayout = false;
    /**
     * Volatile so requests from any thread are seen by the GL thread; requestRender forwards only
     * when it is false, and onDrawFrameLocked clears it before drawing.
     */
    public volatile boolean mRenderRequested = false;
    /**
     * Toggled by lockRefresh and unlockRefresh for other classes to check.
     */
    public boolean mRefreshEnabled = true;
    public boolean mDragDownFromSelectAll = false;
    
    
    private final GalleryEGLConfigChooser mEglConfigChooser = new GalleryEGLConfigChooser();
    private TUtils mGLUtil = new TUtils();

    private GlConfig mGlConfig;

    /**
     * Compared with the current thread in saveStatus to pick the unsynchronized path.
     */
    private Thread mThread;
    private ScaleGestureDetector mScaleDetector;
    
    public Object mUploadBmCache = null;
    /**
     * Clear colour used for collage frames under the white theme, starting from the static theme
     * defaults of 0.9 per channel.
     */
    public float mClrRed   = WHITE_THEME_CLEARCOLOR_RED;
    public float mClrGreen = WHITE_THEME_CLEARCOLOR_GREEN;
    public float mClrBlue  = WHITE_THEME_CLEARCOLOR_BLUE;
    public static float WHITE_THEME_CLEARCOLOR_RED   = 0.9f;
    public static float WHITE_THEME_CLEARCOLOR_GREEN = 0.9f;
    public static float WHITE_THEME_CLEARCOLOR_BLUE  = 0.9f;

    private ThumbnailProxy mAlbumProxy;
    private ThumbnailProxy mPhotoProxy;
    private ViewStateProxy mViewStateProxy;
    private SelectionModeProxy mSelectionProxy;
    
    /**
     * Surface lifecycle hooks, called on the UI thread; they manage the upload bitmap cache and
     * the async render thread, and on destroy tear down all GL-side state.
     */
    private SurfaceHolder.Callback holder = new SurfaceHolder.Callback() {
        
        public void surfaceCreated(SurfaceHolder arg0) {
            Log.i(TAG, "surfaceCreated");
            registerForStylusPenEvent();
            // The cache lives from surface creation to destruction; onDrawFrameLocked may also
            // destroy it when leaving collage mode.
            mUploadBmCache = GlCanvas.createUploadBitmapCache();
            if(GalleryFeature.mUseAsyncRender)
            {
                mCanvasEx = new GlCanvasEx();
                mRenderTask = new RenderTask();
                mRenderTask.start();
            }
        }
        
        // Order matters: async rendering is stopped before the content pane is detached and GL
        // objects are finalized, and mGlActive is cleared so initializeGL does a full setup on the
        // next surface.
        public void surfaceDestroyed(SurfaceHolder arg0) {
        	Log.i(TAG, "surfaceDestroyed");
            
            GlCanvas.destroyUploadBitmapCache(mUploadBmCache);
            
            if(mCanvasEx != null) {
            	mCanvasEx.finish();
            	mCanvasEx = null;
            }
            if(mRenderTask != null) {
            	mRenderTask.terminate();
            	mRenderTask = null;
            }
            removeForStylusPenEvent();
        	setContentPane(null);
        	finalizeGL();
    		mGlActive = false;
        }
        
        public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
            Log.i(TAG, "surfaceChanged");
        }
    };
    
    public void setXiv(XIV xiv) {
        mXiv = xiv;
    }
    
    public GlRootView(Context context) {
        this(context, null);
    }

    /**
     * GLSurfaceView requires the config chooser to be set before setRenderer, so these two calls
     * cannot swap; focus is requested so key events reach onKeyDown and friends.
     */
    public GlRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFlags |= FLAG_INITIALIZED;
        mRootView = this;
        mContext = context;
        mGlConfig = new GlConfig(context);
        setEGLConfigChooser(mEglConfigChooser);
        setRenderer(this);
        getHolder().setFormat(PixelFormat.RGB_888);
        getHolder().addCallback(holder);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

	/**
	 * Passes pinch gestures to the root layer; returning true tells the detector the event is
	 * handled so it does not keep accumulating scale.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (mRootLayer != null) {
				mRootLayer.onScale(detector);
			}
			return true;
		}
	}
    
    public GalleryEGLConfigChooser getEGLConfigChooser() {
        return mEglConfigChooser;
    }

    public boolean hasStencil() {
        return getEGLConfigChooser().getStencilBits() > 0;
    }

    /**
     * The start time is not set here; processAnimation stamps it with the time of the next frame
     * so every animation launched before a frame starts together.
     */
    public void registerLaunchedAnimation(Animation animation) {
        // Register the newly launched animation so that we can set the start
        // time more precisely.
        synchronized (mAnimations) {
            mAnimations.add(animation);
        }
        requestRender();
    }

    public void removeAnimation(Animation animation) {
        synchronized (mRunningAnimations) {
            mRunningAnimations.remove(animation);
        }
    }
    
    /**
     * Appends the listener and wakes the renderer so isRenderRequired gets a chance to run it.
     */
    public void addOnGLIdleListener(OnGLIdleListener listener) {
        synchronized (mIdleListeners) {
            mIdleListeners.addLast(listener);
        }
        requestRender();
    }
    
    /**
     * Runs under the render lock; the old pane gets a synthetic cancel (or hover exit) so its
     * gesture state ends, its animations are dropped and textures yielded, then the new pane is
     * attached and laid out.
     */
    public void setContentPane(GLView content) {
        lockRenderThread();
        try {
            if (mContentView == content) return;
            if (mContentView != null) {
                // When both a down and a hover are active, only the ACTION_CANCEL is sent; both
                // flags are reset either way.
                if (mInDownState || mInHoverState) {
                    long now = SystemClock.uptimeMillis();
                    MotionEvent cancelEvent;
                    if (mInDownState) {
                        cancelEvent = MotionEvent.obtain(now, now,
                                MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                        mContentView.dispatchTouchEvent(cancelEvent);
                    }
                    else {
                        cancelEvent = MotionEvent.obtain(now, now,
                                MotionEvent.ACTION_HOVER_EXIT, 0.0f, 0.0f, 0);
                        mContentView.dispatchHoverEvent(cancelEvent);
                    }
                    cancelEvent.recycle();
                    mInDownState = false;
                    mInHoverState = false;
                }

                // Remove all pending animations.
                mAnimations.clear();
                mRunningAnimations.clear();
                mContentView.detachFromRoot();
                // Yield here to free all textures.
                BasicTexture.yieldAllTextures();
            }
            mContentView = content;
            if (content != null) {
            	// Clearing the pending layer makes the next frame run replaceLayer(null), which
            	// destroys any collage layer now that a content pane owns the view.
            	mRootLayerNew = null;
                content.attachToRoot(this);
                requestLayoutContentPane();
            }
        } finally {
            unlockRenderThread();
        }
    }

    public GLView getContentPane() {
        return mContentView;
    }
    
    /**
     * Collapses repeated requests into one until onDrawFrameLocked clears mRenderRequested,
     * avoiding redundant calls into GLSurfaceView.
     */
    public void requestRender() {
    	if(!mRenderRequested) {
    		mRenderRequested = true;
    		super.requestRender();
    	}
    }
    
    /**
     * Returns early when there is no pane or a layout is already pending; otherwise marks the
     * layout and asks for a frame, which runs layoutContentPane on the GL thread.
     */
    public void requestLayoutContentPane() {
        mRenderLock.lock();
        try {
            if (mContentView == null || (mFlags & FLAG_NEED_LAYOUT) != 0)
                return;

            // "View" system will invoke onLayout() for initialization, so
            // we do not need to do an extra layout() here.
            if ((mFlags & FLAG_INITIALIZED) == 0) return;

            mFlags |= FLAG_NEED_LAYOUT;
            requestRender();
        } finally {
            mRenderLock.unlock();
        }
    }
    
    /**
     * Clears the flag before laying out; a zero width or height skips the layout call.
     */
    private void layoutContentPane() {
        mFlags &= ~FLAG_NEED_LAYOUT;

        int w = getWidth();
        int h = getHeight();

        if (mContentView != null && w != 0 && h != 0) {
            mContentView.layout(0, 0, w, h);
        }

    }
    
    /**
     * Only a real size or position change triggers a content layout request.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            requestLayoutContentPane();
        }
    }
    
    /**
     * Called on the GL thread for a new context; initializeGL(true) forces a full setup, and
     * RENDERMODE_WHEN_DIRTY means frames happen only through requestRender.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.i(TAG, "onSurfaceCreated = " + gl);
        mGL = (GL11) gl;
        
        initializeGL(true);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
    
    /**
     * The size change is queued as CMD_SYS_SURFACECHG and applied by procSurfaceChanged in the
     * next frame; with SCAM enabled a change of just one side is ignored, e.g. 1080x1920 to
     * 1080x1600 is skipped while 1920x1080 is accepted.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.i(TAG, "onSurfaceChanged = " + gl + ", w = " + width + ", h = " + height);
        initializeGL(false);
        if(!GalleryFeature.isSCAMEnabled()
                || ((mWidth != width) && (mHeight != height))
                || ((mWidth == width) && (mHeight == height))) {
            sendCommand(CMD_SYS_SURFACECHG, width, height, 0, null);
            mWidth  = width;
            mHeight = height;
        }
        // From here on this thread is the render thread: display priority and registration with
        // GalleryUtils.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
        GalleryUtils.setRenderThread();
        GL11 gl11 = (GL11) gl;
        Utils.assertTrue(mGL == gl11);
        
        if (mCanvas != null) {
            mCanvas.setSize(width, height);
        } 
        // The scissor rectangle covers the whole new surface and is reapplied for two frames.
        mClipRect.set(0, 0, width, height);
        mClipRetryCount = 2;
    }
    
    /**
     * Rate is frames times 1e9 divided by elapsed nanoseconds, e.g. 75 frames over 1.25e9 ns logs
     * 60 fps.
     */
    private void outputFps() {
        long now = System.nanoTime();
        if (mFrameCountingStart == 0) {
            mFrameCountingStart = now;
        } else if ((now - mFrameCountingStart) > 1000000000) {
            Log.d(TAG, "fps: " + (double) mFrameCount
                    * 1000000000 / (now - mFrameCountingStart));
            mFrameCountingStart = now;
            mFrameCount = 0;
        }
        ++mFrameCount;
    }
    
	/**
	 * Draws under the render lock, then paces frames: with the last frame finished at 1000 ms and
	 * now 1010 ms, it sleeps 1000 + 16 - 1010 = 6 ms.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
        mRenderLock.lock();
        try {
            onDrawFrameLocked(gl);
        } finally {
            mRenderLock.unlock();
        }

        // Issue a new frame only after the previous frame has been
        // rendered for TARGET_FRAME_TIME.
        final long now = SystemClock.uptimeMillis();
        if (mLastDrawFinishTime != 0) {
            long delay = mLastDrawFinishTime + TARGET_FRAME_TIME - now;
            if (delay > 0)
                SystemClock.sleep(delay);
        }
        mLastDrawFinishTime = SystemClock.uptimeMillis();

        // Called outside the lock; isRenderRequired takes the lock itself only around an idle
        // listener.
        if (isRenderRequired()) {
        	requestRender();
        }
	}

    /**
     * The layer swap happens first so commands and drawing in this frame see the new layer; a
     * content pane takes priority over a root layer when choosing the render logic.
     */
    private void onDrawFrameLocked(GL10 gl) {
        if (mRootLayerNew != mRootLayer) {
            replaceLayer(mRootLayerNew);
        }
        
        int renderLogic;
        if(mContentView != null) renderLogic = 1;  // Gallery
        else if(mRootLayer != null) renderLogic = 2; // Collage
        else renderLogic = 0;

        if(renderLogic != mRenderLogic) {
        	Log.i(TAG, "renderLogic is changed : " + mRenderLogic + " -> " + renderLogic);
        	// Leaving collage mode while the top state is not a ViewState destroys the upload
        	// bitmap cache.
        	if(mRenderLogic == 2 && mViewStateProxy!=null && !(mViewStateProxy.getTopState() instanceof ViewState)) {
                GlCanvas.destroyUploadBitmapCache(mUploadBmCache);
        	}
            mRenderLogic = renderLogic;
    		
            if(GalleryFeature.mUseWhiteTheme) {
                if(mRenderLogic == 2) {            	
                    gl.glClearColor(mClrRed, mClrGreen, mClrBlue, 1.0f);
                }
    		}

        }
        // Due commands run before mRenderRequested is cleared, so requests they make are folded
        // into this frame.
        onCommand();

        // set the flag to false in case some one call requestRender()
        // in the following rendering
        mRenderRequested = false;
        GL11 gl11 = mGL;
        
        // Gallery frame: clear, advance animations, free recycled resources, reset the per-frame
        // texture upload limit, lay out if flagged, then render the pane.
        if(renderLogic == 1) {  // Gallery
            if (mCanvas == null) {
                mCanvas = new GLCanvasImpl(gl11);
                mCanvas.setSize(mWidth, mHeight);
            }

            // The grey clear colour stays in GL state after this frame, since glClearColor
            // persists until set again.
            if(mIsEmptyViewMode) {
                gl11.glClearColor(0.9f, 0.9f, 0.9f, 1.0f);
            }
            
            gl11.glClear(GL10.GL_COLOR_BUFFER_BIT
                    | GL10.GL_DEPTH_BUFFER_BIT);

            mCurTime = SystemClock.uptimeMillis();
            boolean more = processAnimation();
            mCanvas.deleteRecycledResources(); 

            UploadedTexture.resetUploadLimit();
            
            if ((mFlags & FLAG_NEED_LAYOUT) != 0) {
                layoutContentPane();
            }
            
            if (mClipRetryCount > 0) {
                mClipRetryCount--;
                gl.glScissor(mClipRect.left, mClipRect.top, mClipRect.width(), mClipRect.height());
            }

            mCanvas.setCurrentAnimationTimeMillis(SystemClock.uptimeMillis());
            mContentView.render(mCanvas);

            // Another frame is requested while an animation is active or the upload limit left
            // textures still to upload.
            if (more || UploadedTexture.uploadLimitReached()) {
                requestRender();
            }
        }
        else if(renderLogic == 2) {  // Collage
        	mRenderRequested = false;
        	
            if (mClipRetryCount > 0) {
                mClipRetryCount--;
                gl.glScissor(mClipRect.left, mClipRect.top, mClipRect.width(), mClipRect.height());
            }
            
            if(mRequestLayout) {
                onLayout();
            }
         
            mCurTime = SystemClock.uptimeMillis();
            onPosition(mCurTime);

            if(mBackground != null) {
            	mBackground.draw();
            }
            gl11.glMatrixMode(GL10.GL_PROJECTION);
            // The projection is reloaded from mGlConfig after the background draws, so objects use
            // the perspective matrix built in resetGL.
            gl11.glLoadMatrixf(mGlConfig.getProspectMatrix(), 0);
            gl11.glMatrixMode(GL10.GL_MODELVIEW);
            
            bindAsyncTexture((GL11)gl);
            onDraw();

            LinkedList<OnForeground> list = mFgndDraw;
            int size = list.size();
            for(int i=0; i<size; i++) {
            	list.get(i).onDraw(gl11);
            }
        }
        else {
        	gl11.glClear(GL10.GL_COLOR_BUFFER_BIT
        			   | GL10.GL_DEPTH_BUFFER_BIT);
        }
    }
    
	/**
	 * With TalkBack on, hover enter and exit are rewritten to the custom codes and sent through
	 * dispatchTouchEvent so collage targets receive them; the event is mutated after the normal
	 * dispatch, and the method returns false.
	 */
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		super.dispatchGenericMotionEvent(ev);
		if(Utils.isEnableTalkBackService(mContext)) {
			int action = ev.getAction();
			if(action == MotionEvent.ACTION_HOVER_ENTER) {
				ev.setAction(ACTION_GENERIC_ENTER);
			} else if(action == MotionEvent.ACTION_HOVER_EXIT) {
				ev.setAction(ACTION_GENERIC_EXIT);
			}
			dispatchTouchEvent(ev);
		}
		return false;
	}
    
    /**
     * Under the render lock: the content pane takes every event when present; otherwise a captured
     * target receives the rest of its gesture, and a new ACTION_DOWN or ACTION_GENERIC_ENTER
     * searches objects front to back and then the root layer for a new target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
		
		if(GalleryFeature.mUseXiv && mXiv != null) {
		    mXiv.processTouchEvent(action);
		}

        mRenderLock.lock();
        try
		{
	
			mScaleDetector.onTouchEvent(event);
	        if(mContentView != null) {
	            boolean handled = mContentView.dispatchTouchEvent(event);
	            if (action == MotionEvent.ACTION_DOWN && handled) {
	                mInDownState = true;
	            }
	            return handled;
	        }
	        if(mMotionTarget != null) {
	            Object  tObject = mMotionTarget;
	            
	            // Events other than down or enter go straight to the captured target; cancel and
	            // up end the capture after this event.
	            if(action != MotionEvent.ACTION_DOWN &&
	               action != ACTION_GENERIC_ENTER) {
	                if (action == MotionEvent.ACTION_CANCEL ||
	                        action == MotionEvent.ACTION_UP ||
	                        action == ACTION_GENERIC_ENTER) {
	                    mInDownState = false;
	                    mMotionTarget = null;
	                }
	                
	                if(mMotionTargetType == CMD_TARGET_VIEW)
	                    ((GlView) tObject).dispatchTouchEvent(event);
	                else if(mMotionTargetType == CMD_TARGET_OBJ)
	                    ((GlObject) tObject).dispatchTouchEvent(event);
	                else
	                    ((GlLayer) tObject).onTouch(event);
	                return true;
	            }
	            
	            // A new gesture while a target is held: the old target gets a copy whose action
	            // ends as ACTION_DOWN for an incoming down, and for an incoming enter is
	            // ACTION_GENERIC_ENTER if it was captured by an enter, else ACTION_CANCEL.
	            mMotionTarget = null;
	            MotionEvent ev1;
	            ev1 = MotionEvent.obtain(event);
	            
	            if(mMotionEventType == 2) {
	                ev1.setAction(ACTION_GENERIC_ENTER);
	            }
	            else {
	                ev1.setAction(MotionEvent.ACTION_CANCEL);
	            }
	            if(action != ACTION_GENERIC_ENTER)
	                ev1.setAction(MotionEvent.ACTION_DOWN);
	            
	            if(mMotionTargetType == CMD_TARGET_VIEW)
	                ((GlView) tObject).dispatchTouchEvent(ev1);
	            else if(mMotionTargetType == CMD_TARGET_OBJ)
	                ((GlObject) tObject).dispatchTouchEvent(ev1);
	            else
	                ((GlLayer) tObject).onTouch(ev1);
	            ev1.recycle();
	        }
	        
	        // Only a down or enter may capture a new target; other events without a target are
	        // unhandled.
	        if(action != MotionEvent.ACTION_DOWN &&
	           action != ACTION_GENERIC_ENTER) {
	            return false;
	        }
	        
	        if(mGLObject != null && !mGLObject.isEmpty()) {
	            // The size is read once, so a list that shrinks during dispatch raises
	            // IndexOutOfBoundsException, which is caught for that index and the search goes
	            // on.
	            int size = mGLObjectZ.size();
	            for(int i=0; i<size; i++) {
	                try {
	                    GlObject glObject = mGLObjectZ.get(i);
	                    if(glObject.dispatchTouchEvent(event)) {
	                        mMotionTarget = glObject;
	                        mMotionTargetType = CMD_TARGET_OBJ;
	                        mMotionEventType = (action == MotionEvent.ACTION_DOWN) ? 1 : 2;
	                        return true;
	                    }
	                } catch (java.lang.IndexOutOfBoundsException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        
	        // The root layer is tried only after every object declines, and only when it reports
	        // itself active.
	        if(mRootLayer != null && mRootLayer.isActive() && mRootLayer.onTouch(event)) {
	            mMotionTarget = mRootLayer;
	            mMotionTargetType = CMD_TARGET_LAYER;
	            mMotionEventType = (action == MotionEvent.ACTION_DOWN) ? 1 : 2;
	            return true;
	        }
	        return false;
    	}
    	finally {
			mRenderLock.unlock();
    	}
    }
    
    /**
     * Hover is handled only when the hovering UI feature and a pen or finger hover setting are on;
     * the content pane gets hover only with list-scroll hover enabled, and collage mode keeps or
     * moves a hover target among objects and the layer.
     */
    public boolean dispatchHoverEvent(MotionEvent event){
		boolean useHover =  SettingsUtil.getPenHovering(mContext) ||
							SettingsUtil.getFingerAirView(mContext);

		boolean useListViewHover =  SettingsUtil.getPenHoveringListScroll(mContext);
		boolean useAirView =  SettingsUtil.getPenHoveringInformationPreview(mContext) ||
							SettingsUtil.getFingerAirViewInformationPreview(mContext);

        if(GalleryFeature.mUseHoveringUI && useHover) {
            final int action = event.getAction();
            mRenderLock.lock();
            try
	        {
	           	if(mContentView != null) {
	           		if(useListViewHover) {
		                final boolean handled = mContentView.dispatchHoverEvent(event);
		                if (action == MotionEvent.ACTION_HOVER_ENTER && handled) {
		                    mInHoverState = true;
		                }
		                return handled;
	           		}
	           	} else {
	           	    boolean ret = false;
	           	    if(mMotionTarget != null) {
                        Object  tObject = mMotionTarget;
                        
                        // A fresh enter drops the target and passes the enter to it; if it
                        // declines, the search below runs.
                        if(action == MotionEvent.ACTION_HOVER_ENTER) {
                            mMotionTarget = null;
                            if(mMotionTargetType == CMD_TARGET_OBJ)
                                ret = ((GlObject) tObject).dispatchHoverEvent(event);
                            else
                               ret =  ((GlLayer) tObject).onHoverEvent(event);
                        } else if(action == MotionEvent.ACTION_HOVER_EXIT) {
                        	mMotionTarget = null;
                            mInHoverState = false;
                            if(mMotionTargetType == CMD_TARGET_OBJ)
                                ((GlObject) tObject).dispatchHoverEvent(event);
                            else
                                ((GlLayer) tObject).onHoverEvent(event);
                            return true;
                        } else if(mMotionTargetType == CMD_TARGET_OBJ) {
                        	boolean handled = ((GlObject) tObject).dispatchHoverEvent(event);
                            if (!handled) {
                            	mMotionTarget = null;
                                mInHoverState = false;
                                ret = false;
                            }else {
	                            if(mGLObject != null && !mGLObject.isEmpty() && useAirView) {
	                            	final MotionEvent ev = MotionEvent.obtain(event);
		                            ev.setAction(MotionEvent.ACTION_HOVER_ENTER);
		                            GlObject glObject = null;
		                            for(int i=0; i<mGLObjectZ.size(); i++) {
		                                glObject = mGLObjectZ.get(i);
		                                if(glObject.isSelectedAt(ev))
		                                    break;
		                            }
		                            // The hover moves to the found object only if it differs from
		                            // the current target and accepts a synthetic enter.
		                            if(glObject != null && tObject != glObject
		                                    && glObject.dispatchHoverEvent(ev)) {
		                                mMotionTarget = glObject;
		                                mMotionTargetType = CMD_TARGET_OBJ;
                                        mInHoverState = true;
                                        ev.recycle();
		                                return true;
		                            }
		                            ev.recycle();
	                            }
	                            ret = true;
                            }
                        }  
                        else {
                         	ret = ((GlLayer) tObject).onHoverEvent(event);
                        }
                    }
	           	    // A new target is searched with a synthetic enter: the root layer first when
	           	    // list-scroll hover is on, then objects front to back when air view is on.
	           	    if(!ret) {
	           		    //Find new motion Target.
	                    final MotionEvent ev = MotionEvent.obtain(event);
	                    ev.setAction(MotionEvent.ACTION_HOVER_ENTER);
	           		    if(mRootLayer != null && useListViewHover){
	           			    ret = mRootLayer.onHoverEvent(ev);
	           			    if(ret) {
	           				    mMotionTarget = mRootLayer;
	           				    mMotionTargetType = CMD_TARGET_LAYER;
                                mInHoverState = true;
                                ev.recycle();
                                return true;
	           			    }
	           		    }
	           		
                        if(mGLObject != null && !mGLObject.isEmpty() && useAirView) {
                            GlObject  glObject = null;
                            for(int i=0; i<mGLObjectZ.size(); i++) {
                                glObject = mGLObjectZ.get(i);
                                if(glObject != null) {
	                                ret = glObject.dispatchHoverEvent(ev);
	                                if(ret) {
	                                    mMotionTarget = glObject;
	                                    mMotionTargetType = CMD_TARGET_OBJ;
                                        mInHoverState = true;
                                        ev.recycle();
	                                    return true;
	                                }
                                }else {
                                    Log.w(TAG, "glObject is null!");
                                }
                            }
                        }
                        ev.recycle();
	           	    }
	           	}
	        }
            finally {
	            mRenderLock.unlock();
            }
        }
        return false;
	}
        
    /**
     * Lazily filled once and cached; the context must be an Activity for the cast to succeed.
     */
    public DisplayMetrics getDisplayMetrics() {
        if (mDisplayMetrics == null) {
            mDisplayMetrics = new DisplayMetrics();
            ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        }
        return mDisplayMetrics;
    }
    
    public GLCanvas getCanvas() {
        return mCanvas;
    }
    
	/**
	 * New animations get this frame's time as start; the running list is walked backwards so
	 * removing finished ones does not skip entries, and the result is true if any is still active.
	 */
	private boolean processAnimation() {
		ArrayList<Animation> animations = mAnimations;
		ArrayList<Animation> runnings = mRunningAnimations;
        int n = animations.size();
        for (int i = 0; i < n; i++) {
            Animation animation = animations.get(i);
            animation.setStartTime(mCurTime);
            runnings.add(animation);
        }
        animations.clear();

        boolean more = false;
        for (int i = runnings.size() - 1; i >= 0; --i) {
            Animation animation = runnings.get(i);
            animation.calculate(mCurTime);
            boolean active = animation.isActive();
            if (!active) {
                runnings.remove(animation);
            }
            more |= active;
        }
        return more;
    }
    
    /**
     * A frame is needed for a pending request, moved objects, a pending layout, queued commands or
     * a ready or running collage animation; failing those, one idle listener runs.
     */
    private boolean isRenderRequired() {
        if (mRenderRequested || mObjectPosChanged ||
        	mRequestLayout || !mCmdQueue.isEmpty()) {
            return true;
        }
        
        if(mRenderLogic == 2) { // Check GlAnimation
        	AnimationManager  manager = mAnimationMgr;
    		GlAnimationBase  animation = null;
    		int  aniSize = manager.mMaxUsed;
    		for(int i=0; i<aniSize; i++) {
    			animation = manager.mAnimationSet[i];
    			if(animation != null) {
        			if(animation.isReady() || animation.isRunning())
        				return true;
    			}
    		}
        }

        OnGLIdleListener listener;
        synchronized (mIdleListeners) {
            if (mIdleListeners.isEmpty()) return false;
            // Round-robin: the head listener runs under the render lock and goes to the tail if it
            // returns true, so listeners A and B alternate, e.g. [A,B] becomes [B,A] after A's
            // turn.
            listener = mIdleListeners.removeFirst();
        }
        
        boolean more;
        mRenderLock.lock();
        try {
            more = listener.onGLIdle(this, mCanvas);
        } finally {
            mRenderLock.unlock();
        }
        
        if (!more) {
        	return false;
        }
        // Keep the listener while it still has work to do.
        synchronized (mIdleListeners) {
            mIdleListeners.addLast(listener);
        }
        return true;
    }
    
    /**
     * The lock is reentrant, so a thread holding it may call methods that lock again, as
     * setContentPane does through requestLayoutContentPane.
     */
    public void lockRenderThread() {
         mRenderLock.lock();
    }

    public void unlockRenderThread() {
         mRenderLock.unlock();
    }
    
    // Special Drag Event for Collage Drag and Drop
    public boolean onDrag(DragEvent event) {
    	boolean ret = false;
    	
        mRenderLock.lock();
        try
        {
           	if(this.mContentView != null) {
                ret = mContentView.dispatchDragEvent(event);
           	}else  if(mGLObject != null && !mGLObject.isEmpty()) {
                try {
                    ArrayList<GlObject> glObjectZ = mGLObjectZ;
                    int size = glObjectZ.size();
                    for (int i = 0; i < size; i++) {
                        GlObject glObject = glObjectZ.get(i);
                        ret = glObject.dispatchDragEvent(event);
                        if(ret) {
                            return true;
                        }
                    }
                } catch (java.lang.IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else if (mRootLayer != null) {
               ret = mRootLayer.onDragEvent(event);
	        }
        }
        finally {
            mRenderLock.unlock();
        }
        return ret;
    }
    
    /**
     * With SCAM enabled, focus is left unhandled, camera is swallowed and zoom keys are unhandled
     * while the mini mode service runs; otherwise the key goes to the pane or layer matching the
     * render logic, then to the view if unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        
        mRenderLock.lock();
        try{
            
            if(GalleryFeature.isSCAMEnabled()) {
                if(keyCode == KeyEvent.KEYCODE_FOCUS) {
                    // Returning inside the try still releases the lock through the finally block.
                    return false;
                }
                else if(keyCode == KeyEvent.KEYCODE_CAMERA) 
                    return true;
                else if((keyCode == KeyEvent.KEYCODE_ZOOM_IN 
                        || keyCode == KeyEvent.KEYCODE_ZOOM_OUT)) {
                    if(GalleryUtils.isMiniModeServiceRunning(mContext))
                            return false;
                }
            }
            
           	if(mContentView != null && mRenderLogic == 1) {
                ret = mContentView.onKeyDown(keyCode, event);
            }
           	if(mRootLayer != null && mRenderLogic == 2) {
               ret =  mRootLayer.onKeyDown(keyCode, event);
            }
           	if(!ret) {
                ret = super.onKeyDown(keyCode, event);
            }
        }
        finally {
            mRenderLock.unlock();
        }
        return ret;
    }
	
	/**
	 * Same routing as onKeyDown, without the SCAM key rules.
	 */
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) { 
        boolean ret = false;
        mRenderLock.lock();
        try
        {
           	if(mContentView != null && mRenderLogic == 1) {
                ret = mContentView.onKeyUp(keyCode, event);
            }
           	if(mRootLayer != null && mRenderLogic == 2) {
               ret =  mRootLayer.onKeyUp(keyCode, event);
            }
           	if(!ret) {
                ret = super.onKeyUp(keyCode, event);
            }
        }
        finally {
            mRenderLock.unlock();
        }
        return ret;
	 }

	/**
	 * Same routing as onKeyUp, for long presses.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean ret = false;
        mRenderLock.lock();
        try
        {
           	if(mContentView != null && mRenderLogic == 1) {
                ret = mContentView.onKeyLongPress(keyCode, event);
            }
           	if(mRootLayer != null && mRenderLogic == 2) {
               ret =  mRootLayer.onKeyLongPress(keyCode, event);
            }
           	if(!ret) {
                ret = super.onKeyLongPress(keyCode, event);
            }
        }
        finally {
            mRenderLock.unlock();
        }
        return ret;
	}
    
    /**
     * Creates the background once per GL setup; finalizeGL destroys it, so initializeGL makes a
     * new one. Clear-by-colour is the opposite of blending.
     */
    private void initBackground(boolean blend, boolean trans) {
        if (mBackground == null) {
        	mBackground = new GlBackground(mContext, mGL, mRootView);        	
        	mBackground.enableBlending(blend, trans);
        	mBackground.setClearByColor(!blend);
        }
    }

    /**
     * Rebuilds the viewport and projection from the view size and stores the perspective matrix in
     * mGlConfig for collage frames; arguments are 30, the width over height ratio (e.g. 1080/1920
     * = 0.5625), 1 and 2000.
     */
    private void resetGL() {
    	float []prjMatrix = new float[16];
        GL11 gl = mGL;
        float width;
        float height;

        mWidth=getWidth();
        mHeight=getHeight();
        gl.glViewport(0, 0, mWidth, mHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
         
        width  = mWidth;
        height = mHeight;
        float  ratio = width / height;
        
        mGlConfig.setSize(mWidth, mHeight);
        Matrix.setIdentityM(prjMatrix, 0);

        TUtils.glhPerspectivef2(prjMatrix, 30.0f, ratio, 1.0f, 2000.0f);
        mGlConfig.setProspectMatrix(prjMatrix);
        gl.glLoadMatrixf(prjMatrix, 0);
         
        if(GalleryFeature.mUseWhiteTheme) {
            gl.glClearColor(mClrRed, mClrGreen, mClrBlue, 1.0f);
            
        }
        else {
        	gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        }
        // Standard alpha blending and vertex and texture-coordinate arrays on texture unit 0 are
        // the state the collage objects draw with.
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glActiveTexture(GL10.GL_TEXTURE0);        
        gl.glMatrixMode(GL10.GL_MODELVIEW);
	}
	
    /**
     * Full setup runs when GL is not yet active or when forced by onSurfaceCreated; finalizeGL
     * first drops state tied to the previous context, and the collage or gallery setup is chosen
     * by whether a content pane exists.
     */
    private void initializeGL(boolean changed) {
    	Log.d(TAG, "initializeGL = " + mGlActive);
        if(!mGlActive || changed) {
        	mGlActive = true;
            finalizeGL();
            resetGL();
            mGLUtil.initTexture(mGL);
            if(mContentView == null) {
                mGLUtil.setObjectVertex();     // for Collage
            }
            else {	//for Gallery
                mCanvas = new GLCanvasImpl(mGL);
            }
            initBackground(false, false);
        }
    }
    
	public void removeOnGLIdleListener(OnGLIdleListener listener) {
        synchronized (mIdleListeners) {
            mIdleListeners.remove(listener);
        }
	}
	
	/**
	 * These drawer list changes are not synchronized, while collage frames walk the list on the GL
	 * thread.
	 */
	public void addOnForegroundDrawer(OnForeground fnd) {
		mFgndDraw.addLast(fnd);
	}
	
	public void removeForegroundDrawer(OnForeground fnd) {
		mFgndDraw.remove(fnd);
	}
	
	public void cleanForegroundDrawer() {
		mFgndDraw.clear();
	}
	
	/**
	 * The object's queued animation list moves into the shared manager and is emptied; the object
	 * is drawn and hit-tested only after onPosition rebuilds mGLObjectZ, which needs both position
	 * flags set.
	 */
	public void addObject(GlObject go) {
		go.mGlRoot = this;
		if(go.mAnimation != null) {
			mAnimationMgr.add(go.mAnimation);
			go.mAnimation.clear();
			go.mAnimation = null;
		}
		mGLObject.add(go);
		if(!mRenderRequested) {
	        requestRender();
		}
	}
	
	/**
	 * Acts only on an object in STATE_CREATED, so a second call is a no-op; a captured target gets
	 * a cancel first, then listeners, animations and queued commands are dropped before it leaves
	 * mGLObject.
	 */
	public void removeObject(GlObject go) {
		if(go.mState == GlObject.STATE_CREATED) {
			go.mState = GlObject.STATE_DESTROYING;
			
			if(mMotionTarget == go) {
	    	  	long now = SystemClock.uptimeMillis();
	            MotionEvent cancelEvent = MotionEvent.obtain(
	            		now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
	    		((GlObject)mMotionTarget).dispatchTouchEvent(cancelEvent);
	    		cancelEvent.recycle();
	    		mMotionTarget = null;
	      	}
			
			go.removeAllListeners();
		    go.onDestroy();
		    removeAllAnimation(go);
		    removeCommand(go);
		    go.mState = GlObject.STATE_DESTROYED;
		    mGLObject.remove(go);
		    if(!mRenderRequested) {
		        requestRender();
		    }
		}
	}
	
    /**
     * Removes from the end and re-reads the size, since each removeObject shrinks the list; only
     * runs with a root layer.
     */
    public void removeAllObject() {
        if(mRootLayer != null) {
            GlObject go;
            int count = mGLObject.size();
            while(count > 0) {
                go = mGLObject.get(count - 1);
                removeObject(go);
                count = mGLObject.size();
            }
            
            // Release the buffers and textures once no objects remain.
            if(mGLObject.isEmpty()) {
                mGLObject.clear();
                mGLUtil.clearTexture();
            }
        }
    }
    
    public void clearNoDetach() {
        mGLObjectNoDetach.clear();
    }
	
	/**
	 * Scans up to the captured mMaxUsed; removal may lower mMaxUsed or leave holes, which the null
	 * check skips.
	 */
	public void removeAllAnimation(GlObject go) {
		AnimationManager  manager = mAnimationMgr;
		GlAnimationBase  animation = null;
		int  aniSize = manager.mMaxUsed;
		for(int i=0; i<aniSize; i++) {
			animation = manager.mAnimationSet[i];
			if(animation != null && animation.mObject == go)
				removeAnimation(animation);
		}
	}
	
	/**
	 * Stops every registered animation, then empties the manager.
	 */
	public void clearAllAnimation() {
		AnimationManager  manager = mAnimationMgr;
		GlAnimationBase  animation = null;
		int  aniSize = manager.mMaxUsed;
		for(int i=0; i<aniSize; i++) {
			animation = manager.mAnimationSet[i];
			if(animation != null) 
				removeAnimation(animation);
		}
		manager.clear();
	}
	
	/**
	 * A non-idle animation is stopped before its slot is freed.
	 */
	public void removeAnimation(GlAnimationBase obj) {
		if(obj != null) {
			if(obj.mAnimState != GlAnimationBase.GL_ANIM_IDLE)
				obj.stop();
			mAnimationMgr.remove(obj);
		}
	}
	
	public void setAnimation(GlAnimationBase anim) {
		if(anim != null) {
			mAnimationMgr.add(anim);
			anim.mRootView =  this.mRootView;
		}
	}
	
    /**
     * Thread-safe enqueue; the command runs in onCommand on the next frame that reaches it.
     */
    public void setCommand(GlCmd obj) {
        synchronized (mCmdQueue) {
            mCmdQueue.offer(obj);
        }
        // Only request render when we don't already have a pending request.
        if (!mRenderRequested) {
            requestRender();
        }
    }
    
    public void lockRefresh() {
    	mRefreshEnabled = false;
    }

    public void unlockRefresh() {
    	mRefreshEnabled = true;
    }
    
    
    /**
     * Callers off mThread lock the queue; restoreStatus returns items in FIFO order and null when
     * empty.
     */
    public void saveStatus(Object obj) {
        if(mThread != Thread.currentThread()) {
            synchronized(mStatusQueue) {
                mStatusQueue.offer(obj);
            }
        }
        else {
            mStatusQueue.offer(obj);
        }
    }
    
    public Object restoreStatus() {
        Object statusObj;
        synchronized (mStatusQueue) {
            statusObj = mStatusQueue.poll();
        }
        return statusObj;
    }

    public void clearStatus() {
        synchronized (mStatusQueue) {
            mStatusQueue.clear();
        }
    }
    
	/**
	 * Does not call the View implementation, so no Android layout pass is requested; only the
	 * collage onLayout runs on the next frame.
	 */
	@Override
	public void requestLayout() {
        mRequestLayout = true;
	}
	
	/**
	 * Background calls are ignored while no background exists, i.e. before initializeGL or after
	 * finalizeGL.
	 */
	public void setNextImage(int resId) {
		if(mBackground != null) mBackground.setNextImage(resId);
	}
	
	public void setNextImage(Bitmap bm) {
		if(mBackground != null) mBackground.setNextImage(bm);
	}
	
	public void setClearByColor(boolean enable) {
		if(mBackground != null) mBackground.setClearByColor(enable);
	}
	
	/**
	 * Null entries are skipped and duplicates are not filtered.
	 */
	public void addObjectNotToDetach(GlObject[] Object) {
		for(int i=0; i<Object.length; i++) {
		    if(Object[i] != null)
		        mGLObjectNoDetach.add(Object[i]);
		}
	}
	
    /**
     * Builds a system command aimed at this view; onCommand hands it to procCommand.
     */
    public void sendCommand(int cmd, int parm1, int parm2, int parm3, Object pObj) {
        GlCmd glCmd = new GlCmd(cmd, parm1, parm2, parm3, pObj);
        glCmd.mCmdType = GlCmd.CMD_TYPE_SYS;
        glCmd.mThis = this;
        setCommand(glCmd);
    }
    
    /**
     * Matching commands (same target and same code) are marked invalid rather than removed, so
     * onCommand drops them when it polls them.
     */
    public void removeCommand(GlCmd remCmd) {
        synchronized (mCmdQueue) {
			int count = mCmdQueue.size();
			if (count != 0) {
				GlCmd glCmd;
				for (int i = 0; i < count; i++) {
					glCmd = mCmdQueue.get(i);
					if (remCmd.mThis == glCmd.mThis
							&& remCmd.mCmd == glCmd.mCmd) {
						glCmd.mValid = false;
					}
				}
			}
		}
	}

    /**
     * Invalidates every queued command for the given target.
     */
    public void removeCommand(Object pObj) {
        synchronized (mCmdQueue) {
			int count = mCmdQueue.size();
			if (count != 0) {
				GlCmd glCmd;
				for (int i = 0; i < count; i++) {
					glCmd = mCmdQueue.get(i);
					if (pObj == glCmd.mThis) {
						glCmd.mValid = false;
					}
				}
			}
		}
	}
	
	/**
	 * Runs on the GL thread through CMD_SYS_SURFACECHG: updates viewport and config, flags a
	 * gallery layout, and gives an active layer its wide mode, surface size and a full layout with
	 * inclusive bounds, e.g. width 1080 gives right 1079.
	 */
	public void procSurfaceChanged(int w, int h) {
                
        if(mGL == null)  {
            Log.w(TAG, "mGL is null. Do not procSurfaceChanged");
        }
        else {
            Log.i(TAG, "procSurfaceChanged = " + w + ", height = " + h);
            mWidth  = w;
            mHeight = h;
            mGL.glViewport(0, 0, w, h);
            mGlConfig.setSize(w, h);
	        if(mContentView != null) {
	            mFlags |= FLAG_NEED_LAYOUT;
	        }
	        if(mRootLayer != null) {
	            if(mRootLayer.mState == GlLayer.LAYER_STATE_ACTIVE) {
	                mRootLayer.mWideMode = isWideMode();
	                mRootLayer.onSurfaceChanged(w, h);
                    mRootLayer.onLayout(true, 0, 0, w - 1, h - 1);
	            }
	        }
	        // The layout just done covers any pending request.
	        mRequestLayout = false;
        }
	}
	
	public void resetLayout() {
        if(mRootLayer != null) {
            if(mRootLayer.mState == GlLayer.LAYER_STATE_ACTIVE) {
                mRootLayer.resetLayout();
            }
        }
	}
	
	/**
	 * Handles system commands; unknown codes are ignored.
	 */
	private void procCommand(int cmd, Object parmObj, int parm1, int parm2, int parm3)
	{
		switch(cmd) {
		case CMD_SYS_SURFACECHG:
		    procSurfaceChanged(parm1, parm2);
		    break;
		    
		case CMD_SYS_RESET:
            reset();
			break;
		default:
		    break;
		}
	}
	
    /**
     * Compares the view size with the stored size; chg is true only when it changed, and the
     * stored size is updated first.
     */
    private void onLayout() {
	
        mRequestLayout = false;
        if(mRootLayer != null) {
            boolean chg = false;
            int w  = getWidth();
            int h  = getHeight();
            if((mWidth != w) || (mHeight != h)){
                chg = true;
                mWidth= w;
                mHeight= h;
            }
            mRootLayer.onLayout(chg, 0, 0, mWidth - 1, mHeight - 1);
        }
    }
    
    /**
     * The count is read once, so commands added during the pass wait for the next frame; due
     * commands run by type, and deferred ones go back on the queue, which keeps isRenderRequired
     * asking for frames until they are due.
     */
    private void onCommand() {
    	long cTime = SystemClock.uptimeMillis();
    	int count = mCmdQueue.size();
    	mCmdTmpQueue.clear();
    	for(int i=0; i<count; i++) {
	    	GlCmd glCmd;
            synchronized (mCmdQueue) {
    	    	glCmd = mCmdQueue.poll();
            }
	    	if(glCmd != null && glCmd.mValid) {
	    		// A command runs when mExpTime is 0 or already past; e.g. an expiry 500 ms ahead
	    		// is carried over about 31 frames at 16 ms each.
	    		if(glCmd.mExpTime == 0 || glCmd.mExpTime < cTime) {
		            if(glCmd.mCmdType == GlCmd.CMD_TYPE_VIEW) {
		                ((GlView) glCmd.mThis).onCommand(glCmd.mCmd, glCmd.mParmObj,
		                		glCmd.mParm1, glCmd.mParm2, glCmd.mParm3);
		            }
		            else if(glCmd.mCmdType == GlCmd.CMD_TYPE_OBJ) {
		            	((GlObject) glCmd.mThis).onCommand(glCmd.mCmd, glCmd.mParmObj,
			                    glCmd.mParm1, glCmd.mParm2, glCmd.mParm3);
		            }
		            else if(glCmd.mCmdType == GlCmd.CMD_TYPE_LAYER) {
                        ((GlLayer) glCmd.mThis).onCommand(glCmd.mCmd, glCmd.mParmObj,
                        		glCmd.mParm1, glCmd.mParm2, glCmd.mParm3);            
		            }
		            else if(glCmd.mCmdType == GlCmd.CMD_TYPE_SYS) { 
                        procCommand(glCmd.mCmd, glCmd.mParmObj, 
                                    glCmd.mParm1, glCmd.mParm2, glCmd.mParm3);      
		            }
		            else {
		            	((GlHandler) glCmd.mThis).onMessage(glCmd.mCmd, glCmd.mParmObj,
		                		glCmd.mParm1, glCmd.mParm2, glCmd.mParm3);
		            }
	    		}
	    		else
	    		{
	    			// Not expired yet; keep the command for the next frame.
	    			mCmdTmpQueue.offer(glCmd);
	    		}
	    	}
    	}
    	
    	// Set mCmdQueue with remaining commands.
    	if(!mCmdTmpQueue.isEmpty()){
            synchronized (mCmdQueue) {
                mCmdQueue.addAll(mCmdTmpQueue);
            }
    	}
    }
    
    /**
     * Runs ready or running animations for this time, then if positions changed either rebuilds
     * the z-sorted visible list (when z changed) or only updates positions in the existing order.
     */
    private void onPosition(long nTime) {
    	
    	GlObject  obj;
    	ArrayList<GlObject> glObject = mGLObject;
    	if(glObject != null) {
	    	AnimationManager  anim = mAnimationMgr;
	    	GlAnimationBase   animBase = null;
	    	
	    	int count;
    		int  aniSize = anim.mMaxUsed;
    		for(count=0; count<aniSize; count++) {
    		    animBase = anim.mAnimationSet[count];
    		    if(animBase != null) {
        	    	if(animBase.isReady() || animBase.isRunning()) {
        	    		animBase.process(nTime);
        	    	}
    		    }
    		}
	    	
	        ArrayList<GlObject> glObjectZ = mGLObjectZ;
	    	if(mObjectPosChanged) {
	    		if(mObjectZPosChanged) {
	    	    	count = glObject.size();
	    	    	glObjectZ.clear();
	    	    	
	    	    	int addedObj = 0;
	    	    	for(int i=0; i<count; i++) {
		    	    	try {
		    	    	    obj = glObject.get(i);
		    	    	    if(obj != null) {
			    	    		if(obj.mVisible) {
				    	    		if(obj.mPosChanged) {
				    	    			obj.setPositionsInter(mGL);
				    	    			obj.mPosChanged = false;
				    	    		}
				    	    		boolean isAdded = false;
				    	    		try {
					    	    		// Insertion sort, highest first: an object goes before the
					    	    		// first entry with a lower mZOrder (or mz when its mZOrder
					    	    		// is 0), else at the end; e.g. A with mz 5 then B with mz
					    	    		// 10 gives [B, A], so B draws last and sits on top.
					    	    		if(obj.mZOrder != 0) {
						    	    		for(int j=0; j<addedObj; j++) {	
						    	    			GlObject objn = glObjectZ.get(j);
							    	    		if(obj.mZOrder > objn.mZOrder) {
							    	    			glObjectZ.add(j, obj);
							    	    			addedObj++;
							    	    			isAdded = true;
							    	    			break;
							    	    		}
						    	    		}	
					    	    		}
					    	    		else {
						    	    		for(int j=0; j<addedObj; j++) {	
						    	    			GlObject objn = glObjectZ.get(j);
							    	    		if(obj.mz > objn.mz) {
							    	    			glObjectZ.add(j, obj);
							    	    			addedObj++;
							    	    			isAdded = true;
							    	    			break;
							    	    		}
					    	    		}
					    	    		}
				    	    		}
			    	                catch(java.lang.IndexOutOfBoundsException e){
			    	                    e.printStackTrace();
			    	                }
				    	    		if(!isAdded) {
				    	    			glObjectZ.add(obj);
				    	    			addedObj++;
				    	    		}
			    	    		}
		    	    		}
		    	    	}
		    	    	catch(java.lang.IndexOutOfBoundsException e){
		    	    	    e.printStackTrace();
		    	    	    break;
		    	    	}

	    	    	}
	    	    	mObjectZPosChanged = false;
	    		}
	    		else {// Only Positions have been changed.
	    	    	count = glObjectZ.size();
	    	    	for(int i=0; i<count; i++) {
		    	    	obj = glObjectZ.get(i);
		    	    	if(obj.mPosChanged) {
	    	    			obj.setPositionsInter(mGL);
	    	    			obj.mPosChanged = false;
		    	    	}
	    	    	}
	    		}
		        
		        mObjectPosChanged = false;
	    	}
    	}
    }
    
    /**
     * Draws from the end of the z list to the start, lowest first; async objects are skipped until
     * bound, and others re-render when layout, render or canvas content calls for it.
     */
    private void onDraw() {
    	ArrayList<GlObject> glObjectZ = mGLObjectZ;
    	if(glObjectZ == null) return;
    	
    	GL11 gl = mGL;
    	GlObject  obj;
    	int count = glObjectZ.size();
    	
        for(int i=count-1; i>=0; i--) {
		        obj = glObjectZ.get(i);
            if(obj.mVisible && obj.mGlCanvas != null) {
                if(obj.mAsyncRender) {
                	if(!obj.mDoneBind)
                	{
                		continue;
                	}
                }
                else if(obj.mNeedLayout || obj.mNeedRender || !obj.mGlCanvas.mContentValid)
                    obj.onRender(gl);

                obj.draw(gl);
            }
        }
	}

    /**
     * Uploads each bitmap GlCanvasEx has allocated to its texture id with linear filtering,
     * releases it, then wakes the render task to continue its queue.
     */
    private void bindAsyncTexture(GL11 gl) {
    	if(mCanvasEx == null) return;
    	
    	while (true) {
    		GlCanvasEx.Info info = mCanvasEx.getAllocated();
    		if(info == null) break;
    		gl.glBindTexture(GL11.GL_TEXTURE_2D, info.mTid);
    	    GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, info.mBitmap, 0);
    		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
    				GL11.GL_LINEAR);

    		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
    				GL11.GL_LINEAR);
    		mCanvasEx.releaseAllocated(info.mTid);
    	}
    	mRenderTask.checkContinue();   // Wake up a render task.
    }
    
    public GlLayer getRootLayer() {
    	return mRootLayer;
    }
    
    public GLView getGLContentView() {
    	return mContentView;
    }
    
	/**
	 * Restores the GL state the collage objects expect after gallery canvas use: no bound array
	 * buffer, identity texture and model-view matrices, alpha blending and modulate texturing.
	 */
	private void reset() {
        GL11 gl = mGL;
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE,
                               GL11.GL_MODULATE);
        mGLUtil.setObjectVertex();
	}
	
    /**
     * Tears down background, idle listeners, all objects and the root layer (only when a layer
     * exists), animations and textures.
     */
    private void finalizeGL() {
    	Log.i(TAG, "finalizeView layer = " + mRootLayer + ", content = " + mContentView + ", GlAvala");
    	if(mBackground != null) {
    	    mBackground.destroy();
    	    mBackground = null;
    	}
    	mIdleListeners.clear();
    	
        // Destroy all objects 
        if(mRootLayer != null) {
            GlObject go;
            int count = mGLObject.size();
            while(count > 0) {
                go = mGLObject.get(count - 1);
                removeObject(go);
                count = mGLObject.size();
            }
            mGLObject.clear();
            mGLObjectZ.clear();
            if(mRootLayer != null) {
                mRootLayer.destroy();
                mRootLayer = null;
            }
        }
        clearAllAnimation();
        mGLUtil.finalizeTexture(mGL);
    }
    
	/**
	 * Runs under the render lock on the GL thread from onDrawFrameLocked: the old layer loses its
	 * touch capture, is destroyed, and its objects are removed except those in mGLObjectNoDetach,
	 * which keep living with listeners, animations and commands cleared.
	 */
	public void replaceLayer(GlLayer layer) {
	    
	    mRenderLock.lock();
	    try {
	        Log.i(TAG, "enter replaceLayer = " + mRootLayer + ", new = " + layer);
	    	
	        ArrayList<GlObject> noDetachObject = mGLObjectNoDetach;
	    	if(mRootLayer != null) { 
	    	    // Clear motion target first 
	    	    if(mMotionTarget == mRootLayer) {
	    	        mMotionTarget = null;
	    	        long now = SystemClock.uptimeMillis();
	    	        MotionEvent cancelEvent = MotionEvent.obtain(
	    	                now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
	    	        mRootLayer.onTouch(cancelEvent);
	    	        cancelEvent.recycle();
	    	    }
	    	    // Destroy previously created objects.
	    	    mRootLayer.destroy();
	    	
	    	    // Iterates a copy because removeObject changes mGLObject.
	    	    ArrayList<GlObject> object = new ArrayList<GlObject>(mGLObject);
	    	    GlObject go;
	    	    int i;
	    	    int count = object.size();
	    	
	    	    if(noDetachObject.isEmpty()) {
	    	        // Remove All Objects
	    	        for(i=count-1; i >=0; i--) {
	    	            go = object.get(i);
	    	            removeObject(go);
	    	        }
	    	    }
	    	    else {
	    	    
	    	        for(i=count-1; i >=0; i--) {
	    	            go = object.get(i);
	    	            if(!noDetachObject.contains(go)) {
	    	                removeObject(go);
	    	            }
	    	        }
	    	        
        	        // No detach Objects should only clear their listeners, animations and commands.
	    	        for(i=0; i<noDetachObject.size(); i++) {
	    	            go = noDetachObject.get(i);
	    	            go.removeAllListeners();
	    	            removeAllAnimation(go);
	    	            removeCommand(go);
	    	        }
	    	    }
	    	    
	    	    // Release the buffers and textures once no objects remain.
	    	    if(mGLObject.isEmpty()) {
	    	        mGLObject.clear();
	    	        mGLUtil.clearTexture();
	    	    }
	    	    
	    	    clearAllAnimation();
	    	    removeCommand(mRootLayer);
	    	    
	    	    mObjectPosChanged = false;
	    	    mObjectZPosChanged = false;
	    	    mObjectHoveringAppeared = false;
	    	    
	    	    mRootLayer.mGlRoot = null;
	    	    mRootLayer = null;
	    	}
	    	
	    	noDetachObject.clear();
	    	mRootLayer = layer;
	    	if(mRootLayer != null) {
	    		// A gallery canvas is freed and collage GL state restored before the content pane
	    		// is detached and the new layer is created.
	    		if(mCanvas != null) {
            		BasicTexture.yieldAllTextures();
                    mCanvas.deleteRecycledResources();
                    mCanvas = null;
                    reset();
	    		}
	    		
	    	    if(mContentView != null) {
	                mContentView.detachFromRoot();
	                mContentView = null;
	    	    }
	    	    mRootLayer.create();
	    	}
	    } finally {
	        Log.i(TAG, "exit replaceLayer");
	        mRenderLock.unlock();
	    }
	}
	
    public void setPadding(int left, int top, int right, int bottom) {
        mPadLeft = left;
        mPadRight = right;
        mPadTop = top;
        mPadBottom = bottom;
    }
	
	/**
	 * Fills the layer with current size, orientation and root; the swap itself waits for the next
	 * frame, and a null layer schedules removal of the current one.
	 */
	public void attachLayer(GlLayer layer, GlLayer.onLayerCallback listener) {
		if(layer != null) {
		    layer.mWidth  = mWidth;
		    layer.mHeight = mHeight;
		    layer.mWideMode = isWideMode();
		    layer.mGlRoot = mRootView;
		    layer.setLayerCallback(listener);
		}
		mRequestLayout = true;
		mRootLayerNew = layer;
		if(!mRenderRequested) {
	        requestRender();
		}
	}
	
	private void registerForStylusPenEvent() {
    }
    
    private void removeForStylusPenEvent() {
        if(mStylusEventListener != null) {
            ViewTreeObserver observer = getViewTreeObserver();
            mStylusEventListener = null;
        }
	}
    
	//-------------------- Stylus(Pen) Event -----------------------
    private StylusEventListener mStylusEventListener = null;
    
    /**
     * Forwards pen button events to the content pane when present.
     */
    private class StylusEventListener {
        public void onStylusButtonEvent(MotionEvent event, int buttonId) {
            if(mContentView != null) {
                mContentView.onStylusButtonEvent(event, buttonId);
            }
        }
    }
    //----------------Stylus(Pen) Event End -----------------------------
	
    public void addAsyncRenderObject(GlObject obj)
    {
    	// mRenderTask exists only between surfaceCreated and surfaceDestroyed with async rendering
    	// enabled.
    	mRenderTask.addAsyncObject(obj);
    }
    
    /**
     * Worker that calls asyncRender on queued objects in turn; an unfinished object goes back to
     * the end of the queue and the thread waits until addAsyncObject, checkContinue or terminate
     * notifies it.
     */
    private class RenderTask extends Thread {
    	
    	private LinkedList<GlObject>  mGlRenders = null;
    	private volatile boolean mActive = true;
    	
    	public RenderTask()
    	{
    		super(RenderTask.class.getSimpleName());
    		mGlRenders = new LinkedList<GlObject>();
    	}
    	
        @Override
        public void run() {
    		LinkedList<GlObject> glObjects = mGlRenders;
    		
            while (mActive) {
            	GlObject object = null;
            	
                synchronized(this) {
                	if(glObjects.isEmpty()) {
                    	object = null;
                	}
                	else {
                    	object = glObjects.removeFirst();
                	}
                }
                
                boolean bDone;
                if(object != null) {
                	bDone = object.asyncRender(); 
                }
                else {
                	bDone = false;
                }
                
                synchronized(this) {
                	// Finished with more work queued: loop straight on; otherwise requeue an
                	// unfinished object and wait.
                	if(bDone && !glObjects.isEmpty()) continue;
                	
                	if(!bDone && object != null) {
                		glObjects.addLast(object);
                	}
                	if(!mActive) break;
                	Utils.waitWithoutInterrupt(this);
				}
            }
        }

        /**
         * Notifies only when work is queued, so an idle thread stays asleep.
         */
        public void checkContinue() {
            synchronized (this) {
                if(!mGlRenders.isEmpty()) {
                    notifyAll();
                }
			}
        }
        /**
         * Sets the flag and wakes the thread so it leaves its wait and exits the loop.
         */
        public void terminate() {
        	synchronized(this){
                mActive=false;
                notifyAll();
        	}
        }
        /**
         * Marks the object async and unbound so onDraw skips it until bound; an object already
         * queued is not added twice.
         */
        public void addAsyncObject(GlObject obj)
        {
        	obj.mAsyncRender = true;
        	obj.mDoneBind = false;
            synchronized (this) {
            	if(!mGlRenders.contains(obj)) {
                	mGlRenders.addLast(obj);
                    notifyAll();
            	}
			}
        }
    }
    
    /**
     * Wide mode means landscape orientation.
     */
    private boolean  isWideMode() {
        boolean isMode = false;
        Configuration config = mContext.getResources().getConfiguration();
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isMode = true;
        }
        Log.d(TAG, "isWideMode : " + isMode);
        return isMode;
    }
    
    public GL11 getGLContext() {
        return mGL;
    }

    public TUtils getGLUtilInstance() {
    	return mGLUtil;
    }
    
    public interface OnForeground {
    	public void onDraw(GL11 gl);
    }
    

    /**
     * Animation slots with nulls as holes; mMaxUsed is one past the highest slot in use and bounds
     * every scan.
     */
    private class AnimationManager {
        public static final int ARRAY_SIZE = 100;
        
    	public GlAnimationBase[] mAnimationSet = new GlAnimationBase[ARRAY_SIZE];
    	public int  mMaxUsed = 0;
    	
    	public AnimationManager() {
    		Arrays.fill(mAnimationSet, null);
    	}
    	
    	public void add(GlAnimationBase obj) {
    		int free = -1;
    		for(int i=0; i<mAnimationSet.length; i++) {
	    		if(mAnimationSet[i] == null) {
	    			free = i;
	    			break;
	    		}
    		}
    		// When full, the array grows by half, e.g. 100 to 150, and the new animation takes the
    		// first new slot, 100.
    		if(free == -1) {
    			GlAnimationBase[] animSet = 
    					new GlAnimationBase[(int) (mAnimationSet.length * 1.5f)];
    			Arrays.fill(animSet, null);
    			System.arraycopy(mAnimationSet, 0, animSet, 0, mAnimationSet.length);
    			free = mAnimationSet.length;
    			mAnimationSet = animSet;
    		}
    		mAnimationSet[free] = obj;
    		free += 1;
    		if(free > mMaxUsed) mMaxUsed = free;
    	}
    	
    	public void add(ArrayList<GlAnimationBase> obj) {
    		int count = obj.size();
    		for(int i=0; i<count; i++) {
    			add(obj.get(i));
    		}
    	}

    	public void remove(GlAnimationBase obj) {
    		int free = -1;
    		for(int i=0; i<mMaxUsed; i++) {
	    		if(mAnimationSet[i] == obj) {
	    			free = i;
	    			break;
	    		}
    		}
    		if(free >= 0) {
    			mAnimationSet[free] = null;
    			// Only freeing the top slot lowers mMaxUsed, by one; e.g. with slots 0 to 2
    			// filled, freeing 1 keeps 3, then freeing 2 gives 2 while slot 1 stays empty.
    			if(free + 1 == mMaxUsed) mMaxUsed--;
    		}
    	}
    	
    	public void clear() {
    		Arrays.fill(mAnimationSet, 0, mMaxUsed, null);
    		mMaxUsed = 0;
    	}
    }
    
    public  GlConfig  getGlConfig() {
        return mGlConfig;
    }
    
    public  boolean   getEmptyViewMode() {
        return  mIsEmptyViewMode;
    }
    
}
