/*
 * Posts messages into the root view's command queue. Each sendMessage wraps the cmd code, three
 * int arguments, an optional object and, for the delayed forms, a due time in a GlCmd. It tags the
 * GlCmd as a message, marks this handler as its owner and passes it to mRootView.setCommand.
 * Removal goes through removeCommand, either for this handler as a whole or for one cmd code
 * paired with this owner. onMessage is empty here and exists for subclasses to override.
 */
package com.sec.samsung.collage.glview;

import android.os.SystemClock;

public class GlHandler {
    public GlRootView mRootView = null;
    
    public GlHandler( GlRootView root ) {
        mRootView = root;
    }

    public void removeAllMessage() 
    {
        mRootView.removeCommand(this);
    }
    
    public void removeMessage(int cmd) 
    {
        // This builds a probe carrying only the cmd code and this owner, with zero arguments. How
        // it is matched is up to removeCommand.
        GlCmd glcmd = new GlCmd(cmd, 0, 0, 0);
        glcmd.mThis = this;
        mRootView.removeCommand(glcmd);
    }
    
    public void sendMessage(int cmd, int h, int i, int j) 
    {
        GlCmd glcmd = new GlCmd(cmd, h, i, j);
        glcmd.mCmdType = GlCmd.CMD_TYPE_MESSSAGE;
        glcmd.mThis = this;
        mRootView.setCommand(glcmd);
    }

    public void sendMessage(int cmd, int h, int i, int j, Object objV1) 
    {
        GlCmd glcmd = new GlCmd(cmd, h, i, j, objV1);
        glcmd.mCmdType = GlCmd.CMD_TYPE_MESSSAGE;
        glcmd.mThis = this;
        mRootView.setCommand(glcmd);
    }
    
    public void sendMessageDelayed(int cmd, int h, int i, int j, long msecDelay) 
    {
        // The delay becomes an absolute due time on the uptime clock, which does not advance in
        // deep sleep. For example, 10000 plus 500 gives 10500.
        long uptime = SystemClock.uptimeMillis() + msecDelay;
        GlCmd glcmd = new GlCmd(cmd, h, i, j, uptime);
        glcmd.mCmdType = GlCmd.CMD_TYPE_MESSSAGE;
        glcmd.mThis = this;
        mRootView.setCommand(glcmd);
    }

    public void sendMessageDelayed(int cmd, int h, int i, int j, Object objV1, long msecDelay) 
    {
        long uptime = SystemClock.uptimeMillis() + msecDelay;
        GlCmd glcmd = new GlCmd(cmd, h, i, j, objV1, uptime);
        glcmd.mCmdType = GlCmd.CMD_TYPE_MESSSAGE;
        glcmd.mThis = this;
        mRootView.setCommand(glcmd);
    }

    /**
     * The argument order differs from sendMessage: the object comes second, before the three ints.
     */
    public void onMessage( int cmd, Object objV1, int h, int i, int j ) { }    

}
