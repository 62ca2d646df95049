/*
 * Offers a rename prompt for a media item or album. Callers set the current name, item and
 * optional file path, then show the dialog, and on confirmation observers receive an
 * EVENT_RENAME_MEDIA event carrying the new name. The inner DialogFragment builds the dialog,
 * filters typed text against reserved file-name characters and emoji, caps the name at fifty
 * characters, and keeps OK enabled only for non-blank text that differs from the initial name.
 * Before renaming, it checks whether another file already holds the new name in the target
 * directory. The outer class forwards setters and hides the soft keyboard on dismissal.
 */
package com.sec.samsung.collage.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.OnProgressListener;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.util.FileUtil;
import com.sec.samsung.collage.view.ViewObservable;
import com.sec.samsung.collage.view.utils.MenuHelper;

import java.io.File;

public class RenameDialog extends ViewObservable {
    /**
     * Characters refused in names. The input filter also removes the full-width form of each one
     * in the 0x21 to 0x7D range, so the newline is the only entry with no full-width check.
     */
    public static final String[] INVALID_CHAR = {
        "\\", "/", ":", "*", "\"", "<", ">", "|", "\n"
    };

    private final Context mCtx;
    private MediaRenameDialogFragment mDialogFragment;

    public RenameDialog(Context ctx) {
        mCtx = ctx;
        // The fragment is created once here and reused for every show. The setters below must be
        // called before showing, since onCreateDialog reads the name.
        mDialogFragment = new MediaRenameDialogFragment(mCtx);
    }
    
