/*
 * Builds the photo-note drawing toolbar around a NoteSpenSurfaceView: it finds the buttons in the
 * host Activity's layout, wires click, long-click and key listeners, and turns taps into mode
 * changes, undo/redo, save or cancel on the view. The static GalleryFeature.mUsePhotoNoteActionBar
 * flag picks between two layouts: a single toolbar, or a pair of open and close toolbars swapped
 * by open_btn and close_btn. setCheckedButton keeps the pen, eraser and move buttons mutually
 * exclusive, and mPrevButtonId records the last tool tapped so that a repeat tap opens its
 * settings panel. The view calls back into the public update methods to refresh icons, colours and
 * the enabled state of undo, redo and the done buttons.
 */
package com.sec.samsung.collage.app.imagenote.photonote;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.reflect.Method;

import com.android.internal.view.menu.ActionMenuItemView;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.app.imagenote.CheckableLayout;
import com.sec.samsung.collage.view.utils.ShowHintPopup;

public class NoteActionBar {

	private final NoteSpenSurfaceView mView;
	private final Activity mActivity;
	private boolean mPrevStrokeColorChange = true;
	/**
	 * Pixel offsets for the pen and remover setting indicators, read from dimensions in
	 * initResource and handed out through the getters at the end of the class.
	 */
	private float mPenPosition = 0;
	private float mRemoverPosition = 0;
	/**
	 * Chosen once when the class loads; move_btn is only in the set when the open/close toolbar
	 * pair is used, so setCheckedButton never touches it otherwise.
	 */
	private static int BTN_IDS[];

	static {
		if (GalleryFeature.mUsePhotoNoteActionBar) {
			BTN_IDS = new int[] { R.id.pen_btn, R.id.eraser_btn };
		} else {
			BTN_IDS = new int[] { R.id.pen_btn, R.id.eraser_btn, R.id.move_btn };
		}
	}

	/**
	 * The tool button tapped last; starts as pen_btn from activate, and a second tap on the same
	 * id toggles that tool's settings panel instead of switching mode.
	 */
	public int mPrevButtonId = -1;
	/**
	 * Stays null until setMultiWindow is called after construction, so text visibility and toolbar
	 * height computed during the constructor see no multi-window.
	 */
	private SMultiWindowActivity mMultiWindow;
	private int UNDO_MAX_COUNT;
	private int undoCount = 0;
	private int button_text_padding;
	private int button_text_padding_left;

	public NoteActionBar(Context context, NoteSpenSurfaceView view) {
		mActivity = (Activity) context;
		mView = view;
		// Resources are read first because the button padding they set is used by setButtonText
		// during initActionBarView.
		initResource();
		initActionBarView();
	}

	private void initResource() {
		Resources res = mActivity.getResources();
		
		if(GalleryFeature.mUsePhotoNoteActionBar) {
			mPenPosition = res.getDimensionPixelOffset(R.dimen.setting_view_indicator_PenPosition_with_FW_AB);
			mRemoverPosition = res.getDimensionPixelOffset(R.dimen.setting_view_indicator_RemoverPosition_with_FW_AB);
		} else {
			mPenPosition = res.getDimensionPixelOffset(R.dimen.setting_view_indicator_PenPosition);
			mRemoverPosition = res.getDimensionPixelOffset(R.dimen.setting_view_indicator_RemoverPosition);
		}
		button_text_padding = res.getDimensionPixelSize(R.dimen.photo_note_acton_button_padding);
		button_text_padding_left = res.getDimensionPixelSize(R.dimen.photo_note_acton_button_padding_left);
	}

	private void initActionBarView() {
		initToolBar();
		initButtons();
		// Runs after initButtons because it casts the tool buttons to CheckableLayout to mark the
		// pen as checked.
		activate();
	}

	private void activate() {
		((LinearLayout) mActivity.findViewById(R.id.open_tool_bar)).setVisibility(View.VISIBLE);
		if(!GalleryFeature.mUsePhotoNoteActionBar) {
			mActivity.findViewById(R.id.close_tool_bar).setVisibility(View.GONE);
		}
		mView.setPenMode();
		setCheckedButton(R.id.pen_btn);
		mPrevButtonId = R.id.pen_btn;
	}

	public void setMultiWindow(SMultiWindowActivity multiWindow) {
		mMultiWindow = multiWindow;
	}

