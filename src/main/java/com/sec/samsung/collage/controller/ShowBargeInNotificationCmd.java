/*
 * Handles a PureMVC notification whose body is an Object[] holding a Context and a
 * BargiInNotiCmdType. SHOW briefly reveals the status bar on the Activity and posts a
 * notification; the notification's text lists voice commands loaded in the voice-input language.
 * HIDE cancels that notification. Both paths use the same notification id, so a HIDE removes what
 * an earlier SHOW posted.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.sec.android.app.collage.R;

import java.util.Locale;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ShowBargeInNotificationCmd extends SimpleCommand {	
 
	/**
	 * Id passed to both notify and cancel, which lets hideNotification remove the notification
	 * that showNotification posted.
	 */
	private static final int VOICE_NOTI_STATUS = 0x7010004;
	/**
	 * Bound to the main looper, so the delayed fullscreen restore runs on the UI thread whatever
	 * thread execute runs on.
	 */
	private static Handler mHandler  = new Handler(Looper.getMainLooper());
	@Override
	public void execute(INotification noti) {
		// The body must be an Object[] with the Context at index 0 and the command type at index
		// 1; any other shape fails with a cast or index exception.
		Object[] params = (Object[]) noti.getBody();
		Context context = (Context) params[0];
		BargiInNotiCmdType isShow = (BargiInNotiCmdType) params[1];
		
		if (isShow == BargiInNotiCmdType.SHOW) {
			// SHOW requires the Context to be an Activity, because the window flags are changed on
			// it.
			showStatusBarForVoice((Activity) context);
			showNotification(context);
				
		} else {
		
			 hideNotification(context);
		
		}

	}
	
	public enum BargiInNotiCmdType {
		SHOW,
		HIDE;
	}
	
	private void showNotification(Context context){
		Resources res = context.getResources();
    	Configuration conf = res.getConfiguration();
    	Locale def = Locale.getDefault();
    	// The voice language setting takes priority over the default locale's language; a null
    	// value falls back to the default, and "v-es-LA" becomes plain "es".
    	String locale = Settings.System.getString(context.getContentResolver(), "voicetalk_language");
    	
    	if (locale == null) {
    		locale = def.getLanguage();
    	} else if (locale.equals("v-es-LA")) {
    		locale = "es";
    	}

        // Chinese values are split on "-", so "zh-CN" becomes Locale("zh", "CN"); a value without
        // a dash throws on test[1], the exception is swallowed, and conf.locale keeps its prior
        // value.
        if (locale.startsWith("zh")) {
        	try {
        		String[] test = locale.split("-");
        		conf.locale	= new Locale(test[0], test[1]);

        	} catch (Exception e) {
        	}
        } else {            
			conf.locale	= new Locale(locale, def.getCountry(), def.getVariant());
		}
        
        // Resources are switched to the voice locale only to load the command array, then switched
        // back to the default locale; notiString and the app name are therefore resolved in the
        // default locale.
        res.updateConfiguration(conf, null);
        String[] barge_in_commands = res.getStringArray(R.array.barge_in_commands);     
        conf.locale = def;
        res.updateConfiguration(conf, null);
        
		// The format takes seven arguments, so the barge_in_commands array needs at least seven
		// entries or this throws.
		String notiString = context.getString(R.string.barge_in_notification,
				barge_in_commands[0],   barge_in_commands[1], 
				barge_in_commands[2],   barge_in_commands[3], 
				barge_in_commands[4],   barge_in_commands[5], 
				barge_in_commands[6]);
		
        NotificationManager nm =(NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
        Notification noti = new Notification(R.mipmap.mainmenu_icon_gallery, notiString, 0);
    	noti.flags |= Notification.FLAG_AUTO_CANCEL;
    	
    	Intent intent = new Intent();
        intent.setAction("android.intent.action.VOICE_SETTING_BARGEIN");
        // A PendingIntent is attached only if some activity resolves the barge-in settings action;
        // otherwise the notification has no content intent.
        ResolveInfo ri = context.getPackageManager().resolveActivity(intent, 0);
        if(ri == null){
        	noti.setLatestEventInfo(context, context.getString(R.string.app_name), notiString, null);
     	}else{
	    	PendingIntent goIntent = PendingIntent.getActivity(context, 1, intent, 0);
	    	noti.setLatestEventInfo(context, context.getString(R.string.app_name), notiString, goIntent);
     	} 
    	nm.notify(VOICE_NOTI_STATUS, noti);
	}

	
    private static void hideNotification(Context context) {             
        NotificationManager nm = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
        nm.cancel(VOICE_NOTI_STATUS);
    }
    
    private void  showStatusBarForVoice(final Activity activity) {
    	 final View decorview = activity.getWindow().getDecorView();
    	 int uiOption = decorview.getSystemUiVisibility();
         // Layout-fullscreen keeps the content laid out as if the status bar were hidden while it
         // is shown.
         uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
         decorview.setSystemUiVisibility(uiOption);
         
         WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
         // Clears FLAG_FULLSCREEN now and sets it again 4000 ms later on the main looper. The
         // posted Runnable holds the activity until it runs.
         lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
         activity.getWindow().setAttributes(lp);
         
         mHandler.postDelayed(new Runnable() {
            
             public void run() {
                 WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                 lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(lp);
             }
         }, 4000);

    }
}
