/*
 * Switches the DNIe UI mode from a Boolean notification body. True sets mode 6 and false sets mode
 * 0, through the hardware interface. Failures of that call are logged and not rethrown.
 */
package com.sec.samsung.collage.controller;

import android.util.Log;

import com.sec.android.hardware.SecHardwareInterface;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

/**
 * Set UI mode of DNIe engine
 *
 * @see com.sec.android.hardware.SecHardwareInterface
 */
public class SetDnieModeCmd extends SimpleCommand implements ICommand {

    private static final String TAG = SetDnieModeCmd.class.getSimpleName();

    /**
     * Enable Optimized DNIe mode (UI)
     */
    public static final boolean ENABLE = true;

    /**
     * Disable Optimized DNIe mode (UI)
     */
    public static final boolean DISABLE = false;


    /*
     * (non-Javadoc)
     * @see org.puremvc.java.interfaces.ICommand#execute(org.puremvc.java.interfaces.INotification)
     */
    @Override
    public void execute(INotification note) {
        // The body must be a non-null Boolean. Unboxing null throws NullPointerException before
        // the try, so it escapes the catch blocks.
        boolean isEnable = (Boolean) note.getBody();
        try {
            if (isEnable) {
                SecHardwareInterface.setmDNIeUIMode(6); // UIMODE == 6
                Log.d(TAG, "setmDNIeUIMode(6)");
            } else {
                SecHardwareInterface.setmDNIeUIMode(0); // UIMODE == 0 (normal mode)
                Log.d(TAG, "setmDNIeUIMode(0)");
            }
        } catch (IllegalAccessError e) {
            Log.w(TAG, "IllegalAccessError occured!");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