	private void initToolBar() {
		if (!GalleryFeature.mUsePhotoNoteActionBar) {
			View openBtn = mActivity.findViewById(R.id.open_btn);
			View closeBtn = mActivity.findViewById(R.id.close_btn);
			if (openBtn != null) {
				openBtn.setOnClickListener(mSwitchBtnClickListener);
				openBtn.setOnLongClickListener(mBtnLongClickListener);
				openBtn.setOnKeyListener(mSwitchBtnKeyListener);
			}
			if (closeBtn != null) {
				closeBtn.setOnClickListener(mSwitchBtnClickListener);
				closeBtn.setOnLongClickListener(mBtnLongClickListener);
				closeBtn.setOnKeyListener(mSwitchBtnKeyListener);
			}
		}
	}

	/**
	 * Pen and eraser hide the other tool's settings panel, then either toggle their own panel on a
	 * repeat tap or switch the view's mode on a first tap; move cancels any stroke in progress and
	 * hides both panels. mPrevButtonId is updated last so the comparison sees the previous tap.
	 */
	private View.OnClickListener mActionBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final int id = view.getId();
			if (id == R.id.pen_btn) {
				setCheckedButton(id);
				mView.setRemoverSettingVisibility(View.GONE);

				if (mPrevButtonId == id) {
					mView.toggleSettingViewVisibility(NoteSpenSurfaceView.TYPE_SETTING_PEN);
				} else {
					mView.setPenMode();
				}
			} else if (id == R.id.eraser_btn) {
				setCheckedButton(id);
				mView.setPenSettingVisibility(View.GONE);

				if (mPrevButtonId == id) {
					mView.toggleSettingViewVisibility(NoteSpenSurfaceView.TYPE_SETTING_REMOVER);
				} else {
					mView.setRemoverMode();
				}
			} else if (id == R.id.move_btn) {
				setCheckedButton(id);
				mView.cancelStroke();
				mView.setPenSettingVisibility(View.GONE);
				mView.setRemoverSettingVisibility(View.GONE);
				mView.setMovingMode();
			}
			mPrevButtonId = id;
		}
	};

	private View.OnClickListener mDoneCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if (id == R.id.close_cancel_btn || id == R.id.open_cancel_btn) {
				mView.finish_note(false);
			} else if (id == R.id.close_done_btn || id == R.id.open_done_btn) {
				mView.onSave();
			}
		}
	};

	/**
	 * Undo is only counted when the view reports something to undo. After either action both
	 * buttons are re-enabled from the view's current state, the done buttons are updated through
	 * updateButtonState, and undoCount drops back to 0 once the history has nothing left to undo.
	 */
	private View.OnClickListener mUndoRedoBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.undo_btn) {
				if (mView.isUndoable()) {
					mView.updateUndo();
					undoCount++;
				}
			} else if (view.getId() == R.id.redo_btn) {
				if (mView.isRedoable()) {
					mView.updateRedo();
				}
			}

			final ImageButton undoBtn = ((ImageButton) mActivity.findViewById(R.id.undo_btn));
			final ImageButton redoBtn = ((ImageButton) mActivity.findViewById(R.id.redo_btn));

			undoBtn.setEnabled(mView.isUndoable());
			redoBtn.setEnabled(mView.isRedoable());

			// Below the limit the done buttons follow whether anything is undoable; exactly at the
			// limit they are forced on; above it they are left as they are.
			if (undoCount < UNDO_MAX_COUNT) {
				updateButtonState(mView.isUndoable());
			} else if (undoCount == UNDO_MAX_COUNT) {
				updateButtonState(true);
			}

			if (!mView.isUndoable()) {
				undoCount = 0;
			}

			mView.setPenSettingVisibility(View.GONE);
			mView.setRemoverSettingVisibility(View.GONE);
		}
	};

	private View.OnClickListener mSwitchBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!GalleryFeature.mUsePhotoNoteActionBar) {					
				if (view.getId() == R.id.open_btn) {
					openToolBar();
					requestFocus( R.id.close_btn);
				} else if (view.getId() == R.id.close_btn) {
					closeToolBar();
					requestFocus( R.id.open_btn);
				}
			}	
		}
	};

	private View.OnLongClickListener mBtnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			return ShowHintPopup.onButtonLongClick(view, mActivity, getToolBarHeight());
		}
	};

	/**
	 * Acts only on ACTION_UP of ENTER or DPAD_CENTER, so the down event is not consumed and the
	 * toolbar swaps once per press; returning true consumes the event and plays the click sound,
	 * while any other view id returns false.
	 */
	private View.OnKeyListener mSwitchBtnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			boolean result = false;
			if (event != null) {
				if (GalleryFeature.mUsePhotoNoteActionBar) {
					return false;
				}
				if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
					if (view.getId() == R.id.open_btn) {
						openToolBar();
						requestFocus( R.id.close_tool_bar);
					} else if (view.getId() == R.id.close_btn) {
						closeToolBar();
						requestFocus( R.id.open_btn);
					} else {
						return result;
					}
					GalleryUtils.playSoundKeyClick(mActivity);
					result = true;
				}
			}
			return result;
		}
	};

	/**
	 * Showing the open toolbar re-applies the view's current mode to both the checked button and
	 * the view, testing remover, then pen, then moving, so the first mode that matches wins.
	 */
	private void openToolBar() {
		final View closeToolBar = mActivity.findViewById(R.id.close_tool_bar);
		final View openToolBar = mActivity.findViewById(R.id.open_tool_bar);
		closeToolBar.setVisibility(View.GONE);
		openToolBar.setVisibility(View.VISIBLE);

		if (mView.isRemoverMode()) {
			setCheckedButton(R.id.eraser_btn);
			mView.setRemoverMode();
		} else if (mView.isPenMode()) {
			setCheckedButton(R.id.pen_btn);
			mView.setPenMode();
		} else if (mView.isMovingMode()) {
			setCheckedButton(R.id.move_btn);
			mView.setMovingMode();
		}
	}

	private void closeToolBar() {
		final View closeToolBar = mActivity.findViewById(R.id.close_tool_bar);
		final View openToolBar = mActivity.findViewById(R.id.open_tool_bar);
		openToolBar.setVisibility(View.GONE);
		closeToolBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The open cancel and done buttons are set up after their text has been filled in, because
	 * setButtonProperty calls setButtonHintPopup, which decides from the button text whether to
	 * attach a hint popup. The done buttons start disabled until something is drawn.
	 */
	private void initButtons() {
		setButtonProperty(R.id.pen_btn, mActionBtnClickListener, true);
		setButtonProperty(R.id.eraser_btn, mActionBtnClickListener, true);
		setButtonProperty(R.id.undo_btn, mUndoRedoBtnClickListener, false);
		setButtonProperty(R.id.redo_btn, mUndoRedoBtnClickListener, false);

		updateButtonsTextVisibiltiy();

		if (!GalleryFeature.mUsePhotoNoteActionBar) {	
			setButtonProperty(R.id.open_cancel_btn, mDoneCancelClickListener, true);
			setButtonProperty(R.id.open_done_btn, mDoneCancelClickListener, true);

			setButtonProperty(R.id.move_btn, mActionBtnClickListener, true);
			setButtonProperty(R.id.close_cancel_btn, mDoneCancelClickListener, true);
			setButtonProperty(R.id.close_done_btn, mDoneCancelClickListener, true);
		}
		updateButtonState(false);
	}

	private void requestFocus( int viewId) {
		View view = mActivity.findViewById(viewId);
		if (view != null) {
			view.requestFocus();
		}
	}

	/**
	 * Returns the visible toolbar's height plus a vertical offset for the hint popup. In a
	 * portrait, non-scaled multi-window the window's top edge is added, and when the status bar is
	 * showing its height is taken off. Example: window top 800, status bar 75 and toolbar height
	 * 96 give 96 + 800 - 75 = 821; with no toolbar visible the result is 0.
	 */
	private int getToolBarHeight() {
		final View openToolBar = mActivity.findViewById(R.id.open_tool_bar);
		int topPosition = 0;

		// multi-window
		if (mMultiWindow != null) {
			if (mMultiWindow.isMultiWindow() && !mMultiWindow.isScaleWindow()) {
				DisplayMetrics displayMetrics = new DisplayMetrics();
				WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(displayMetrics);
				int screenWidth = displayMetrics.widthPixels;
				int screenHeight = displayMetrics.heightPixels;

				// portrait view
				if (screenWidth < screenHeight) {
					topPosition = mMultiWindow.getRectInfo().top;
				}
			}
		}

		// check statusbar
		if (!GalleryUtils.getGlobalSystemUiVisibility()
				|| GalleryUtils.getGlobalSystemUiVisibility(mActivity) == 0) {
			// get statusbar height
			int statusbarHeight = 0;
			// The status bar height is looked up by name from the platform's own dimen resources;
			// if the identifier is missing the offset stays 0.
			int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusbarHeight = mActivity.getResources().getDimensionPixelSize(resourceId);
			}
			topPosition -= statusbarHeight;
		}

		if (!GalleryFeature.mUsePhotoNoteActionBar) {					
			final View closeToolBar = mActivity.findViewById(R.id.close_tool_bar);
			if (closeToolBar.getVisibility() == View.VISIBLE) {
				return (closeToolBar.getHeight() + topPosition);
			} else if (openToolBar.getVisibility() == View.VISIBLE) {
				return (openToolBar.getHeight() + topPosition);
			}
		} else {
			if (openToolBar.getVisibility() == View.VISIBLE) {
				return (openToolBar.getHeight() + topPosition);
			}
		}
		return 0;
	}

	/**
	 * Every id in BTN_IDS must resolve to a CheckableLayout; only the matching id is checked, so
	 * an id not in the set unchecks them all.
	 */
	public void setCheckedButton(int btnId) {
		for (int id : BTN_IDS) {
			CheckableLayout btn = (CheckableLayout) mActivity.findViewById(id);
			if (id == btnId) {
				btn.setChecked(true);
			} else {
				btn.setChecked(false);
			}
		}
	}

	/**
	 * Tablets always show button text; otherwise text is hidden while in multi-window. The close
	 * toolbar buttons never show text, and narrow (WSVGA) screens use the abbreviated save label.
	 */
	public void updateButtonsTextVisibiltiy() {
		boolean textVisibility = true;
		if ((com.sec.android.gallery3d.util.GalleryFeature
				.isTablet())) {
			textVisibility = true;
		} else if (mMultiWindow != null) {
			textVisibility = (mMultiWindow.isMultiWindow()) ? false : true;
		}
		setButtonText(R.id.open_cancel_btn, R.string.cancel, textVisibility);
		if (!GalleryUtils.isWsvga(mActivity)) {
			setButtonText(R.id.open_done_btn, R.string.save, textVisibility);
		} else {
			setButtonText(R.id.open_done_btn, R.string.save_abb, textVisibility);
		}
		if (!GalleryFeature.mUsePhotoNoteActionBar) {	
			setButtonText(R.id.close_cancel_btn, R.string.cancel, false);
			setButtonText(R.id.close_done_btn, R.string.save, false);
		} 
	}

	/**
	 * With text, the button gets the left and right text padding; without it, the text is cleared
	 * and only half the normal padding is kept on the left.
	 */
	private void setButtonText(int resouceID, int textResourceID, boolean visible) {
		View btnView = mActivity.findViewById(resouceID);
		if (btnView instanceof Button) {
			Button btn = (Button) btnView;
			if (btn != null) {
				if (visible) {
					btn.setText(textResourceID);
					btn.setTextColor(0xFFFFFFFF);
					btn.setPadding(button_text_padding_left, 0, button_text_padding, 0);
				} else {
					btn.setText("");
					btn.setPadding(button_text_padding/2, 0, 0, 0);
				}
			}
		}
	}
	/**
	 * With the open/close toolbar pair, both done buttons are enabled or disabled, each by its own
	 * widget type. With the single action bar no button is touched; the view is marked as changed
	 * instead.
	 */
	public void updateButtonState(boolean enableState) {
		if(!GalleryFeature.mUsePhotoNoteActionBar) {
			View closeBtn = mActivity.findViewById(R.id.close_done_btn);		
			if (closeBtn instanceof ImageButton) {
				updateImageButton((ImageButton) closeBtn, enableState);
			} else {
				updateButton((Button) closeBtn, enableState);		
			}

			View openBtn = mActivity.findViewById(R.id.open_done_btn);
			if (openBtn instanceof ImageButton) {
				updateImageButton((ImageButton) openBtn, enableState);
			} else if (openBtn instanceof Button) {
				updateButton( (Button) openBtn, enableState);
			} else if (openBtn instanceof ActionMenuItemView) {
				openBtn.setEnabled(enableState);
			}
		}
		else {
			mView.setDataChanged();
		}
	}

	/**
	 * Only image notes have their done buttons enabled or disabled here; other note types keep
	 * their current state.
	 */
	private void updateImageButton(ImageButton btn, boolean enableState) {
		if (mView.getNoteType() == PhotoNote.TYPE_IMAGE_NOTE) {
			btn.setEnabled(enableState);
		}
	}

	private void updateButton( Button btn, boolean enableState) {
		if (mView.getNoteType() == PhotoNote.TYPE_IMAGE_NOTE) {
			// Text colour follows the enabled state so a disabled save button also looks inactive.
			int textColor = enableState ? 0xffffffff : 0xff8c9fab;
			if (btn != null) {
				btn.setEnabled(enableState);
				btn.setTextColor(textColor);
			}
		}
	}

	/**
	 * The hover popup type is applied even when the button is not found; the reflective call in
	 * setHoverProperty catches and prints any failure.
	 */
	private void setButtonProperty(int resouceID, View.OnClickListener listener, boolean enable) {
		final View btn = mActivity.findViewById(resouceID);
		if (btn != null) {
			btn.setOnClickListener(listener);
			btn.setEnabled(enable);
			setButtonHintPopup(resouceID);
		}
		setHoverProperty(btn, 1);
	}

	public void setButtonHintPopup(int resouceID) {
		boolean displayHintPopup = true;

		final View btn = mActivity.findViewById(resouceID);
		if (btn != null) {
			// For the open cancel and done buttons, a hint popup is attached only when the button
			// shows no text, so a button with a visible label gets no long-click hint.
			if (resouceID == R.id.open_cancel_btn || resouceID == R.id.open_done_btn) {
				if (btn instanceof Button) {
					displayHintPopup = (((Button) btn).getText().length() == 0) ? true : false;
				}
			}
			if (displayHintPopup) {
				btn.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						return ShowHintPopup.onButtonLongClick(view, mActivity, getToolBarHeight());
					}
				});
			} else {
				btn.setOnLongClickListener(null);
			}
		}
	}

	/**
	 * On devices reporting the hovering UI feature, setHoverPopupType is looked up reflectively on
	 * CheckableLayout and invoked on the view; any exception is printed and the button is still
	 * used as is.
	 */
	private void setHoverProperty(View view, int type) {
		PackageManager pm = mActivity.getPackageManager();
		if (pm.hasSystemFeature("com.sec.feature.hovering_ui")) {
			try {
				Method m = CheckableLayout.class.getMethod(
						"setHoverPopupType", int.class);
				m.invoke(view, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void updatePenColorView(int color) {
	    ImageView penColorView = (ImageView) mActivity.findViewById(R.id.pen_btn_color);
		if (penColorView != null) {
            if (GalleryFeature.mUsePhotoNoteActionBar) {
                penColorView.setBackgroundResource(R.drawable.gallery_toolbar_black_bg);

                // A one-pixel padding insets the colour drawable so the black background shows
                // around a black pen colour; any other colour fills the whole view.
                if (color == 0xFF000000) {
                    penColorView.setPadding(1, 1, 1, 1);
                } else {
                    penColorView.setPadding(0, 0, 0, 0);
                }
            }
			penColorView.setImageDrawable(new ColorDrawable(color));
		}
	}

	public void setPrevStrokeColorChange(boolean change) {
		mPrevStrokeColorChange = change;
	}

	public boolean getPrevStrokeColoerChange() {
		return mPrevStrokeColorChange;
	}

	public void updateBrushIcon(NoteSpenSurfaceView.Brush brush) {
		CheckableLayout penButton = (CheckableLayout) mActivity.findViewById(R.id.pen_btn);
		if (penButton != null) {
			ImageView penIcon = (ImageView) penButton.findViewById(R.id.pen_btn_icon);
			// The brush's ordinal is used as the drawable level, so the pen icon's drawable levels
			// must follow the order of NoteSpenSurfaceView.Brush.
			penIcon.setImageLevel(brush.ordinal());
		}
	}

	/**
	 * The undo and redo setters are skipped silently when the button is not in the current layout.
	 */
	public void setUndoable(boolean isUndoable) {
		ImageButton undoBtn = (ImageButton) mActivity.findViewById(R.id.undo_btn);
		if (undoBtn != null)
			undoBtn.setEnabled(isUndoable);
	}

	public void setRedoable(boolean isRedoable) {
		ImageButton redoBtn = (ImageButton) mActivity.findViewById(R.id.redo_btn);
		if (redoBtn != null)
			redoBtn.setEnabled(isRedoable);
	}
	
	public float getPenPosition() {
		return mPenPosition;
	}

	public float getRemoverPosition() {
		return mRemoverPosition;
	}
}
