/*
 * Drives the gallery's motion-gesture screens. It lays tutorial, help and preview layouts over the
 * hosting activity and shows guide dialogs with a frame-by-frame picture loop. It also reads and
 * writes the system motion settings and the sensitivity bound to a seek bar. The current mode
 * comes from the activity intent's "MotionTest" extra via getTutorialType, which then selects
 * titles, frame sets, sensitivity keys and the initial zoom. A Handler made in the constructor
 * runs the loop: updateAnimation reschedules itself, startAnimation resets it and stopAnimation
 * cancels it. The context is cast to Activity throughout, so it must be one.
 */
package com.sec.android.gallery3d.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.ui.PositionController;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryPreferences;
import com.sec.android.gallery3d.util.MotionDetector;

public class GalleryMotion implements SeekBar.OnSeekBarChangeListener{
	private static final String TAG = null;
	private Context mContext;

	/**
	 * MAX_ANIMATION_INDEX is the wrap modulus for the three tilt frames; LAST_ANIMATION_INDEX (0)
	 * is both the starting frame and the index after which the longer pause is used.
	 */
	private static final int MAX_ANIMATION_INDEX    = 3;
	private static final int LAST_ANIMATION_INDEX   = 0;
	/**
	 * Delays in milliseconds: ANIMATION_DELAY between frames, LAST_ANIMATION_DELAY once the index
	 * has wrapped back to 0, so each loop lingers before restarting.
	 */
	private static final int ANIMATION_DELAY        = 500;
	private static final int LAST_ANIMATION_DELAY   = 2000;
	
	/**
	 * Message code for the frame loop; stopAnimation removes only messages with this code.
	 */
	private static final int CHANGE_ANIMATION = 200;
	
	/**
	 * Tilt frames, shown in order and wrapped with MAX_ANIMATION_INDEX.
	 */
	private static final int[] mAnimationTiltImage = {
		R.drawable.motion_moving_zoom_01,
		R.drawable.motion_moving_zoom_02,
		R.drawable.motion_moving_zoom_03,
	};
	/**
	 * Panning frames, used only in the panning tutorial mode and wrapped at the array length
	 * rather than at MAX_ANIMATION_INDEX.
	 */
	private static final int[] mAnimationPanningImage = {
		R.drawable.motion_browsing_panning_01,
		R.drawable.motion_browsing_panning_02,
		R.drawable.motion_browsing_panning_03,
		R.drawable.motion_browsing_panning_04,
		R.drawable.motion_browsing_panning_05,
		R.drawable.motion_browsing_panning_05,
		R.drawable.motion_browsing_panning_07,
	};

	/**
	 * Cached copy of the "MotionDialogOff" preference; isMotionDialogOff refreshes it and
	 * setMotionDialogOff writes it through.
	 */
	private boolean mMotionDialogOff = false;
	/**
	 * Most recently shown dialog; each show method builds a new one only when this is null or not
	 * showing, so a request made while one is visible is ignored.
	 */
	private Dialog mMotionDialog;
	private Handler mAnimationHandler;
	/**
	 * Frame target inside the most recently built dialog; while it is null, updateAnimation skips
	 * drawing and the index step but still reschedules.
	 */
	private ImageView mAnimationView = null;
	private int mAnimationIndex;

	/**
	 * Sensitivity read from settings when the tutorial view is built; it becomes the seek bar's
	 * starting position.
	 */
	private int mOldSensitivity = 0;

	/**
	 * Kept so a repeat call to setMotionTutorialView can detach the previous preview from its
	 * parent before adding a new one, instead of stacking copies.
	 */
	private View mTutorialView = null;
	/**
	 * Dark text on the white theme and light text otherwise; applied to the dialog messages and
	 * the checkbox.
	 */
	private int TEXT_COLOR = (GalleryFeature.mUseWhiteTheme) ? Color.BLACK : Color.WHITE;
	/**
	 * The no-argument Handler binds to the calling thread's Looper, so construct this on a thread
	 * that has one, normally the UI thread.
	 */
	public GalleryMotion(Context context) {
		this.mContext = context;
		createMotionAnimationHander();
	}
	