    public void showMediaRenameDialog() {
        try {
            // FragmentManager throws IllegalStateException when a fragment is shown after the
            // activity has saved its state; here that is only logged and no dialog appears.
            mDialogFragment.show(((Activity)mCtx).getFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void setCurrentFilePath(String filePath) {
        mDialogFragment.setCurrentFilePath(filePath);
    }

    public void setCurrentName(String currentName) {
        mDialogFragment.setCurrentName(currentName);
    }

    public void setCurrentItem(MediaObject currentItem) {
        mDialogFragment.setCurrentItem(currentItem);
    }

    public void dismissMediaRenameDialog() {
        // Acts only while the fragment is attached and has a dialog. The keyboard is hidden before
        // dismissing, using the text field's window token.
        if (mDialogFragment.isAdded()) {
            Dialog dlg = mDialogFragment.getDialog();
            if (dlg != null) {
                View edit = dlg.findViewById(R.id.username_edit);
                if (edit != null) {
                    hideSoftInput(edit.getWindowToken());
                }
                mDialogFragment.dismiss();
            }
        }
    }
    
    /**
     * Switches the activity to adjust-pan mode, then asks the input method service to hide the
     * keyboard for the given window.
     */
    private void hideSoftInput(IBinder windowToken) {
        ((Activity) mCtx).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                windowToken, 0);
    }

    class MediaRenameDialogFragment extends DialogFragment {
        private Toast mInvalidToast;
        /**
         * Holds the name shown in the field. It is replaced with the entered text once OK passes
         * the duplicate check, and that text is sent in the rename event.
         */
        public String mString;
        public MediaObject mItem;
        public String mOrgFilePath;
        private Toast mTooLongToast;
        /**
         * Each filter pass resets this to zero; when it is positive, afterTextChanged moves the
         * cursor back by it.
         */
        private int mOffset = 0;
        /**
         * Holds the text shown when the dialog opened, after any truncation. It decides whether OK
         * is enabled and whether the name has changed.
         */
        private String mOrgName = null;
        private final int MAX_NAME_LENGTH = 50;
        private final Context mCtx;

        public MediaRenameDialogFragment(Context ctx) {
            super();
            mCtx = ctx;
            // An empty Bundle is attached so the fragment has arguments from the start.
            setArguments(new Bundle());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final View alertDialogueView = LayoutInflater.from(mCtx).inflate(
                    R.layout.alert_dialog_text_entry, null);

            // The toasts are created once and reused across later dialog creations.
            if (mTooLongToast == null) {
                mTooLongToast = Toast.makeText(mCtx, mCtx.getResources().getString(
                        R.string.max_character, MAX_NAME_LENGTH), Toast.LENGTH_SHORT);
            }

            if (mInvalidToast == null) {
                mInvalidToast = Toast.makeText(mCtx, R.string.invalid_character, Toast.LENGTH_SHORT);
            }

            final EditText alertEditText = (EditText) alertDialogueView
                    .findViewById(R.id.username_edit);
            alertEditText.requestFocus();
            // mString must be set through setCurrentName before the dialog is created. A longer
            // initial name is cut to fifty characters (a 60-character name keeps its first 50) and
            // the too-long toast appears. This text is set before the filters are installed, so it
            // is not filtered.
            if (mString.length() > MAX_NAME_LENGTH) {
                alertEditText.setText(mString.subSequence(0, MAX_NAME_LENGTH));
                alertEditText.setSelection(mString.subSequence(0, MAX_NAME_LENGTH).length());
                alertEditText.selectAll();
                mTooLongToast.show();
            } else {
                alertEditText.setText(mString);
                alertEditText.setSelection(alertEditText.length());
                alertEditText.selectAll();
            }

            InputFilter name_filter = new InputFilter() {
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                        int dstart, int dend) {
                    // Input that contains emoji is rejected whole by returning an empty
                    // replacement.
                    if (EmojiList.hasEmojiString(source)) {
                        mInvalidToast.show();
                        return "";
                    }
                    // At most 100 characters of the inserted text are examined and can be
                    // returned.
                    String orgTxt = source.subSequence(start, (end - start > 100) ? start + 100 : end).toString();
                    String validTxt = orgTxt;
                    boolean invalidFlag = false;
                    int navKeyIndex;
                    mOffset = 0;

                    // For each reserved character, one occurrence is removed per inner step. When
                    // none remain, its full-width form (ASCII code plus 65248, so ':' at 0x3A
                    // becomes 0xFF1A) is searched; after one removal, i-- and break repeat the
                    // same reserved character. Pasting "a:b" yields "ab" and the invalid toast.
                    for (int i = 0; i < INVALID_CHAR.length; i++) {
                        for (int j = 0; j < validTxt.length(); j++) {
                            navKeyIndex = validTxt.indexOf(INVALID_CHAR[i]);

                            if (navKeyIndex >= 0) {
                                invalidFlag = true;
                                if (navKeyIndex < validTxt.length()) {
                                    validTxt = validTxt.substring(0, navKeyIndex)
                                            + validTxt.substring(navKeyIndex + 1);
                                }
                            } else {
                                char c = INVALID_CHAR[i].charAt(0);

                                if (c >= 0x21 && c < 0x7e) { // for half-width
                                                             // characters
                                    c = (char) (c + 65248);
                                    int iDBC = validTxt.indexOf(c);

                                    if (iDBC >= 0) {
                                        invalidFlag = true;
                                        if (iDBC < validTxt.length()) {
                                            validTxt = validTxt.substring(0, iDBC)
                                                    + validTxt.substring(iDBC + 1);
                                            i--;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                    int dataLength = MAX_NAME_LENGTH - (dest.length() - (dend - dstart));

                    // Returning null keeps the inserted text unchanged; returning validTxt
                    // replaces it with the cleaned text.
                    if (invalidFlag) {
                        mInvalidToast.show();
                        return validTxt;
                    }
                    return null;
                }
            };
            // The limit is one above MAX_NAME_LENGTH, so text can reach 51 characters. That lets
            // afterTextChanged detect the overflow, trim back to 50 and show the too-long toast.
            InputFilter.LengthFilter maxLenFilter = new InputFilter.LengthFilter(MAX_NAME_LENGTH + 1);
            alertEditText.setFilters(new InputFilter[] { name_filter, maxLenFilter });
            
            mOrgName = alertEditText.getText().toString();
           
            // The builder's OK listener is empty. The real handler is attached to the button after
            // show, so a failed check leaves the dialog open.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.rename)
            .setView(alertDialogueView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    hideSoftInput(alertEditText.getWindowToken());
                    dialog.dismiss();
                }
            }).create();
            
            // Showing here makes getButton return the positive button, which is needed to set its
            // state and listener below.
            dialog.show();
            
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // OK starts disabled while the text equals the initial name, ignoring case.
            if (mOrgName.equalsIgnoreCase(alertEditText.getText().toString())) {
                positiveButton.setEnabled(false);
            } else {
                positiveButton.setEnabled(true);
            }
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: unchanged name, name already taken by another file,
                    // then blank name. Only when all pass is the rename started, the keyboard
                    // hidden and the dialog closed.
                    if (mOrgName != null && mOrgName.equals(alertEditText.getText().toString())) {
                        Toast.makeText(mCtx, R.string.pen_settings_already_exists,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        String filenameToRename = alertEditText.getText().toString().trim();
                        if (fileAlreadyExist(filenameToRename)) {
                            Toast.makeText(mCtx, R.string.already_exists, Toast.LENGTH_SHORT).show();
                        } else {
                            mString = alertEditText.getText().toString();
                            if (mString.trim().isEmpty()) {
                                Toast.makeText(mCtx, R.string.name_cannot_empty,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                startHandleRename();
                                hideSoftInput(alertEditText.getWindowToken());
                                dialog.dismiss();
                            }
                        }
                    }
                }

                // Builds the target path and reports whether a different file already has it. For
                // an album, the cover item's path minus two segments gives the parent folder, so
                // /sdcard/DCIM/Trip/a.jpg leads to /sdcard/DCIM/NewName. For an item, the original
                // extension is appended in the same folder, so /sdcard/Pictures/img.jpg with "new"
                // gives /sdcard/Pictures/new.jpg. A target equal to the original path, ignoring
                // case, does not count. A null path, or an original name without a dot, throws
                // inside the try and yields false.
                private boolean fileAlreadyExist(String filenameToRename) {
                    boolean fileAlreadyExist = false;
                    try {
                        String fileFullPath;
                        String filePath;
                        if (mItem != null && mItem instanceof MediaSet) {
                            String albumFullPath = ((MediaSet) mItem).getCoverMediaItem()
                                    .getFilePath();
                            fileFullPath = albumFullPath.substring(0,
                                    albumFullPath.lastIndexOf("/"));
                            filePath = fileFullPath
                                    .substring(0, fileFullPath.lastIndexOf("/"));
                        } else {
                            if (mOrgFilePath != null) {
                                fileFullPath = mOrgFilePath;
                            } else {
                                fileFullPath = ((MediaItem) mItem).getFilePath();
                            }
    
                            filePath = fileFullPath
                                    .substring(0, fileFullPath.lastIndexOf("/"));
                            String orgFileName = fileFullPath.substring(fileFullPath.lastIndexOf("/") + 1);
                            filenameToRename += orgFileName.substring(orgFileName.lastIndexOf("."));
                        }
                        String newFileFullPath = filePath + "/" + filenameToRename;

                        File newFile = new File(newFileFullPath);
                        if (newFile.exists() && !fileFullPath.equalsIgnoreCase(newFileFullPath)) {
                            fileAlreadyExist = true;
                        }
                    } catch (NullPointerException nullPointerException) {
                        nullPointerException.printStackTrace();
                    } catch (StringIndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                    return fileAlreadyExist;
                }
                
            });

            TextWatcher textWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // OK is enabled only for non-blank text whose trimmed form differs from the
                    // initial name, ignoring case.
                    if (s.length() > 0 && !s.toString().trim().isEmpty()
                            && !mOrgName.equalsIgnoreCase(s.toString().trim())) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }

                    // Text at 51 characters, admitted by the length filter, is cut back to 50 with
                    // the cursor at the end.
                    if (s.toString().length() > MAX_NAME_LENGTH) {
                        alertEditText.setText(s.subSequence(0, MAX_NAME_LENGTH));
                        alertEditText.setSelection(alertEditText.length());
                        mTooLongToast.show();
                    }
                    try {
                        // When mOffset is positive the cursor moves back by it; an out-of-range
                        // selection is only logged.
                        if (mOffset > 0)
                            alertEditText.setSelection(alertEditText.getSelectionStart() - mOffset);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            };
            
            alertEditText.addTextChangedListener(textWatcher);
            alertEditText.setFocusable(true);

            MenuHelper.hideStatusIcon(dialog);

            return dialog;
        }

        @Override
        public void onResume() {
            super.onResume();
            // On resume, while the dialog is showing, the text field takes focus and the keyboard
            // is forced visible.
            Dialog dialog = mDialogFragment.getDialog();
            if (dialog != null && dialog.isShowing()) {
                EditText editText = (EditText) dialog.findViewById(R.id.username_edit);
                editText.requestFocus();
                this.getDialog().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Cancelling by back key or outside touch also hides the keyboard.
            this.getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        public void setCurrentName(String currentName) {
            mString = currentName;
        }

        public void setCurrentItem(MediaObject currentItem) {
            mItem = currentItem;
        }

        public void setCurrentFilePath(String filePath) {
            mOrgFilePath = filePath;
        }

        /**
         * With an item set, a non-cancelable spinner shows the editing message while
         * FileUtil.operateMedias runs. The rename event is sent from handleOperation, which
         * returns false, and the spinner closes on completion after the helper's one-second delay.
         * Without an item, the event is sent at once.
         */
        private void startHandleRename() {
            if(mItem != null) {
                final ProgressDialogHelper progressDialog = new ProgressDialogHelper();
                progressDialog.showProgressDialog(mCtx, null, mCtx.getString(R.string.editing),
                        false, null);
                final FileUtil fileUtils = new FileUtil(mCtx);
                fileUtils.operateMedias(null, new OnProgressListener() {
                    
                    @Override
                    public boolean handleOperation(MediaObject object) {

                        notifyObservers(Event.Builder.Create().setType(Event.EVENT_RENAME_MEDIA).setData(mString));
                        return false;
                    }
                    
                    @Override
                    public void onProgress(int progress, int total) {
                    }
                    
                    @Override
                    public void onCompleted(boolean result) {
                        progressDialog.closeProgressDialog();
                    }
                });
            } else {
                notifyObservers(Event.Builder.Create().setType(Event.EVENT_RENAME_MEDIA).setData(mString));
            }
        }
    }

}
