/*
 * Plain data holder with public fields, filled by the constructors and read by whoever runs the
 * command.
 */
package com.sec.samsung.collage.glview;

/**
 * A command queued in the root view and run on the GL thread by its target (mThis): a view, an
 * object, a layer, the root itself or a GlHandler, chosen by mCmdType. mExpTime is the uptime
 * after which it runs (0: at once); removeCommand clears mValid instead of unlinking it.
 */
public class GlCmd {
    /**
     * Values for mCmdType, telling which kind of target mThis is.
     */
    public static final int CMD_TYPE_MESSSAGE = 0;
    public static final int CMD_TYPE_SYS = 1;
    public static final int CMD_TYPE_LAYER = 2;
    public static final int CMD_TYPE_VIEW = 3;
    public static final int CMD_TYPE_OBJ = 4;

    /**
     * New commands are message commands unless the caller sets another type.
     */
    public int mCmdType = CMD_TYPE_MESSSAGE;
    public Object mThis;
    public int mCmd;
    public int mParm1;
    public int mParm2;
    public int mParm3;
    public Object mParmObj;
    public long mExpTime;
    public boolean mValid = true;

    /**
     * No object and no delay: runs at the first chance.
     */
    public GlCmd(int cmd, int parm1, int parm2, int parm3) {
        this(cmd, parm1, parm2, parm3, null, 0);
    }

    public GlCmd(int cmd, int parm1, int parm2, int parm3, Object parmObj) {
        this(cmd, parm1, parm2, parm3, parmObj, 0);
    }

    /**
     * A non-zero expTime delays the command until that uptime.
     */
    public GlCmd(int cmd, int parm1, int parm2, int parm3, long expTime) {
        this(cmd, parm1, parm2, parm3, null, expTime);
    }

    /**
     * All shorter constructors end here, so every field is set in one place.
     */
    public GlCmd(int cmd, int parm1, int parm2, int parm3, Object parmObj, long expTime) {
        mCmd = cmd;
        mParm1 = parm1;
        mParm2 = parm2;
        mParm3 = parm3;
        mParmObj = parmObj;
        mExpTime = expTime;
    }
}