	/**
	 * Lays the preview layout full-screen over the activity content and wires its seek bar (range
	 * 0 to 10) to the stored sensitivity for the current mode.
	 */
	public void setMotionTutorialView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mTutorialView != null) {
			((ViewManager) mTutorialView.getParent()).removeView(mTutorialView);
		}
		mTutorialView = inflater.inflate(R.layout.motion_preview, null);
		((Activity)mContext).addContentView(mTutorialView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// Looked up on the whole activity, so the layout just added must contain
		// sensitivity_seekbar.
		SeekBar seekBar = (SeekBar) ((Activity)mContext).findViewById(R.id.sensitivity_seekbar);
		seekBar.setMax(10);

		mOldSensitivity = getMotionSensitivity(mContext);
		seekBar.setProgress(mOldSensitivity);
		// Registered after setProgress, so the initial position is not written straight back to
		// settings; later moves go through onProgressChanged.
		seekBar.setOnSeekBarChangeListener(this);
	}
	
	/**
	 * Only the tilt and panning help modes have layouts; any other type returns before anything is
	 * added or animated.
	 */
	public void setMotionHelpView(MotionType motionTutorial) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View helpView;
		switch (motionTutorial) {
		case MOTION_TILT_HELP:
			helpView = inflater.inflate(R.layout.motion_help_tilt, null);
			break;
		case MOTION_PANNING_HELP:
			helpView = inflater.inflate(R.layout.motion_help_panning, null);
			break;
		default:
			return;
		}
		((Activity)mContext).addContentView(helpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Must run after addContentView, because setAnimationHelp finds its views through the
		// activity.
		setAnimationHelp(motionTutorial);
	}
	
	/**
	 * Only panning help has animated images: each of the four image views must hold an
	 * AnimationDrawable or the cast fails. Tilt help falls to the default branch and starts
	 * nothing.
	 */
	private void setAnimationHelp(MotionType motionType) {
		switch (motionType) {
		case MOTION_PANNING_HELP:
			ImageView startLeftNearDrawable = (ImageView) ((Activity)mContext).findViewById(R.id.start_left_near);
			ImageView startLeftFarDrawable = (ImageView) ((Activity)mContext).findViewById(R.id.start_left_far);
			ImageView startRightNearDrawable = (ImageView) ((Activity)mContext).findViewById(R.id.start_right_near);
			ImageView startRightFarDrawable = (ImageView) ((Activity)mContext).findViewById(R.id.start_right_far);
			AnimationDrawable startLeftNearAni = (AnimationDrawable) startLeftNearDrawable.getDrawable();
			AnimationDrawable startLeftFarAni = (AnimationDrawable) startLeftFarDrawable.getDrawable();
			AnimationDrawable startRightNearAni = (AnimationDrawable) startRightNearDrawable.getDrawable();
			AnimationDrawable startRightFarAni = (AnimationDrawable) startRightFarDrawable.getDrawable();
			startLeftNearAni.start();
			startLeftFarAni.start();
			startRightNearAni.start();
			startRightFarAni.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the tutorial layout and hides both of its navigation buttons, leaving a static page.
	 */
	public void setAirMotionTutorialView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tutorialView = inflater.inflate(R.layout.motion_tutorial, null);
		((Activity)mContext).addContentView(tutorialView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		Button button = (Button)((Activity)mContext).findViewById(R.id.tutorialLeftButton);
		button.setVisibility(View.GONE);
		button = (Button)((Activity)mContext).findViewById(R.id.tutorialRightButton);
		button.setVisibility(View.GONE);
	}

	/**
	 * Tutorial and preview modes of the same gesture share a title; MOTION_NONE, help and
	 * air-motion modes leave the action bar title unchanged.
	 */
	public void setMotionActionBarTitle(MotionType motionTutorial) {
		switch (motionTutorial) {
		case MOTION_NONE:
			break;
		case MOTION_TILT_TUTORIAL:
		case MOTION_TILT_PREVIEW:
			((Activity)mContext).getActionBar().setTitle(R.string.try_tilt);
			break;
		case MOTION_PANNING_TUTORIAL:
		case MOTION_PANNING_PREVIEW:
			((Activity)mContext).getActionBar().setTitle(R.string.try_panning);
			break;
		default:
				break;
		}
	}

	/**
	 * Reads the preference on every call rather than trusting the cached field.
	 */
	public boolean isMotionDialogOff() {
		GalleryPreferences pref = new GalleryPreferences(mContext);
		mMotionDialogOff = pref.getBoolean("MotionDialogOff");
		return mMotionDialogOff;
	}

	public void setMotionDialogOff(boolean motionDialogOff) {
		mMotionDialogOff = motionDialogOff;
		GalleryPreferences pref = new GalleryPreferences(mContext);
		pref.putBoolean("MotionDialogOff", mMotionDialogOff);
	}
	
	/**
	 * True only when the engine, tilt and panning settings all equal 1; a setting that is absent
	 * reads as 0, so it counts as off.
	 */
	public boolean isMotionUse() {
		return (isMotionEngineUse() && isMotionTiltUse() && isMotionPanningUse() ? true:false);
	}

	public boolean isMotionEngineUse() {
		return (Settings.System.getInt(mContext.getContentResolver(), MOTION_ENGINE, 0) == 1 ? true:false);
	}
	
	public boolean isMotionTiltUse() {
		return (Settings.System.getInt(mContext.getContentResolver(), MOTION_ZOOMING, 0) == 1 ? true:false);
	}
	
	public boolean isMotionPanningUse() {
		return (Settings.System.getInt(mContext.getContentResolver(), MOTION_PANNING, 0) == 1 ? true:false);
	}

	/**
	 * Reloads the stored flag and passes it through setMotionDialogOff, which updates the field
	 * and writes the same value back.
	 */
	public void getMotionDialogPref() {
		GalleryPreferences pref = new GalleryPreferences(mContext);
		setMotionDialogOff(pref.getBoolean("MotionDialogOff"));
	}
		
	/**
	 * System setting keys. The tilt sensitivity key is built elsewhere as MOTION_ZOOMING +
	 * "_sensitivity".
	 */
	public static final String MOTION_RECOGNITION_SERVICE = "motion_recognition";
	public static final String MOTION_ENGINE = "motion_engine";
	public static final String MOTION_ZOOMING = "motion_zooming";
	public static final String MOTION_PANNING = "motion_pan_to_browse_image";
	public static final String MOTION_PANNING_SENSITIVITY = "motion_pan_to_browse_image_sensitivity";
	
	/**
	 * Declaration order matches the "MotionTest" values 0 to 8 that getTutorialType maps from.
	 */
	public enum MotionType {
		MOTION_NONE, MOTION_TILT_TUTORIAL, MOTION_TILT_PREVIEW,
		MOTION_PANNING_TUTORIAL, MOTION_PANNING_PREVIEW, AIR_MOTION_TUTORIAL,
		MOTION_TILT_HELP, MOTION_PANNING_HELP, AIR_MOTION_HELP
	};

	/**
	 * Only CHANGE_ANIMATION is acted on; other message codes are ignored.
	 */
	private void createMotionAnimationHander() {
		mAnimationHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CHANGE_ANIMATION:
					updateAnimation();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Tilt guide dialog with a Done button. The box starts checked and the preference is stored as
	 * true at once, so closing the dialog any way keeps it off unless the user unchecks the box.
	 */
	public void motionDialogInitialOn() {
		if (mMotionDialog == null || !mMotionDialog.isShowing()) {
			
			LayoutInflater inflator = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			View dialogBody = inflator.inflate(R.layout.motion_dialog_guide_on, null);
			
			mAnimationView = (ImageView)dialogBody.findViewById(R.id.img);
			
			TextView message_1 = (TextView) dialogBody.findViewById(R.id.message_1);
			final CheckBox checkBox = (CheckBox)dialogBody.findViewById(R.id.checkbox);
			
			message_1.setText(R.string.zooming_dialog_message_1);
			message_1.setTextColor(TEXT_COLOR);

			builder.setView(dialogBody);
			builder.setTitle(R.string.learn_about_tilt);

			checkBox.setChecked(true);
			setMotionDialogOff(true);
			checkBox.setSoundEffectsEnabled(true);
			checkBox.setClickable(true);
			checkBox.setTextColor(TEXT_COLOR);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
				}
			});
			// Each toggle is persisted immediately, so the stored flag follows the box even if the
			// dialog is dismissed without pressing Done.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						setMotionDialogOff(isChecked);
				}
				
			});

			// Rewrites true when checked and stops the loop; when unchecked, the false already
			// written by the listener stands.
			builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(checkBox.isChecked())
					{
						setMotionDialogOff(true);
					}
					stopAnimation();
				}
			});

			((Activity)mContext).runOnUiThread(new Runnable() {
				public void run() {
					// Shown on the UI thread, since the builder may be used from elsewhere. The
					// dismiss listener also stops the loop for back or outside-touch dismissals,
					// then the loop starts from frame 0.
					mMotionDialog = builder.show();
					mMotionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							stopAnimation();
						}
					});
					startAnimation();
				}
			});
		}
	}


	/**
	 * Guide dialog offering to turn motion on. The detector and default size are captured for the
	 * positive button, which resets the detector after enabling the engine.
	 */
	public void motionDialogInitialOff(final MotionDetector motionDetector,final int motionDefaultWidth,final int motionDefaultHeight) {
		if (mMotionDialog == null || !mMotionDialog.isShowing())
		{
			LayoutInflater inflator = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			View dialogBody = inflator.inflate(R.layout.motion_dialog_guide_off, null);
			
			mAnimationView = (ImageView)dialogBody.findViewById(R.id.img);
			
			TextView message_1 = (TextView) dialogBody.findViewById(R.id.message_1);
			TextView message_2 = (TextView) dialogBody.findViewById(R.id.message_2);
			final CheckBox checkBox = (CheckBox)dialogBody.findViewById(R.id.checkbox);
			
			message_1.setText(R.string.zooming_dialog_message_1);
			message_1.setTextColor(TEXT_COLOR);
			// A feature flag picks which second message is shown.
			if (GalleryFeature.mUseVZW_MotionDialogText) {
				message_2.setText(R.string.zooming_dialog_message_2);
			} else {
				message_2.setText(R.string.zooming_dialog_message_3);
			}
			message_2.setTextColor(TEXT_COLOR);

			builder.setView(dialogBody);
			builder.setTitle(R.string.learn_about_tilt);

			checkBox.setChecked(true);
			setMotionDialogOff(true);
			checkBox.setSoundEffectsEnabled(true);
			checkBox.setClickable(true);
			checkBox.setTextColor(TEXT_COLOR);
			
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						setMotionDialogOff(isChecked);
				}
			});

			// Enables the engine with calibrationOff set to true, so no calibration screen opens.
			// It then clears the detector state and recentres it on the given default size; a null
			// detector is skipped.
			builder.setPositiveButton(R.string.use_motion, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(checkBox.isChecked())
					{
						setMotionDialogOff(true);
					}
					stopAnimation();
					setMotionEngineEnable(true);
					if(motionDetector != null)
					{
						motionDetector.mState = MotionDetector.STATE_NONE;
						motionDetector.setDefaultMotionCenterPosition(motionDefaultWidth, motionDefaultHeight);
					}
				}
			});

			// Cancel only stops the loop and leaves all settings untouched.
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					stopAnimation();
				}
			});

			((Activity)mContext).runOnUiThread(new Runnable() {
				public void run() {
					mMotionDialog = builder.show();
					mMotionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							stopAnimation();
						}
					});
					startAnimation();
				}
			});
		}
	}

	/**
	 * One tick: draw the current frame, advance, wrap, then schedule the next tick. Tilt from
	 * index 0: frame 0, index 1, wait 500; frame 1, index 2, wait 500; frame 2, index 3 wraps to
	 * 0, wait 2000; then frame 0 again. Panning shows seven frames before the same long pause.
	 */
	private void updateAnimation() {
		Log.d(TAG, "CHANGE_ANIMATION : " + mAnimationIndex);
		// The mode is read from the intent on every tick. Only the panning tutorial uses panning
		// frames; every other mode, including MOTION_NONE, uses the tilt frames.
		MotionType motionType = getTutorialType();
		if (mAnimationView != null) {
			if(motionType == MotionType.MOTION_PANNING_TUTORIAL)
			{
				mAnimationView.setImageResource(mAnimationPanningImage[mAnimationIndex]);
			}
			else
			{
				mAnimationView.setImageResource(mAnimationTiltImage[mAnimationIndex]);
			}
			mAnimationIndex++;
		}
		if(motionType == MotionType.MOTION_PANNING_TUTORIAL)
		{
			mAnimationIndex = (mAnimationIndex >= mAnimationPanningImage.length) ? 0 : mAnimationIndex;
		}
		else
		{
			mAnimationIndex %= MAX_ANIMATION_INDEX;
		}

		if (mAnimationHandler != null) {
			// Clearing pending ticks before posting keeps only one tick queued, even when
			// startAnimation runs while a loop is already going.
			stopAnimation();
			if(mAnimationIndex == LAST_ANIMATION_INDEX) {
				mAnimationHandler.sendEmptyMessageDelayed(CHANGE_ANIMATION, LAST_ANIMATION_DELAY);
			} else {
				mAnimationHandler.sendEmptyMessageDelayed(CHANGE_ANIMATION, ANIMATION_DELAY);
			}
		}
	}

	/**
	 * Resets to frame 0 and runs the first tick synchronously; the rest follow through the
	 * handler.
	 */
	private void startAnimation() {
		if (mAnimationHandler != null) {
			mAnimationIndex = LAST_ANIMATION_INDEX;
			updateAnimation();
		}
	}
	
	private void stopAnimation() {
		if (mAnimationHandler != null) {
			mAnimationHandler.removeMessages(CHANGE_ANIMATION);
		}
	}

	/**
	 * Writes 1 to the engine and tilt settings (panning is not touched) and broadcasts the change.
	 * Passing false also opens the settings G-sensor screen and records "MotionCalibrationOff" as
	 * true.
	 */
	public void setMotionEngineEnable(boolean calibrationOff) {
		Settings.System.putInt(mContext.getContentResolver(), MOTION_ENGINE, 1);
		Settings.System.putInt(mContext.getContentResolver(), MOTION_ZOOMING, 1);

		Intent intent = new Intent("com.sec.motions.MOTIONS_SETTINGS_CHANGED");
		intent.putExtra("isEnable", true);
		mContext.sendBroadcast(intent);
		
		if(!calibrationOff) {
			Intent calibration = new Intent();
			calibration.setClassName("com.android.settings", "com.android.settings.GSensorSettings");
			mContext.startActivity(calibration);

			GalleryPreferences pref = new GalleryPreferences(mContext);
			pref.putBoolean("MotionCalibrationOff", true);
		}
	}

	/**
	 * Affects only the frame loop while a dialog is visible; resume restarts it from frame 0
	 * rather than where it stopped.
	 */
	public void pause() {
		if (mMotionDialog != null && mMotionDialog.isShowing()) {
			stopAnimation();
		}
	}

	public void resume() {
		if (mMotionDialog != null && mMotionDialog.isShowing()) {
			startAnimation();
		}
	}

	/**
	 * Info dialog whose title and message follow the mode: the panning tutorial gets the pan text
	 * and every other mode gets the tilt text. OK only stops the loop.
	 */
	public void showMotionTutorialInfoDialog() {
		if (mMotionDialog == null || !mMotionDialog.isShowing()) {

			LayoutInflater inflator = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			View dialogBody = inflator.inflate(R.layout.motion_tutorial_info_dialog, null);

			mAnimationView = (ImageView) dialogBody.findViewById(R.id.img);

			TextView message_1 = (TextView) dialogBody.findViewById(R.id.message_1);
			builder.setView(dialogBody);
			
			MotionType motionType = getTutorialType();
			if(motionType == MotionType.MOTION_PANNING_TUTORIAL)
			{
				message_1.setText(R.string.panning_dialog_message_1);
				builder.setTitle(R.string.learn_about_pan);
			}
			else
			{
				message_1.setText(R.string.zooming_dialog_message_1);
				builder.setTitle(R.string.learn_about_tilt);
			}

			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					stopAnimation();
				}
			});

			((Activity)mContext).runOnUiThread(new Runnable() {
				public void run() {
					mMotionDialog = builder.show();
					mMotionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							stopAnimation();
						}
					});
					startAnimation();
				}
			});
		}
	}

	/**
	 * Maps the "MotionTest" extra to a mode, for example 4 gives MOTION_PANNING_PREVIEW. Values
	 * outside 0 to 8 give MOTION_NONE.
	 */
	public MotionType getTutorialType() {
		MotionType motionTutorial = MotionType.MOTION_NONE;
		int motionTest = 0;
		try {
			// An intent without extras makes getExtras return null; the resulting
			// NullPointerException is caught and treated as MOTION_NONE.
			motionTest = ((Activity)mContext).getIntent().getExtras().getInt("MotionTest", 0);
		} catch (NullPointerException e) {
			return motionTutorial;
		}
		
		switch (motionTest) {
		case 0:
			motionTutorial = MotionType.MOTION_NONE;
			break;
		case 1:
			motionTutorial = MotionType.MOTION_TILT_TUTORIAL;
			break;
		case 2:
			motionTutorial = MotionType.MOTION_TILT_PREVIEW;
			break;
		case 3:
			motionTutorial = MotionType.MOTION_PANNING_TUTORIAL;
			break;
		case 4:
			motionTutorial = MotionType.MOTION_PANNING_PREVIEW;
			break;
		case 5:
			motionTutorial = MotionType.AIR_MOTION_TUTORIAL;
			break;
		case 6:
			motionTutorial = MotionType.MOTION_TILT_HELP;
			break;
		case 7:
			motionTutorial = MotionType.MOTION_PANNING_HELP;
			break;
		case 8:
			motionTutorial = MotionType.AIR_MOTION_HELP;
			break;
		default:
			motionTutorial = MotionType.MOTION_NONE;
			break;
		}
		return motionTutorial;
	}

	/**
	 * Only the two preview modes read a stored value, from "motion_zooming_sensitivity" for tilt
	 * or the panning key; every other mode, or an absent setting, yields 5.
	 */
	public int getMotionSensitivity(Context context) {
		int motion_sensitivity = 5; //Default 5
		ContentResolver cr = context.getContentResolver();
		if (getTutorialType() == MotionType.MOTION_TILT_PREVIEW) {
			motion_sensitivity = Settings.System.getInt(cr, MOTION_ZOOMING
							+ "_sensitivity", 5);
		} else if(getTutorialType() == MotionType.MOTION_PANNING_PREVIEW) {
			motion_sensitivity = Settings.System.getInt(cr,
					MOTION_PANNING_SENSITIVITY, 5);
		}
		return motion_sensitivity;
	}

	/**
	 * Writes go to the same mode-specific key that getMotionSensitivity reads; in any mode other
	 * than the two previews the value is dropped.
	 */
	public void setMotionSensitivity(Context context, int sensitivity) {
		ContentResolver cr = context.getContentResolver();
		if (getTutorialType() == MotionType.MOTION_TILT_PREVIEW) {
			Settings.System.putInt(cr, MOTION_ZOOMING
					+ "_sensitivity", sensitivity);
		} else if(getTutorialType() == MotionType.MOTION_PANNING_PREVIEW) {
			Settings.System.putInt(cr, MOTION_PANNING_SENSITIVITY, sensitivity);
		}
	}
	/**
	 * Applies the tutorial scale limit, then zooms about the view centre: 2x for any panning mode
	 * and 1x for any tilt mode. For a 1080 by 1920 view the centre is (540, 960). Other modes
	 * leave the controller untouched.
	 */
	public void initImageScale(PositionController mPositionController, int width, int height) {
		MotionType motionType = getTutorialType();
		if (motionType == MotionType.MOTION_PANNING_PREVIEW
				|| motionType == MotionType.MOTION_PANNING_TUTORIAL
				|| motionType == MotionType.MOTION_PANNING_HELP) {
			mPositionController.setTutorialScaleLimit();
			mPositionController.zoomIn(
					width / 2f,
					height / 2f,
					2.0f);
		} else if (motionType == MotionType.MOTION_TILT_PREVIEW
				|| motionType == MotionType.MOTION_TILT_TUTORIAL
				|| motionType == MotionType.MOTION_TILT_HELP) {
			mPositionController.setTutorialScaleLimit();
			mPositionController.zoomIn(
					width / 2f,
					height / 2f,
					1f);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Every change, including each step of a drag, is written to system settings at once, so
		// the start and stop callbacks need no work.
		setMotionSensitivity(mContext, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
