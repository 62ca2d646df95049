/*
 * Renders a sweep, an ordered list of Dordefen images linked by transitions, into an off-screen GL
 * surface one frame at a time, for export as Bitmap or ByteBuffer. setSweep builds a path of nodes
 * and edges with computePath and rewinds to the first edge. Each frame getter then advances a
 * factor along the current edge in updateScene and moves the camera. On a transition edge it waits
 * until both dordefens have textures, then reads back the surface that onDrawFrame draws as the
 * GLOffScreen renderer. GL work is posted to the GLOffScreen, while a Handler loop keeps the
 * ResourceManager grabbing every frame period.
 */
package com.dordefen.sweep;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.Log;

import com.dordefen.gles.ShaderHelper;
import com.dordefen.voo3d.data.Matrix4;
import com.dordefen.voo3d.data.Matrix4Pool;
import com.dordefen.voo3d.data.Vector3;
import com.dordefen.voo3d.data.Vector3Pool;
import com.dordefen.voo3d.scenegraph.Camera3D;
import com.dordefen.voo3d.view.Viewport;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class SweepOffScreen implements GLOffScreen.Renderer {

	final static String TAG = "SweepOffScreen";
	
	/**
	 * Pixel format codes handed unchanged to the GLOffScreen constructor in init.
	 */
	public final static int CONFIG_RGB_565 =  0;
	public final static int CONFIG_ARGB_8888 =  1;
	
	private int m_nWidth, m_nHeight;
	private int m_nConfig = CONFIG_ARGB_8888;
	
	private Handler m_oHandler;
	private GLOffScreen m_oGLOffScreen;	
	
	/**
	 * True when the caller supplied the ResourceManager; dispose then leaves it running instead of
	 * disposing it.
	 */
	private boolean m_bResourceManagerInherited = false;
	private ResourceManager m_oResourceManager;
	/**
	 * Reschedules itself on m_oHandler every frame period and posts m_oRMLTaskRunnable to the GL
	 * side each time; the cycle stops only when dispose removes it.
	 */
	private Runnable m_oRMLIntervalRunnable;
	private Runnable m_oRMLTaskRunnable;
	
	Sweep m_oSweep;
	Dordefen m_oCurDordefen;
	
	private FrustumLimiter m_oLimiter;
	
	Camera3D m_oCamera;
	
	/**
	 * Path units per second: updateScene uses the forward speed on type 0 edges and the sideward
	 * speed on type 1 edges.
	 */
	private float m_fAutodriveVelocityForward = 100;
	private float m_fAutodriveVelocitySideward = 15;
	
	private float[] m_aAuxMatrix;
	
	/**
	 * Derived from the frame rate in init; it is both the Handler loop interval and the simulated
	 * time step of one exported frame.
	 */
	private int m_nFramePeriod_ms = 50;
	/**
	 * Stays 0 until the last edge reaches factor 1; it becomes 1 on that frame, and the frame
	 * getters count it upward afterwards, so values above 1 mean the end has already been
	 * delivered.
	 */
	private int m_nLastFrame = 0;
	
	/**
	 * Sizes the shader constant, the uniform array and the Java array built in onInit, and it must
	 * stay declared above m_strVShader because field initializers run in order.
	 */
	private int GRADIENT_SIZE = 40;
	/**
	 * Per-vertex alpha from the slice index a_position. With no turn direction, alpha is just
	 * u_factor. With a turn direction, slices p1..p2 get a linear ramp from fAlpha1 to fAlpha2,
	 * and every other slice keeps 1. For example, a right turn with 100 slices and overlap 20
	 * gives p1=81 and p2=101; at u_factor 0.25, fAlpha2 is 0.5, so slice 91 gets 0.75. u_rotations
	 * works as a two-bit mask: value 1 fades the lowest 40 slices, value 2 fades the highest, and
	 * value 3 fades both.
	 */
	private String m_strVShader = 
		"const int gradientSize = " + GRADIENT_SIZE + ";\n" +
		"const float fFactor1 = 0.5;\n" +
		"const float fFactor2 = 0.5;\n" +
		
		// in
		"attribute float a_position;\n" +
		"attribute vec4 a_vertex;\n" +
		"attribute vec2 a_uvcoords;\n" +		
		"uniform int u_slices;\n" +
		"uniform int u_overlapping;\n" +
		"uniform int u_rotations;\n" +
		"uniform float u_factor;\n" +
		"uniform float u_turnDirection;\n" +
		"uniform mat4 u_MVPMatrix;\n" +
		"uniform float u_alphaGradient[" + GRADIENT_SIZE + "];\n" +
		
		// out
		"varying float v_alpha;\n" +
		"varying vec2 v_uvcoords;\n" +
		
		"float getAlpha(int pos)\n" +
		"{\n" +
			"int p1, p2;\n" +
			"float fAlpha1, fAlpha2;\n" +			
			"float fAlpha = u_factor;\n" +			
						
			"if ( u_turnDirection != 0.0 ) {\n" +				
				"if ( u_turnDirection == 1.0 ) {\n" + // Turn Right				
					"p1 = u_slices+1 - u_overlapping;\n" +
					"p2 = u_slices+1;\n" +
					
					"if ( u_factor <= fFactor1 ) {\n" + // Fade out "from" dordefen
						"fAlpha1 = 1.0;\n" + 
						"fAlpha2 = 1.0 - u_factor / fFactor1;\n" +
					"}else if ( u_factor > fFactor1 && u_factor <= fFactor2 ) {\n" + // Fade out "from" and "to" dordefen
						"fAlpha1 = 1.0;\n" +
						"fAlpha2 = 0.0;\n" +
					"} else {\n" + // Fade in "to" dordefen
						"fAlpha1 = 1.0 - (u_factor-fFactor2) / (1.0-fFactor2);\n" +
						"fAlpha2 = 0.0;\n" +
					"}\n" +
				"} else {\n" + // Turn Left
					"p1 = 0;\n" +
					"p2 = u_overlapping;\n" +
					
					"if ( u_factor <= fFactor1 ) {\n" + // Fade out "from" dordefen
						"fAlpha1 = 1.0 - u_factor / fFactor1;\n" +
						"fAlpha2 = 1.0;\n" +
					"} else if ( u_factor > fFactor1 && u_factor <= fFactor2 ) {\n" + // Fade out "from" and "to" dordefen
						"fAlpha1 = 0.0;\n" +
						"fAlpha2 = 1.0;\n" +			
					"} else {\n" + // Fade in "to" dordefen
						"fAlpha1 = 0.0;\n" +
						"fAlpha2 = 1.0 - (u_factor-fFactor2) / (1.0-fFactor2);\n" +
					"}\n" +
				"}\n" +
						
				"fAlpha  = (pos < p1 || pos > p2) ? 1.0 : fAlpha1 + (fAlpha2-fAlpha1) * float(pos-p1) / float(p2-p1);\n" +
			"}\n" +
			
			"int r = u_slices - gradientSize;\n" +
			"if ( pos < gradientSize && (u_rotations == 1 || u_rotations == 3) )\n" +
				"fAlpha *= u_alphaGradient[pos];\n" +
			"else if ( pos > r && (u_rotations == 2 || u_rotations == 3) )\n" +
				"fAlpha *= u_alphaGradient[u_slices-pos];\n" +
		
			"return fAlpha;\n" +
		"}\n" +
		
		"void main()\n" +
		"{\n" +
			"gl_Position = u_MVPMatrix * a_vertex;\n" +
			"gl_Position.y *= -1.0;\n" +
			"v_alpha = getAlpha(int(a_position));\n" +
			"v_uvcoords = a_uvcoords;\n" +
		"}\n";

	/**
	 * Samples the texture but replaces its alpha with the interpolated per-vertex alpha, so the
	 * blend modes set in onDrawFrame fade by slice.
	 */
	private String m_strFShader =
		"precision mediump float;\n" +
	
		// in
		"varying vec2 v_uvcoords;\n" +
		"varying float v_alpha;\n" +
		"uniform sampler2D u_texId;\n" +		
		
		"void main()\n" +
		"{\n" +
			"gl_FragColor = texture2D(u_texId, v_uvcoords);\n" +
			"gl_FragColor.a = v_alpha;\n" +
		"}\n";
	
	/**
	 * Program and attribute/uniform locations, filled in by onInit; drawing before onInit has run
	 * uses these zero values.
	 */
	private int m_iProgId;
	private int m_iPositionLoc;
	private int m_iVertexLoc;
	private int m_iUVCoordsLoc;
	private int m_iTexLoc;
	private int m_iMatrixLoc;
	private int m_iFactorLoc;
	private int m_iSlicesLoc;	
	private int m_iOverlappingLoc;	
	private int m_iRotationsLoc;
	private int m_iTurnDirectionLoc;
	
	/**
	 * Built by computePath; edges are visited strictly in list order by updateScene, and each edge
	 * refers to two of these nodes.
	 */
	ArrayList<Node> m_aNodes;
	ArrayList<Edge> m_aEdges;
	
	/**
	 * Current edge, its index in m_aEdges, and progress along it from 0 to 1; they are set
	 * together by setCurrentEdge.
	 */
	Edge m_oCurEdge;
	int m_nCurEdgeIndex = -1;
	float m_fCurEdgeFactor;
	
	/**
	 * Creates and owns a ResourceManager built from the image provider, so dispose also disposes
	 * it.
	 */
	public SweepOffScreen(int width, int height, int frameRate, int config, ImageProvider oImageProvider)
	{
		m_iProgId = 0;
		
		m_oSweep = null;
		m_oCurDordefen = null;
		
		m_oHandler = null;
		m_oGLOffScreen = null;		
		m_oResourceManager = null;
		m_bResourceManagerInherited = false;
		m_oRMLIntervalRunnable = null;
		m_oRMLTaskRunnable = null;
		
		m_oLimiter = null;
		
		m_oCamera = null;
		
		m_aAuxMatrix = null;		
		
        m_bResourceManagerInherited = false;
        m_oResourceManager = new ResourceManager(oImageProvider);
        init(width, height, frameRate, config);
	}
	
	/**
	 * Uses a ResourceManager shared by the caller; dispose leaves it alive.
	 */
	public SweepOffScreen(int width, int height, int frameRate, int config, ResourceManager oResourceManager)
	{
		m_iProgId = 0;
		
		m_oSweep = null;
		m_oCurDordefen = null;
		
		m_oHandler = null;
		m_oGLOffScreen = null;		
		m_oResourceManager = null;
		m_bResourceManagerInherited = false;
		m_oRMLIntervalRunnable = null;
		m_oRMLTaskRunnable = null;
		
		m_oLimiter = null;
		
		m_oCamera = null;
		
		m_aAuxMatrix = null;		
		
        m_bResourceManagerInherited = true;
        m_oResourceManager = oResourceManager;
        init(width, height, frameRate, config);
	}
	
	/**
	 * The GLOffScreen must exist before the interval runnable first runs, because that run
	 * immediately posts to it. new Handler() binds to the calling thread's Looper, so init must
	 * run on a thread that has one.
	 */
	public void init(int width, int height, int frameRate, int config)
	{
		m_nWidth = width;
		m_nHeight = height;
		// Example: frameRate 20 gives round(50.0) = 50 ms, and frameRate 30 gives 33 ms.
		m_nFramePeriod_ms = Math.round(1000.0f / frameRate);
		m_nConfig = config;		

		m_oHandler = new Handler();		
		
        m_oGLOffScreen = new GLOffScreen(m_nWidth, m_nHeight, m_nConfig);
        m_oGLOffScreen.setRenderer(this);
		
		// Start periodic grabbing loop in the ResourceManager.
        m_oRMLTaskRunnable = new Runnable() {
			@Override
			public void run() {
				m_oResourceManager.loop(true);
			
			}    		        			
        };
        
		m_oRMLIntervalRunnable = new Runnable() {
			@Override
			public void run() {				
				m_oGLOffScreen.post(m_oRMLTaskRunnable);
				m_oHandler.postDelayed(m_oRMLIntervalRunnable, m_nFramePeriod_ms);
			}    		        			
		};
		// Running it directly starts the first grab now; later grabs follow through postDelayed.
		m_oRMLIntervalRunnable.run();		
        
        // The FOV and viewport set here are replaced by updateCameraViewport once a sweep starts.
        m_oCamera = new Camera3D(100, 100, 50.0f, 0.5f, 10000.0f);
        
        m_oLimiter = new FrustumLimiter();
        
        m_aAuxMatrix = new float[16];
           
		m_aNodes = new ArrayList<Node>();
		m_aEdges = new ArrayList<Edge>();
	}
	
    public void enabledMipMaps(boolean bEnable)
    {
    	// This static flag applies to every Dordefen, not just this sweep.
    	Dordefen.MIPMAPS = bEnable;
    }
	
	/**
	 * The Handler loop is stopped first so no further tasks are posted to the GLOffScreen.
	 * setSweep(null) then runs while m_oResourceManager is still set, because it calls setSweep on
	 * it and posts texture release to the GL side. The GLOffScreen is disposed only after that.
	 */
	public void dispose()
	{
		if (m_oHandler != null)
		{
			m_oHandler.removeCallbacks(m_oRMLIntervalRunnable);
			m_oHandler = null;
			m_oRMLIntervalRunnable = null;
			m_oRMLTaskRunnable = null;
		}				
		
		setSweep(null);
		
		if (!m_bResourceManagerInherited)
		{
			m_oResourceManager.dispose();
		}		
		m_oResourceManager = null;
		
    	if (m_oGLOffScreen != null)
    	{
    		m_oGLOffScreen.dispose();
    		m_oGLOffScreen = null;
    	}
	}
	
	public void onPause()
	{
		
	}
	
	public void onResume()
	{
		
	}
			
	/**
	 * Turns the dordefen list into nodes (dordefen, position, direction, FOV) joined by edges of
	 * type 0 (move) or 1 (turn). A rotation transition yields three type 1 edges: a turn in place
	 * toward the portal side, a crossing edge that carries the transition, and a turn in the
	 * destination back to its camera direction. A translation yields a walk to the exit portal
	 * plus a crossing edge. Both lists are cleared first, so repeated calls replace the path.
	 */
	private void computePath()
	{
		 m_aNodes.clear();
		 m_aEdges.clear();
		 
		 Vector3 ptPos = Vector3Pool.getVector3();
		 Vector3 vDir = Vector3Pool.getVector3();
		 
		 // fFocal is the pixel focal length from the vertical FOV in degrees, and fFovH2 is the
		 // half horizontal FOV in radians. For example, 2000x1000 at 90 degrees gives fFocal 500
		 // and fFovH2 = atan(2), about 1.107.
		 float fW2 = (float)m_oSweep.m_nWidth / 2.0f;
		 float fFocal = (float)((0.5f * (float)m_oSweep.m_nHeight) / Math.tan(0.5f * m_oSweep.m_fFOV * 0.017453292f));		 
		 float fFovH2 = (float)Math.atan(fW2 / fFocal);
				 
		 Dordefen oFromDordefen, oToDordefen;
		 Transition oPrevTransition, oNextTransition;
		 
		 Node oStartNode, oEndNode, oEntryNode, oExitNode;
		 Edge oEdge;
		 
		 // Points half a width to either side along z; a turn aims at one of them.
		 Vector3 ptLeft = new Vector3(0,0,-fW2);
		 Vector3 ptRight = new Vector3(0,0,fW2);
		 
		 int nVoovios = m_oSweep.m_aVoovios.size();
		 // With zero dordefens the else branch reaches get(0) and throws
		 // IndexOutOfBoundsException.
		 if (nVoovios > 1)
		 {
			 for(int i=0;i<nVoovios;i++)
			 {
				 oFromDordefen = m_oSweep.m_aVoovios.get(i);
				 // Transition slot 1 holds the transition into this dordefen and slot 0 the one
				 // leaving it.
				 oPrevTransition = oFromDordefen.m_aTransitions[1];
				 oNextTransition = oFromDordefen.m_aTransitions[0];
				 
				 if ( oNextTransition != null)
				 {
					 oToDordefen = oNextTransition.m_aVoovios[1];
					 if (oNextTransition.isRotation())
					 {
						 // Transitions that involve rotations: 6 nodes, 3 edges						 
						 
						 if (oPrevTransition != null)
						 	ptPos.copy(oPrevTransition.m_aPortals[1][1].m_ptCenter);
						 else
							 ptPos.copy(oNextTransition.m_aPortals[0][0].m_ptCenter);
						 
						 float fAngleY = oNextTransition.getAngleBetweenPortalNormals();						 
						 // Reduces the portal angle to -1 or +1, which picks the turning side and
						 // the sign of the extra half-FOV rotation.
						 float fSign = (fAngleY / Math.abs(fAngleY));						
							
						 oStartNode = new Node(oFromDordefen, ptPos, oFromDordefen.m_vCamDir, oFromDordefen.m_fFOV);
						 m_aNodes.add(oStartNode);						 
						 
						 // Aims from the current position at the side point, then rotates a
						 // further half horizontal FOV the same way.
						 vDir.copy( (fSign < 0.0f) ? ptLeft : ptRight);
						 vDir.sub(ptPos);
						 vDir.normalize();										 
						 vDir.rotateY(fSign*fFovH2);
						 
						 oEndNode  = new Node(oFromDordefen, ptPos, vDir, oFromDordefen.m_fFOV);
						 m_aNodes.add(oEndNode);						 
						 
						 // Start and end share a position, so this edge only turns the view from
						 // the camera direction to vDir.
						 oEdge = new Edge(oStartNode, oEndNode, 1 );
						 m_aEdges.add(oEdge);
						 
						 // A separate exit node repeats the turn's end state, so the crossing edge
						 // begins exactly where the turn finished.
						 oExitNode = new Node(oFromDordefen, ptPos, vDir, oFromDordefen.m_fFOV);
						 m_aNodes.add(oExitNode);
											 
						 ptPos.copy(oNextTransition.m_aPortals[1][1].m_ptCenter);
						 
						 // On the destination side the opposite side point and opposite rotation
						 // sign are used.
						 vDir.copy( (fSign < 0.0f) ? ptRight : ptLeft);
						 vDir.sub(ptPos);
						 vDir.normalize();
						 vDir.rotateY(-fSign*fFovH2);
						 
						 // Position takes the full matrix and direction only the rotation part, so
						 // the entry node lies in the frame in which fillRenderMatrices draws the
						 // destination from the source, via the same TR0[1] matrix.
						 oNextTransition.m_aTR0[1].m_oM.vectorMult(ptPos);
						 oNextTransition.m_aTR0[1].m_oR.vectorMult(vDir);
						
						 oEntryNode = new Node(oToDordefen, ptPos, vDir, oToDordefen.m_fFOV);
						 m_aNodes.add(oEntryNode);						 
						 
						 oEdge = new Edge(oExitNode, oEntryNode, 1 );
						 oEdge.m_oTransition = oNextTransition;
						 m_aEdges.add(oEdge);
						 
						 // Applying TR1[0] to the values TR0[1] just produced gives the start of
						 // the destination's own turn; fillRenderMatrices uses the same matrix for
						 // the opposite side.
						 oNextTransition.m_aTR1[0].m_oM.vectorMult(ptPos);
						 oNextTransition.m_aTR1[0].m_oR.vectorMult(vDir);
						
						 oStartNode = new Node(oToDordefen, ptPos, vDir, oToDordefen.m_fFOV);
						 m_aNodes.add(oStartNode);						 
						 
						 // The final turn ends on the destination's stored camera direction.
						 oEndNode = new Node(oToDordefen, ptPos, oToDordefen.m_vCamDir, oToDordefen.m_fFOV);
						 m_aNodes.add(oEndNode);						 
						 
						 oEdge = new Edge(oStartNode, oEndNode, 1 );
						 m_aEdges.add(oEdge);
					 }
					 else // TRANSLATION ONLY
					 {
						 // Create 4 nodes + 2 edges.
						 // - First node will be the current dordefen center (oFromDordefen.m_ptCamPos) unless there is already a previous
						 // transition.						 
						 if (oPrevTransition != null)
							 ptPos.copy(oPrevTransition.m_aPortals[1][1].m_ptCenter);
						 else
							 ptPos.copy(oFromDordefen.m_ptCamPos);
						 
						 oStartNode = new Node(oFromDordefen, ptPos, oFromDordefen.m_vCamDir, oFromDordefen.m_fFOV);
						 m_aNodes.add(oStartNode);
						 
						 // The walk ends at the exit portal center while still looking along the
						 // source camera direction.
						 oEndNode = new Node(oFromDordefen, oNextTransition.m_aPortals[0][0].m_ptCenter, oFromDordefen.m_vCamDir, oFromDordefen.m_fFOV);
						 m_aNodes.add(oEndNode);
						 
						 oEdge = new Edge(oStartNode, oEndNode, 0 );
						 m_aEdges.add(oEdge);
						 
						 // - This translation will take place inside oFromDordefen until we have arrived at the position where we will be transitioning.
						 oExitNode = new Node(oFromDordefen, oNextTransition.m_aPortals[0][0].m_ptCenter, oFromDordefen.m_vCamDir, oFromDordefen.m_fFOV);
						 m_aNodes.add(oExitNode);
						 
						 // - From there, we will be transitioning to oToDordefen.
						 oEntryNode = new Node(oToDordefen, oNextTransition.m_aPortals[0][1].m_ptCenter, oToDordefen.m_vCamDir, oToDordefen.m_fFOV);
						 m_aNodes.add(oEntryNode);
						 
						 oEdge = new Edge(oExitNode, oEntryNode, 0);
						 oEdge.m_oTransition = oNextTransition;
						 m_aEdges.add(oEdge);
					 }
				 }
				 else if (oPrevTransition.isTranslation())
				 {
					 // A very simple method to "continue walking" straight forward if there is
					 // no next transition.
					 
					 ptPos.copy(oPrevTransition.m_aPortals[1][1].m_ptCenter);					 
					 
					 oStartNode = new Node(oFromDordefen, ptPos, oFromDordefen.m_vCamDir, oFromDordefen.m_fFOV);
					 m_aNodes.add(oStartNode);
					 
					 // The extra walk is always along +x, whatever the camera direction.
					 ptPos.x += 150;
					 
					 oEndNode = new Node(oFromDordefen, ptPos, oFromDordefen.m_vCamDir, oFromDordefen.m_fFOV);
					 m_aNodes.add(oEndNode);
					 
					 oEdge = new Edge(oStartNode, oEndNode, 0 );
					 m_aEdges.add(oEdge);
				 }				 				 			    	
			 }			    	
		 }
		 else // Only One Dordefen in the Sweep.
		 {
			 oFromDordefen = m_oSweep.m_aVoovios.get(0);
			 
			 ptPos.copy(oFromDordefen.m_ptCamPos);
			 
			 oStartNode = new Node(oFromDordefen, ptPos, oFromDordefen.m_vCamDir, oFromDordefen.m_fFOV);
			 m_aNodes.add(oStartNode);
			 
			 ptPos.x += 300;
			 
			 oEndNode = new Node(oFromDordefen, ptPos, oFromDordefen.m_vCamDir, oFromDordefen.m_fFOV);
			 m_aNodes.add(oEndNode);
			 
			 oEdge = new Edge(oStartNode, oEndNode, 0 );
			 m_aEdges.add(oEdge);				 
		 }
		 
		 // Only pooled vectors go back to the pool; ptLeft and ptRight are plain allocations.
		 Vector3Pool.returnVector3(ptPos);
		 Vector3Pool.returnVector3(vDir);
	}
	
	public Sweep getSweep()
	{
		return m_oSweep;
	}
	
	/**
	 * Setting the same sweep again does nothing. Otherwise progress is reset, and the old sweep's
	 * ready dordefens lose their high-res textures on the GL side and drop to STATE_VOID, so they
	 * reload if used again. A null sweep only clears state; a non-null one is measured, given a
	 * path and started.
	 */
	public void setSweep(Sweep sweep)
	{				
		if (m_oSweep != sweep)
		{
			m_oCurDordefen = null;
			m_nLastFrame = 0;
			m_oCurEdge = null;
			m_nCurEdgeIndex = -1;	
			m_fCurEdgeFactor = 0.0f;
			
			if (m_oSweep != null)
			{
				// The anonymous class copies m_oSweep into a final field when it is created, so
				// the cleanup still targets the old sweep after m_oSweep is reassigned below.
				m_oGLOffScreen.post(new Runnable()
				{
					// We want this reference to stay intact!
					private final Sweep m_oPreviousSweep = m_oSweep;
					
					@Override
					public void run() {
						for(Dordefen oDordefen : m_oPreviousSweep.m_aVoovios)
						{
							if ( oDordefen.m_nState == Dordefen.STATE_READY )
							{
								oDordefen.DestroyHighResTexture(true);								
								oDordefen.m_nState = Dordefen.STATE_VOID; // We will need to reload them for the Sweep!
							}
						}							
					}
				});				
			}
			
			m_oSweep = sweep;
			
			m_oResourceManager.setSweep(m_oSweep);
			
			if ( m_oSweep != null )
			{
				m_oLimiter.Init(m_oSweep);
				computePath();
								
				start();				
			}
		}
	}
	
	/**
	 * Called from setSweep and from onInit when a context appears before any dordefen is current.
	 * It fits the camera, drops queued resource requests, schedules loading of the first
	 * dordefens, and places the camera at the start of edge 0.
	 */
	private void start()
	{
		if (m_oSweep != null)
		{
			updateCameraViewport();
			
			m_oResourceManager.clearQueue();
			
			// We will load the first 3 voovios.
			m_oGLOffScreen.post(new Runnable()
			{
				@Override
				public void run() {
					// Loads up to the first three voovios; a single-dordefen sweep loads only index
					// 0.
					int maxIndex = Math.min(2, m_oSweep.m_aVoovios.size()-1);
					for(int i=0;i<=maxIndex;i++)
					{
						m_oResourceManager.prepareDordefen(m_oSweep.m_aVoovios.get(i));
					}										
				}				
			});
			
			setCurrentEdge(0);
			
			updateCameraValues();				
		}
	}
	
	/**
	 * Interpolates linearly along the current edge. The position is node0 plus factor times V01;
	 * for example, factor 0.5 with V01 (300,0,0) moves x by 150. The direction is rotated by
	 * factor times each stored angle, about the side axis and then about Y. The FOV is set only
	 * when the two nodes differ, so otherwise the camera keeps the FOV fitted in
	 * updateCameraViewport.
	 */
	private void updateCameraValues()
	{
		Vector3 ptPos = Vector3Pool.getVector3();
		Vector3 vDir = Vector3Pool.getVector3();
		
		ptPos.copy(m_oCurEdge.m_oNode0.m_ptPos);
		ptPos.x += m_fCurEdgeFactor * m_oCurEdge.m_vV01.x; 
		ptPos.y += m_fCurEdgeFactor * m_oCurEdge.m_vV01.y; 
		ptPos.z += m_fCurEdgeFactor * m_oCurEdge.m_vV01.z;
	
		vDir.copy(m_oCurEdge.m_oNode0.m_vDir);
		if ( m_oCurEdge.m_fAngle01X != 0.0f )
			vDir.rotateAxis(m_oCurEdge.m_fAngle01X * m_fCurEdgeFactor, m_oCurEdge.m_vSide);
		if ( m_oCurEdge.m_fAngle01Y != 0.0f )
			vDir.rotateY(m_oCurEdge.m_fAngle01Y * m_fCurEdgeFactor );
			
		if ( m_oCurEdge.m_oNode0.m_fFOV != m_oCurEdge.m_oNode1.m_fFOV )
		{
			float fFOV = m_oCurEdge.m_oNode0.m_fFOV + (m_fCurEdgeFactor * (m_oCurEdge.m_oNode1.m_fFOV - m_oCurEdge.m_oNode0.m_fFOV));
			m_oCamera.setFov(fFOV);
		}
		
		m_oCamera.setPosition(ptPos.x, ptPos.y, ptPos.z, false);
		m_oCamera.setDirection(vDir.x, vDir.y, vDir.z, true);						
		
		Vector3Pool.returnVector3(ptPos);
		Vector3Pool.returnVector3(vDir);		
	}
	
	/**
	 * The factor always restarts at 0 here. An index past the end of m_aEdges throws.
	 */
	private void setCurrentEdge(int index)
	{
		m_oCurEdge = m_aEdges.get(index);
		m_nCurEdgeIndex = index;
		m_fCurEdgeFactor = 0.0f;
		
		// Crossing edges begin in the source dordefen, so the switch happens on the first edge
		// whose start node lies in the destination.
		if( m_oCurDordefen != m_oCurEdge.m_oNode0.m_oDordefen)
		{
			setCurrentDordefen(m_oCurEdge.m_oNode0.m_oDordefen);
		}	
	}
	
	private void setCurrentDordefen(Dordefen oDordefen)
	{
		// The ResourceManager learns the new current dordefen here, and fillRenderMatrices
		// rebuilds the render matrices around it.
		m_oCurDordefen = oDordefen;
		m_oLimiter.UpdateFrustum(m_oCamera);
		m_oResourceManager.setCurrentDordefen(m_oCurDordefen);
		
		// Reads m_oCurDordefen, so it runs after that field is set.
		fillRenderMatrices();
	}
	
	/**
	 * Only the first dordefen's aspect is used. If the output is wider, the vertical FOV is
	 * narrowed so that the horizontal extent matches. For example, a 2000x1000 dordefen at 60
	 * degrees on a 1920x720 surface gives atan(tan 30 * 2/2.667) * 2, about 46.8, then 46.7 after
	 * the 0.1 margin. A narrower output keeps the dordefen's FOV.
	 */
	private void updateCameraViewport()
	{
		Viewport oViewport = m_oCamera.getViewport();
		
		oViewport.setOffsetX(0);
		oViewport.setOffsetY(0);
		
		oViewport.setWidth(m_nWidth);
		oViewport.setHeight(m_nHeight);
		
		Dordefen oDordefen = m_oSweep.m_aVoovios.get(0);
		
		float fAspectDordefen = (float)oDordefen.m_nWidth / (float)oDordefen.m_nHeight;
		float fAspectViewport = (float)m_nWidth / (float)m_nHeight;
		float fFovFitted = oDordefen.m_fFOV;
		
		if ( fAspectViewport > fAspectDordefen )
		{
			fFovFitted = (float)(Math.atan( Math.tan(oDordefen.m_fFOV*0.017453292f/2.0) * fAspectDordefen / fAspectViewport ) * 2.0 * 57.295776367187500); // 180.0 / Math.PI
			
			// Just in case...
			fFovFitted -= 0.1f;
		}
		
		m_oCamera.setFov(fFovFitted);
		m_oLimiter.UpdateFrustum(m_oCamera);
				
		setGLViewport();
		// TODO: Update the Camera Zoom depending on the difference of aspect ratios
		// between this viewport and oDordefen
	}		
	
	// Sets the opengl viewport on the GL thread.
	private void setGLViewport()
	{
		m_oGLOffScreen.post(new Runnable()
		{
			@Override
			public void run() {
				// The viewport is read when the task runs, not when it is posted.
				Viewport oViewport = m_oCamera.getViewport();
				GLES20.glViewport((int)oViewport.getOffsetX(), (int)oViewport.getOffsetY(), 
						oViewport.getWidth(), oViewport.getHeight());								
			}			
		});
	}
	
	/**
	 * Each call advances by one frame period: velocity * period / edge length value. For example,
	 * forward 100, a 50 ms period and an edge value of 500 add 0.01, so the edge takes 100 frames.
	 * Nothing moves when there is no current edge or the step is 0.
	 */
	private void updateScene()
	{
		float fFactor = (m_nFramePeriod_ms / 1000.0f);
		float fValue = 0.0f;
		
		if ( m_oCurEdge != null)
		{
			if ( m_oCurEdge.m_nType == 0 )
				fValue = (m_fAutodriveVelocityForward * fFactor / m_oCurEdge.m_fValue);
			else
				fValue = (m_fAutodriveVelocitySideward * fFactor / m_oCurEdge.m_fValue);				
		}
		
		if (fValue != 0.0f )
		{
			m_fCurEdgeFactor += fValue;
			
			// On the last edge the factor is clamped to exactly 1 and m_nLastFrame is bumped on
			// every call from then on, which the frame getters use to find the end.
			if ( m_nCurEdgeIndex == m_aEdges.size()-1 && m_fCurEdgeFactor >= 1.0f )
			{
				m_fCurEdgeFactor = 1.0f;
				m_nLastFrame++;
			}
			
			if ( m_fCurEdgeFactor > 1.0f ) // New Edge
			{
				// The last edge never gets here because its factor is clamped to 1.0, so oNextEdge
				// is non-null in practice.
				Edge oNextEdge = (m_nCurEdgeIndex < m_aEdges.size()-1) ? m_aEdges.get(m_nCurEdgeIndex+1) : null;
				
				// Carry the overflow over to the next edge only when it has the same type.
				if ( oNextEdge.m_nType == m_oCurEdge.m_nType)
				{					
					m_fCurEdgeFactor -= 1.0f;
				}
				else
				{
					m_fCurEdgeFactor = 0.0f;
				}
				
				// The pre-increment advances m_nCurEdgeIndex before setCurrentEdge stores the same
				// value and resets the factor.
				setCurrentEdge(++m_nCurEdgeIndex);							
			}
			
			// Set scene parameters
			updateCameraValues();						
		}
	}
	
	/**
	 * These arrays become the model matrices that onDrawFrame passes for each dordefen, so the
	 * current dordefen and its two neighbours are all drawn in the current dordefen's frame.
	 */
	private void fillRenderMatrices()
	{			
		Matrix4 oTempMatrix = Matrix4Pool.getMatrix4();
		
		// Leave this Dordefen's render matrix to identity (No movement)
		oTempMatrix.identity();
		// The current dordefen is the reference frame. Its neighbours across each transition get the
		// portal matrices below.
		oTempMatrix.FillArray(m_oCurDordefen.m_fRenderMatrix);
		
		Matrix4Pool.returnMatrix4(oTempMatrix);
		
		Transition oNextTransition = m_oCurDordefen.m_aTransitions[0];
		if ( oNextTransition != null )
		{
			// Set the transformation matrix for destination Dordefen of the next transition
			// to be the m_M matrix of the relative portal named as TR0. It won't be rendered until render time comes.
			oNextTransition.m_aTR0[1].m_oM.FillArray(oNextTransition.m_aVoovios[1].m_fRenderMatrix);
		}
		
		// Same for the prev transition
		Transition oPrevTransition = m_oCurDordefen.m_aTransitions[1];
		if ( oPrevTransition != null )
		{
			// Transition entry portal TR1, leaving from portal with number 0
			// Source dordefen is oPrevTransition.m_aVoovios[0]
			oPrevTransition.m_aTR1[0].m_oM.FillArray(oPrevTransition.m_aVoovios[0].m_fRenderMatrix);
		}		
	}	
	
	/**
	 * With no transition and no rotation mask, the shader uses fAlpha directly as alpha.
	 */
	public void drawDordefen(Dordefen oDordefen, float fAlpha)
	{
    	drawDordefen(oDordefen, fAlpha, null, 0, null);
    }	
    
    /**
     * Sets every uniform that getAlpha reads, then draws. fFactor is a plain alpha when
     * oTransition is null, or the cross-fade progress across overlapping slices when it is given.
     * An overlap of -1 is sent without a transition, and the shader ignores it because the turn
     * direction is 0. The program must already be in use and m_oSweep must be set.
     */
    public void drawDordefen(Dordefen oDordefen, float fFactor, float[] aModelMatrix, int rotations, Transition oTransition)
    {
    	if (aModelMatrix != null)
    	{    		
    		// m_aAuxMatrix is scratch shared by every call; it is uploaded immediately, so reusing
    		// it on the next draw is harmless.
    		Matrix.multiplyMM(m_aAuxMatrix, 0, m_oCamera.m_aVPMatrix, 0, aModelMatrix, 0);    		
    		GLES20.glUniformMatrix4fv(m_iMatrixLoc, 1, false, m_aAuxMatrix, 0);
    	}
    	else
    	{
    		// With no model matrix the dordefen is drawn with the camera matrix alone, which is an
    		// identity model.
    		GLES20.glUniformMatrix4fv(m_iMatrixLoc, 1, false, m_oCamera.m_aVPMatrix, 0);
    	}
    	
    	GLES20.glUniform1f(m_iFactorLoc, fFactor);
		GLES20.glUniform1i(m_iSlicesLoc, m_oSweep.m_oGeometry.m_nSlices);
    	
    	GLES20.glUniform1i(m_iRotationsLoc, rotations);
    	
    	GLES20.glUniform1f(m_iTurnDirectionLoc, (oTransition != null) ? oTransition.m_fTurnDirection : 0.0f);
    	// A fractional overlap is rounded up; for example, 12.2 becomes 13 slices.
    	GLES20.glUniform1i(m_iOverlappingLoc, (oTransition != null) ? (int)Math.ceil(oTransition.m_fOverlapping) : -1);
    	
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, oDordefen.m_nHighResTextureID);    	    	
    	GLES20.glUniform1i(m_iTexLoc, 0); /* Texture Unit 0 */
    	  		
    	drawGeometry();
    }
    
    /**
     * Vertices are interleaved as 6 floats (24-byte stride): the slice index at float 0, xyz at
     * 1..3 and uv at 4..5. With client-side arrays, Android reads each attribute from the buffer's
     * current position, so the position is moved before each pointer call. The buffer is left at
     * position 4.
     */
    public void drawGeometry()
	{
		((Buffer) m_oSweep.m_oGeometry.m_fbVertices).position(0);
		GLES20.glVertexAttribPointer(m_iPositionLoc, 1, GLES20.GL_FLOAT, false, 24, m_oSweep.m_oGeometry.m_fbVertices);
		GLES20.glEnableVertexAttribArray(m_iPositionLoc);
		
		((Buffer) m_oSweep.m_oGeometry.m_fbVertices).position(1);
		GLES20.glVertexAttribPointer(m_iVertexLoc, 3, GLES20.GL_FLOAT, false, 24, m_oSweep.m_oGeometry.m_fbVertices);
		GLES20.glEnableVertexAttribArray(m_iVertexLoc);
	
		((Buffer) m_oSweep.m_oGeometry.m_fbVertices).position(4);
		GLES20.glVertexAttribPointer(m_iUVCoordsLoc, 2, GLES20.GL_FLOAT, false, 24, m_oSweep.m_oGeometry.m_fbVertices);		
		GLES20.glEnableVertexAttribArray(m_iUVCoordsLoc);
		
		// Indexed draw
		GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP,
							  m_oSweep.m_oGeometry.m_nIndices,
							  GLES20.GL_UNSIGNED_SHORT, 
							  m_oSweep.m_oGeometry.m_sbIndices);
	}
	
	/**
	 * Applies from the next updateScene, and it changes what getTotalNumberOfFrames reports.
	 */
	public void setAutodriveVelocity(float fForward, float fSideward)
	{
		m_fAutodriveVelocityForward = fForward;
		m_fAutodriveVelocitySideward = fSideward;
	}

	/**
	 * Steps the path, waits for any transition textures, and reads the surface only while
	 * m_nLastFrame is at most 1. The frame that first reaches the end is returned; every later
	 * call returns null. A timeout also returns null and leaves m_nLastFrame unchanged.
	 */
	public Bitmap getNextFrame()
	{			
		Bitmap oBitmap = null;
		m_oGLOffScreen.post(m_oRMLTaskRunnable);
		updateScene();
		
		if ( waitForTransitionReady() != 0 )
		{
			Log.e(TAG, "Timeout requesting next frame: Transition image not ready.");			
		}
		else
		{
			if ( m_nLastFrame <= 1 )
			{
				oBitmap = m_oGLOffScreen.getBitmap();			
			}
			
			if ( m_nLastFrame > 0 )
			{
				m_nLastFrame++;
			}			
			
			// TODO: Is this last-minute synchronization needed?
			m_oGLOffScreen.post(m_oRMLTaskRunnable);
		}			
				
		return oBitmap;
	}
	
	/**
	 * Same stepping and end rule as getNextFrame, returning the pixels as a new ByteBuffer, or
	 * null after the end or on timeout.
	 */
	public ByteBuffer getNextFrameAsByteBuffer()
	{			
		ByteBuffer abBuffer = null;
		m_oGLOffScreen.post(m_oRMLTaskRunnable);
		updateScene();
		
		if ( waitForTransitionReady() != 0 )
		{
			Log.e(TAG, "Timeout requesting next frame: Transition image not ready.");			
		}
		else
		{
			if ( m_nLastFrame <= 1 )
			{
				abBuffer = m_oGLOffScreen.getByteBuffer();			
			}
			
			if ( m_nLastFrame > 0 )
			{
				m_nLastFrame++;
			}			
			
			// TODO: Is this last-minute synchronization needed?
			m_oGLOffScreen.post(m_oRMLTaskRunnable);
		}			
				
		return abBuffer;
	}
	
	/**
	 * Fills the caller's buffer on every successful call, including after the end. Trace: the end
	 * frame sees m_nLastFrame 1 and returns false, then becomes 2. The next call's updateScene
	 * raises it to 3, so that call returns true. On timeout the buffer is untouched and false is
	 * returned.
	 */
	public boolean getNextFrameAsByteBuffer(ByteBuffer abBuffer)
	{					
		boolean bLastFrame = false;
		
		m_oGLOffScreen.post(m_oRMLTaskRunnable);
		updateScene();
		
		if ( waitForTransitionReady() != 0 )
		{
			Log.e(TAG, "Timeout requesting next frame: Transition image not ready.");			
		}
		else
		{
			m_oGLOffScreen.getByteBuffer(abBuffer);
			
			bLastFrame = (m_nLastFrame > 1);
			
			if ( m_nLastFrame > 0 )
			{
				m_nLastFrame++;
			}			
			
			// TODO: Is this last-minute synchronization needed?
			m_oGLOffScreen.post(m_oRMLTaskRunnable);
		}			
				
		return bLastFrame;
	}
	
	/**
	 * Simulates the whole path without drawing and counts steps up to and including the one that
	 * first reaches the end, matching the frames getNextFrame returns. It rewinds to edge 0 before
	 * and after, so calling it mid-export restarts playback.
	 */
	public int getTotalNumberOfFrames()
	{
		int nTotal = 0;
		
		m_nLastFrame = 0;
		setCurrentEdge(0);
		updateCameraValues();		
		
		while ( m_nLastFrame <= 1 )
		{
			updateScene();
			
			if ( m_nLastFrame > 0 )
			{
				m_nLastFrame++;
			}
			
			nTotal++;
		}
		
		m_nLastFrame = 0;
		setCurrentEdge(0);
		updateCameraValues();
		
		return nTotal;
	}
	
	// We will wait up to 1 second (polling every 50ms)
	private int waitForTransitionReady()
	{		
		// Only crossing edges wait. A texture ID of 0 means that dordefen has no high-res texture
		// yet. Each 50 ms poll also posts a grab so the ResourceManager can make progress, for at
		// most 20 polls. An interrupted sleep skips both the post and the time step.
		if ( m_oCurEdge != null && m_oCurEdge.m_oTransition != null )
		{
			int timestep = 50;
			int timeout = 1000;
			int time = 0;
			
			while ( time < timeout 
					&& 
					( m_oCurEdge.m_oNode0.m_oDordefen.m_nHighResTextureID == 0 || 
					  m_oCurEdge.m_oNode1.m_oDordefen.m_nHighResTextureID == 0 ) )
			{
				try
				{
					Thread.sleep(timestep);
					m_oGLOffScreen.post(m_oRMLTaskRunnable);
					time += timestep;
				}
				catch (InterruptedException ex) { }
			}
			
			if ( time >= timeout )
			{
				return -1;
			}			
		}
		
		return 0;
	}
	
	/**
	 * Runs each time the GL context is created. It compiles the program, caches locations and
	 * uploads the fixed alpha gradient once, since uniform values persist in the program. Then it
	 * either starts the sweep or, after a context loss, restores the viewport and re-sends the
	 * current dordefen to the ResourceManager.
	 */
	@Override
	public void onInit(GL10 gl, EGLConfig config) {
				
		GLES20.glFrontFace(GLES20.GL_CCW);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		
		m_iProgId = ShaderHelper.LoadProgram(m_strVShader, m_strFShader);
		
		m_iPositionLoc = GLES20.glGetAttribLocation(m_iProgId, "a_position");
		m_iVertexLoc = GLES20.glGetAttribLocation(m_iProgId, "a_vertex");
		m_iUVCoordsLoc = GLES20.glGetAttribLocation(m_iProgId, "a_uvcoords");
		
		m_iTexLoc = GLES20.glGetUniformLocation(m_iProgId, "u_texId");	
		m_iMatrixLoc = GLES20.glGetUniformLocation(m_iProgId, "u_MVPMatrix");
		m_iFactorLoc = GLES20.glGetUniformLocation(m_iProgId, "u_factor");
		
		m_iSlicesLoc = GLES20.glGetUniformLocation(m_iProgId, "u_slices");
		m_iOverlappingLoc = GLES20.glGetUniformLocation(m_iProgId, "u_overlapping");
		m_iRotationsLoc = GLES20.glGetUniformLocation(m_iProgId, "u_rotations");
		m_iTurnDirectionLoc = GLES20.glGetUniformLocation(m_iProgId, "u_turnDirection");
		
		// Sigmoid alpha gradient used to fade the geometry edges
		float fCenter = (float)GRADIENT_SIZE / 2.0f;
		float[] aAlphas = new float[GRADIENT_SIZE];
		
		for(int i=0;i<GRADIENT_SIZE;i++)
		{
			// Sigmoid around slice 20: i=0 gives about 0.002, i=20 gives 0.5 and i=39 gives about
			// 0.99. The shader indexes it by distance from either slice end, so borders fade to
			// nearly 0.
			aAlphas[i] = -0.05f + (1.1f / (float)(1.0+ Math.pow(2.718281828459045, -0.15*((float)i-fCenter))));			
		}
		
		// A direct buffer in native order, 4 bytes per float, as glUniform1fv requires.
		FloatBuffer fbAlphaGradient = ByteBuffer.allocateDirect(GRADIENT_SIZE * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) fbAlphaGradient.put(aAlphas)).position(0);					
		
		// glUniform1fv affects only the program in use, so the program is bound before the upload.
		GLES20.glUseProgram(m_iProgId);		
		int iAlphaGradientLoc = GLES20.glGetUniformLocation(m_iProgId, "u_alphaGradient");
		GLES20.glUniform1fv(iAlphaGradientLoc, GRADIENT_SIZE, fbAlphaGradient);		
					
		// GL context has been (re)created!
		if (m_oSweep != null)
		{
			// Initial start
			if (m_oCurDordefen == null )
			{
				start();
			}
			else
			{
				setGLViewport();
				m_oResourceManager.setCurrentDordefen(m_oCurDordefen);
			}	
		}
	}

	/**
	 * Draws according to the current edge. Translation crossings cross-fade by factor. Rotation
	 * crossings fade by slice with turn direction. A plain translation draws one dordefen. A
	 * rotation within a dordefen blends in rotation neighbours.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(m_iProgId);
		
		if (m_oCurEdge != null)
		{			
			Dordefen oFromDordefen = m_oCurEdge.m_oNode0.m_oDordefen;
			Dordefen oToDordefen = m_oCurEdge.m_oNode1.m_oDordefen;			
			
			if ( m_oCurEdge.m_nType == 0 ) // Translation edge
			{
				// Direct Dordefen to Dordefen transition.
				if (m_oCurEdge.m_oTransition != null)
				{
					// Blending is still off, so the destination simply covers the source where the
					// two overlap.
					drawDordefen(oFromDordefen, 1.0f, oFromDordefen.m_fRenderMatrix, 0, null);							
					
					drawDordefen(oToDordefen, 1.0f, oToDordefen.m_fRenderMatrix, 0, null);
					
			    	GLES20.glEnable(GLES20.GL_BLEND);				    
			    	GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
					
					// Alpha 1 - factor: at factor 0.3 the source shows at 0.7 over the
					// destination, so the image moves toward the destination as the edge advances.
					drawDordefen(oFromDordefen, 1.0f - m_fCurEdgeFactor, oFromDordefen.m_fRenderMatrix, 0, null);
					
					// Back to normal
					GLES20.glDisable(GLES20.GL_BLEND);
				}
				else // Simplest rendering method...one dordefen
				{					
					drawDordefen(oFromDordefen, 1.0f);
				}
			}
			else // Rotation edge
			{				
				if (m_oCurEdge.m_oTransition != null)
				{					
					// Render the two voovios that the transition goes between.
					drawDordefen(oFromDordefen, 1.0f, null, 0, null);							
					
			    	GLES20.glEnable(GLES20.GL_BLEND);				    
			    	GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			    			    	
					// The destination is drawn with its render matrix and its rotation slice fade.
					drawDordefen(oToDordefen, 1.0f, oToDordefen.m_fRenderMatrix, oToDordefen.getRotations(), null);
					
			    	GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);					
					
					// Passing the transition makes the factor drive the per-slice ramp across the
					// overlapping slices on the turning side.
					drawDordefen(oFromDordefen, m_fCurEdgeFactor, null, oFromDordefen.getRotations(), m_oCurEdge.m_oTransition);
					
					// Back to normal
					GLES20.glDisable(GLES20.GL_BLEND);														
				}
				else // Rotation inside the current dordefen
				{		
					// Neighbour voovios reached through rotation transitions are blended in as well.
					Transition oNextTransition = m_oCurDordefen.m_aTransitions[0];
					Transition oPrevTransition = m_oCurDordefen.m_aTransitions[1];
					
					Dordefen oDordefen2 = null;
					if ( oNextTransition != null && oNextTransition.isRotation())
						oDordefen2 = oNextTransition.m_aVoovios[1];
					
					Dordefen oDordefen0 = null;
					if ( oPrevTransition != null && oPrevTransition.isRotation())
						oDordefen0 = oPrevTransition.m_aVoovios[0];
					
					drawDordefen(oFromDordefen, 1.0f, null, oFromDordefen.getRotations(), null);
			    	
			    	GLES20.glEnable(GLES20.GL_BLEND);				    
			    	GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			    	
			    	// Previous dordefen of a rotation transition
			    	if ( oDordefen0 != null )    	
						drawDordefen(oDordefen0, 1.0f, oDordefen0.m_fRenderMatrix, oDordefen0.getRotations(), null);
			    	
			    	// Next dordefen of a rotation transition
			    	if ( oDordefen2 != null )
			    		drawDordefen( oDordefen2, 1.0f, oDordefen2.m_fRenderMatrix, oDordefen2.getRotations(), null );			    	
			    	
			    	GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			    	
			    	// Render the current dordefen again on top.
			    	drawDordefen(oFromDordefen, 1.0f, null, oFromDordefen.getRotations(), null);
			    	
			    	// Back to normal
					GLES20.glDisable(GLES20.GL_BLEND);			    	
				}				
			}
		}
	}
}
