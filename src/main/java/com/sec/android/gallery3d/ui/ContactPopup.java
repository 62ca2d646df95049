/*
 * Shows a popup of contact actions for a face tagged in a gallery image: a name, call, message,
 * email and social buttons, a "more" menu and, in the SNS layout, the contact's latest social
 * post. setPopupType inflates one of two layouts, and reloadWidget then rebinds every child view
 * and click handler. After that, setContactData fills the views and enables buttons from the
 * ContactData fields. The shared mIsClicked flag lets only one button or menu action run at a
 * time, until a dialog closes, an activity fails to start or the host calls setButtonState. Menu
 * choices are reported to an onBtnClickedListener and act on the face database, the contact picker
 * or a square caller-id crop.
 */
package com.sec.android.gallery3d.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arcsoft.provider.FaceList;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.CropImage;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.provider.ContactData;
import com.sec.android.gallery3d.provider.ContactProvider;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.controller.StartContactPickCmd;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import java.util.ArrayList;
import java.util.List;

public class ContactPopup extends LinearLayout {
    /**
     * Positions of the entries in the "more" dialog's item array; selectItemSettingDialog switches
     * on the tapped index against these values.
     */
    private static final int SettingDialog_EditTag = 0;
    private static final int SettingDialog_RemoveTag = 1;
    private static final int SettingDialog_SetAsCallerId = 2;
    private static final String TAG = "ContactPopup";
    private static final String FACEBOOK = "Facebook";
    private static final String GOOGLEPLUS = "Google+";
    private static final String TWITTER = "Twitter";
    public static final String CHATON_PACKAGE_NAME = "com.sec.chaton";
	public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    public static final String GOOGLEPLUS_PACKAGE_NAME = "com.google.android.apps.plus";
    public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";

    public static final String FACEBOOK_PROFILE_MIMETYPE = "vnd.android.cursor.item/vnd.facebook.profile";
    private static final String GOOGLEPLUS_PROFILE_MIMETYPE = "vnd.android.cursor.item/vnd.googleplus.profile";
    private static final String TWITTER_PROFILE_MIMETYPE = "vnd.android.cursor.item/vnd.twitter.profile";
    /**
     * Longest contact name shown before truncation with "..."; setContactData lowers it to (16 -
     * 1) / 2 = 7 for split names when Chinese characters are in use.
     */
    private static final int MAX_NAME_TEXT_LENGTH = 16;
    private final Context mContext;
    private final Resources mRes;
    /**
     * True only when the SNS layout was requested and the social tag feature is on; it decides
     * which layout is inflated and whether the SNS views are looked up.
     */
    private boolean mWithSNS = false;
    private final ContactProvider mContactProvider;
    /**
     * Count of visible contact buttons kept by reloadWidget, starting at 4 and reduced for each
     * hidden call or message button; it only picks which button draws the left-edge background.
     */
    private int mContactButtonCount = 0;
    private LayoutInflater mInflater;
    private LinearLayout mLayout;
    private ImageButton mCall, mMessage, mEmail, mSocial, mMore;
    private ImageView mSnsIcon, mHead = null;
    private TextView mContactName, mSnsMsg, mSnsTimeStamp;
    private ContactData mContactData;
    /**
     * Guard shared by all buttons and menu items. It is set when an action starts so a second tap
     * is ignored. It is cleared when a dialog is dismissed or cancelled, when starting an activity
     * fails, or through setButtonState.
     */
    private boolean mIsClicked = false;
    private AlertDialog mMoreDialog;
    private MediaItem mCurMediaItem;
    /**
     * Face rectangle as fractions of the image size, set by setCurFaceInfo and passed to the crop
     * screen as "face-position".
     */
    private RectF mRectScale;
    /**
     * Notification codes for the listener, chosen outside the menu index range 0 to 2 so onClicked
     * can tell a "more" tap or a cancel apart from a menu choice.
     */
    private static final int MORE_CLICK_KEY = 0x00000010;
    private static final int CANCEL_KEY = 0x00000020;
    private onBtnClickedListener mBtnClickListener;
    /**
     * Opens the "more" menu for the current contact; with no contact data set, only the listener
     * notification happens.
     */
    private View.OnClickListener moreButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "more button clicked!");
            // The listener is told before the dialog is built, so it learns of the tap even when
            // no contact is set.
            if (mBtnClickListener != null) {
                mBtnClickListener.onClicked(MORE_CLICK_KEY);
            }
            if (mContactData != null) {
                int arr;
                // The fuller item array is used only for a non-profile contact whose account can
                // be written; the owner's profile and read-only contacts get the shorter list.
                if (!"profile".equals(mContactData.lookupKey)
                        && mContactProvider.checkWritableAccountWithLookupkey(mContactData.lookupKey)) {
                    arr = R.array.contact_more_popup_items;
                } else {
                    arr = R.array.contact_more_popup_items_less;
                }
                String displayName = GalleryUtils.splitDisplayName(mContactData.contactName);

                // A split name of "Me" is replaced by the localised string before it becomes the
                // dialog title.
                if ("Me".equals(displayName)) {
                    displayName = mContext.getResources().getString(R.string.me);
                }
                mMoreDialog = new AlertDialog.Builder(mContext).setTitle(displayName)
                        .setItems(arr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int index) {
                                selectItemSettingDialog(index);
                            }
                        }).create();

                // Dismissal clears the shared guard, so any way of closing the menu, including
                // after a choice, lets the buttons respond again.
                mMoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mIsClicked = false;
                    }
                });
                // A back or outside-touch cancel raises CANCEL_KEY just like the negative button,
                // so the listener sees one cancel code whichever way the user backs out.
                mMoreDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mBtnClickListener != null) {
                            mBtnClickListener.onClicked(CANCEL_KEY);
                        }
                    }
                });
                mMoreDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int arg1) {
                        if (mBtnClickListener != null) {
                            mBtnClickListener.onClicked(CANCEL_KEY);
                        }
                        d.dismiss();
                    }
                });
                mMoreDialog.show();
                // Rebinds all child views and click handlers of the popup; the dialog just shown
                // is not affected.
                reloadWidget();
            }
        }
    };

    private boolean mIsMe = false;
    /**
     * Host callback: onClicked receives a menu index (0 to 2), MORE_CLICK_KEY or CANCEL_KEY;
     * cancelCurIndex is called after a face record has been removed outright.
     */
    public interface onBtnClickedListener {
        public void onClicked(int index);

        public void cancelCurIndex();
    }

    public void setBtnClickedListener(onBtnClickedListener listener) {
        mBtnClickListener = listener;
    }

    /**
     * Fills the popup from a contact. It retitles an open menu, truncates and shows the name, then
     * shows or hides and enables the action buttons. In SNS mode it also fills the post views, and
     * it finally updates the social button. A null argument only stores null and leaves the views
     * unchanged. The views must already be bound by reloadWidget, since mCall, mMessage and mEmail
     * are used without null checks for non-profile contacts.
     */
    public void setContactData(ContactData contactData) {
        mContactData = contactData;
        if (mContactData != null) {
            // An existing menu keeps its title in step with the new contact; the dialog itself is
            // only created when "more" is tapped.
            if (mMoreDialog != null) {
                String displayName = GalleryUtils.splitDisplayName(mContactData.contactName);
                if (displayName != null) {
                    if (displayName.equals("Me")) {
                        displayName = mContext.getResources().getString(R.string.me);
                    }
                    mMoreDialog.setTitle(displayName);
                }
            }

            // The lookup key "profile" marks the device owner's own entry, for which the call,
            // message, email and social actions are hidden.
            mIsMe = "profile".equals(mContactData.lookupKey);
            String contactName = mContactData.contactName;
            // Worked example: a plain 20-character name is cut to its first 16 characters plus
            // "...". A name containing "/" keeps only the second part returned by
            // GalleryUtils.split, and with Chinese characters on its limit drops to 7.
            int nTextlength = MAX_NAME_TEXT_LENGTH;
            if (contactName != null) {
                if (contactName.contains("/")) {
                    contactName = GalleryUtils.split(contactName)[1];
                    if (GalleryFeature.mUseChnCharacter)
                        nTextlength = (nTextlength - 1) / 2;
                    if (contactName.equals("Me")) {
                        contactName = mContext.getResources().getString(R.string.me);
                    }
                }
                if (contactName.length() > nTextlength) {
                    contactName = contactName.substring(0, nTextlength) + "...";
                }
                mContactName.setText(contactName);
            }
            // For the owner, the whole button row is hidden as well as each button, so no empty
            // row is left.
            if (mIsMe) {
                // Hide call, message, email and social buttons
                LinearLayout lineLayout = (LinearLayout) findViewById(R.id.contact_btn_layout);
                lineLayout.setVisibility(View.GONE);
                if (mCall != null) {
                    mCall.setVisibility(View.GONE);
                }
                if (mMessage != null)
                    mMessage.setVisibility(View.GONE);
                if (mEmail != null) {
                    mEmail.setVisibility(View.GONE);
                }
                if (mSocial != null) {
                    mSocial.setVisibility(View.GONE);
                }
            } else {
                LinearLayout lineLayout = (LinearLayout) findViewById(R.id.contact_btn_layout);
                lineLayout.setVisibility(View.VISIBLE);
                // Call and message stay visible only when the device can place calls or has an SMS
                // handler; email is always shown for other contacts.
                mCall.setVisibility(GalleryUtils.isPhone(mContext) ? View.VISIBLE : View.GONE);
                mMessage.setVisibility(GalleryUtils.isSmsIntentRegistered(mContext, false) ? View.VISIBLE : View.GONE);
                mEmail.setVisibility(View.VISIBLE);
                if (mSocial != null && GalleryFeature.mUseSocialTag) {
                    mSocial.setVisibility(View.VISIBLE);
                }
                // A missing number disables both call and message, and a missing address disables
                // email; the buttons themselves stay visible.
                if (mContactData.phoneNum != null) {
                    setButtonEnabled(mCall.getId(), true);
                    setButtonEnabled(mMessage.getId(), true);
                    Log.i("", "Jordan mCall is true");
                } else {// Disable the buttons
                    setButtonEnabled(mCall.getId(), false);
                    setButtonEnabled(mMessage.getId(), false);
                    Log.i("", "Jordan mCall is false");
                }

                if (mContactData.email != null) {

                    // With the SPC feature on, email is also disabled when GalleryUtils reports no
                    // email app, even if the contact has an address.
                    if (GalleryFeature.mIsSPCEnabled && !GalleryUtils.isEmailAvailable(mContext)) {
                        setButtonEnabled(mEmail.getId(), false);

                    } else {
                        setButtonEnabled(mEmail.getId(), true);
                    }

                } else {// Disable the buttons
                    setButtonEnabled(mEmail.getId(), false);
                }
            }

            // The SNS views are bound by reloadWidget only in SNS mode, so this block relies on
            // mWithSNS to run only then.
            if (mWithSNS) {
                Spanned strMsg = Html.fromHtml(mContactData.snsMsg);
                String strSnsMsg = strMsg.toString();
                String snsdescription = Html.fromHtml(mContactData.description).toString();
                String snsstory = Html.fromHtml(mContactData.story).toString();
                String contact = null;

                // The first non-empty text wins, in the order post message, description, story;
                // Html.fromHtml followed by toString strips the markup. If all three are empty,
                // the message view gets null text.
                if (strSnsMsg != null && !strSnsMsg.equals(""))
                    contact = strSnsMsg;
                else if (snsdescription != null && !snsdescription.equals(""))
                    contact = snsdescription;
                else if (snsstory != null && !snsstory.equals(""))
                    contact = snsstory;

                mSnsMsg.setText(contact);

                mSnsMsg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("fb://post/" + mContactData.messageId));
                        try {
                            mContext.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            Utils.showToast(mContext, R.string.activity_not_found);
                            e.printStackTrace();
                        }
                    }
                });

                String trasnTimeString = null;
                // The timestamp view keeps its earlier text when the contact has no timestamp,
                // since a null result is skipped.
                CharSequence trasnCS = trasnTimeString(mContactData.snsTimeStamp);

                if (trasnCS != null)
                    trasnTimeString = trasnCS.toString();
                if (trasnTimeString != null)
                    mSnsTimeStamp.setText(trasnTimeString);
                // Shows the icon of the app named by snsPackage; when that package is not
                // installed, the previous icon stays.
                Drawable drawable = getAppIconDrawable(contactData.snsPackage);
                if (drawable != null) {
                    mSnsIcon.setImageDrawable(drawable);
                }
            }
            // Runs for every non-null contact, the owner included, and decides whether the social
            // button is enabled.
            checkSocialButton();
        }
    }

    /**
     * Turns a stored timestamp string into an abbreviated relative phrase measured from now, at
     * one-minute resolution, through DateUtils; a null input returns null.
     */
    private CharSequence trasnTimeString(String strTimestamp) {
        CharSequence timestampDisplayValue = null;
        if (strTimestamp != null) {
            long statusTimestamp = Utils.parseDate(strTimestamp, 12L);
            int flags = DateUtils.FORMAT_ABBREV_RELATIVE;
            timestampDisplayValue = DateUtils.getRelativeTimeSpanString(statusTimestamp,
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS, flags);
        }
        return timestampDisplayValue;
    }

    /**
     * Returns the icon of an installed package, or null with a logged stack trace when the package
     * is not found.
     */
    private Drawable getAppIconDrawable(String pckName) {
        Drawable drawable = null;
        final PackageManager pckManager = mContext.getPackageManager();
        try {
            final ApplicationInfo applicationInfo = pckManager.getApplicationInfo(pckName, PackageManager.GET_META_DATA);
            drawable = pckManager.getApplicationIcon(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public ContactPopup(final Context context) {
        this(context, null);
    }

    public ContactPopup(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * All constructors end here; init inflates the plain layout at once, so the child views exist
     * before any setter runs.
     */
    public ContactPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.mRes = mContext.getResources();
        mContactProvider = new ContactProvider(context);
        init();
    }

    /**
     * Moves the pointer image horizontally so it sits under the face centre. The position is
     * measured from the popup's left edge at startPointX and clamped to stay inside the popup.
     */
    public void setHeadPosition(int startPointX, int CenterX, int CenterY){
        if (mHead != null){
            int x = CenterX - startPointX;
            int w = mRes.getDimensionPixelSize(R.dimen.sns_width);
            int hw = mRes.getDimensionPixelSize(R.dimen.sns_head_width);
            // Worked example: with sns_width 300 px and sns_head_width 20 px, x is held between 10
            // and 300 - 30 = 270; startPointX 100 and CenterX 105 give x = 5, which is raised to
            // 10.
            if (x < hw/2)
                x = hw/2;
            else if (x > w - hw*3/2)
                x = w - hw*3/2;

            mHead.setX(x);
        }
    }

    /**
     * Runs a "more" menu choice only when the guard is clear; the guard stays set until the
     * dialog's dismiss listener clears it.
     */
    private void selectItemSettingDialog(int index) {

        if (mIsClicked == false) {
            mIsClicked = true;
            switch (index) {
                case SettingDialog_EditTag:
                    if (mContactData != null) {
                        if (mBtnClickListener != null)
                            mBtnClickListener.onClicked(index);
                        callContactList();
                    }
                    break;

                case SettingDialog_RemoveTag:
                    if (mContactData != null) {
                        // An mAutoGroup of -1 deletes the face record and tells the host to drop
                        // its current index; any other value keeps the face but marks it unknown.
                        // Either way, the listener then receives the menu index.
                        if (mContactData.mAutoGroup == -1) {
                            removeFace(mContext, mContactData.mFaceId);
                            if (mBtnClickListener != null)
                                mBtnClickListener.cancelCurIndex();
                        } else {
                            setFaceUnknown(mContext, mContactData.mFaceId);
                        }
                        if (mBtnClickListener != null)
                            mBtnClickListener.onClicked(index);
                    }
                    break;

                case SettingDialog_SetAsCallerId:
                    if (mContactData != null) {

                        // Same test as the array choice in moreButtonListener, so only a writable
                        // non-profile contact reaches the caller-id crop. For other contacts, this
                        // index runs the same removal path as SettingDialog_RemoveTag.
                        if ("profile".equals(mContactData.lookupKey) == false
                                && mContactProvider.checkWritableAccountWithLookupkey(mContactData.lookupKey)) {
                            startCropActivity();
                            if (mBtnClickListener != null)
                                mBtnClickListener.onClicked(CANCEL_KEY);
                        }else{
                            if (mContactData.mAutoGroup == -1) {
                                removeFace(mContext, mContactData.mFaceId);
                                if (mBtnClickListener != null)
                                    mBtnClickListener.cancelCurIndex();
                            } else {
                                setFaceUnknown(mContext, mContactData.mFaceId);
                            }
                            if (mBtnClickListener != null)
                                mBtnClickListener.onClicked(index);
                        }
                        
                    }
                    break;
            }
        }
    }

    /**
     * Asks the app's facade to start the contact picker with the owner's profile included; the
     * context must be a GalleryActivity for the cast to succeed.
     */
    public void callContactList() {
        Object[] moduleVO = new Object[] { mContext, StartContactPickCmd.ContactPickCmdType.INCLUDE_PROFILE };

        GalleryFacade galleryFacade = GalleryFacade.getInstance(((GalleryActivity) mContext));
        galleryFacade.sendNotification("START_CONTACT_PICK", moduleVO);
    }

    /**
     * Looks up every child view in the current layout and attaches the click handlers, hiding call
     * or message when the device lacks them. It runs after each inflation and again after a button
     * starts an activity. Each button handler needs a clear guard, makes the other buttons
     * unclickable and starts an intent. On ActivityNotFoundException it shows a toast and clears
     * the guard.
     */
    private void reloadWidget() {
        boolean isPhone = GalleryUtils.isPhone(mContext);
        boolean isSms = GalleryUtils.isSmsIntentRegistered(mContext, false);

        mContactButtonCount = 4;

        mCall = (ImageButton) findViewById(R.id.contact_call);
        mMessage = (ImageButton) findViewById(R.id.contact_msg);
        mEmail = (ImageButton) findViewById(R.id.contact_email);
        mSocial = (ImageButton) findViewById(R.id.contact_social);
        mMore = (ImageButton) findViewById(R.id.contact_more);

        mMore.setOnClickListener(moreButtonListener);
        mContactName = (TextView) findViewById(R.id.contact_name);

        // The pointer image is bound here in both layouts; contains() reads its height, so it
        // depends on this having run.
        mHead = (ImageView) findViewById(R.id.head);

        if (mWithSNS) {
            mSnsIcon = (ImageView) findViewById(R.id.sns_icon);
            mSnsMsg = (TextView) findViewById(R.id.sns_text);
            mSnsTimeStamp = (TextView) findViewById(R.id.sns_time);
        }

        if (!isPhone) {
            mCall.setVisibility(View.GONE);
            mContactButtonCount--;
        }
        if (!isSms) {
            mMessage.setVisibility(View.GONE);
            mContactButtonCount--;
        }

        // Worked example: a device with SMS but no telephony hides call, leaving 3, so message
        // takes the left-edge background; with neither, 2 remain and email takes it.
        if (mContactButtonCount == 3) {
            if (!isPhone) {
                mMessage.setBackgroundResource(R.drawable.contact_btn_left);
            }
            if (!isSms) {
                mCall.setBackgroundResource(R.drawable.contact_btn_left);
            }
        }
        else if (mContactButtonCount == 2)
            mEmail.setBackgroundResource(R.drawable.contact_btn_left);

        Log.i("", "Jordan hasCall " + isPhone);

        if (isPhone) {
            mCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "call button clicked!");
                    if (mContactData != null && mContactData.phoneNum != null) {
                        // A second tap while the guard is set only logs.
                        if (mIsClicked) {
                            Log.i("", "Jordan Activate Call");
                        } else {
                            mIsClicked = true;
                            if (mCall != null) {
                                resetButtonsClickable(mCall.getId(), false);
                            }
                            Uri uri = Uri.fromParts("tel", mContactData.phoneNum, null);
                            // CALL_PRIVILEGED with a tel: URI built from the contact's number;
                            // FLAG_ACTIVITY_NEW_TASK lets the call start from a context that need
                            // not be an activity.
                            Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                mContext.startActivity(intent);
                                reloadWidget();
                            } catch (ActivityNotFoundException exception) {
                                Utils.showToast(mContext, R.string.activity_not_found);
                                // Clearing the guard after a failed start lets the user try
                                // another action.
                                mIsClicked = false;
                                exception.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        if (isSms) {
            mMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Message button clicked!");
                    // Same pattern as call: it needs a number and a clear guard, then sends an
                    // SMSTO intent for that number.
                    if (mContactData != null && mContactData.phoneNum != null && !mIsClicked) {
                        mIsClicked = true;
                        if (mMessage != null) {
                            resetButtonsClickable(mMessage.getId(), false);
                        }
                        Uri uri = Uri.fromParts("smsto", mContactData.phoneNum, null);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        try {
                            mContext.startActivity(intent);
                            reloadWidget();
                        } catch (ActivityNotFoundException exception) {
                            Utils.showToast(mContext, R.string.activity_not_found);
                            mIsClicked = false;
                            exception.printStackTrace();
                        }
                    }
                }
            });
        } else {
            mMessage.setEnabled(false);
        }
        if (mEmail != null) {
            mEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Email button clicked!");
                    if (mContactData != null && mContactData.email != null && !mIsClicked) {
                        mIsClicked = true;
                        if (mEmail != null) {
                            resetButtonsClickable(mEmail.getId(), false);
                        }
                        // The address is appended to "mailto:" as it is and handed to a mail app
                        // with SENDTO.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"
                                + mContactData.email));
                        try {
                            mContext.startActivity(intent);
                            reloadWidget();
                        } catch (ActivityNotFoundException exception) {
                            Utils.showToast(mContext, R.string.activity_not_found);
                            mIsClicked = false;
                            exception.printStackTrace();
                        }
                    }
                }
            });
        }

        if (mSocial != null) {
            mSocial.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Social button clicked!");
                    // The guard is set before the account lookup, so while a chooser is open the
                    // other buttons stay blocked until its cancel clears the guard.
                    if (mContactData == null || mIsClicked) {
                        return;
                    } else {
                        mIsClicked = true;
                    }

                    if (mSocial != null) {
                        resetButtonsClickable(mSocial.getId(), false);
                    }

                    final String lookupkey = mContactData.lookupKey;
                    gotoSnsWallEx(lookupkey);
                    reloadWidget();
                }
            });
        }
    }

    /**
     * Lets the host set or clear the shared guard directly; after a call, message or email
     * activity starts, the guard stays set until this is called.
     */
    public void setButtonState(boolean isClicked) {
        mIsClicked = isClicked;
    }

    protected boolean getButtonState() {
        return mIsClicked;
    }

    /**
     * Finds which supported social accounts back the contact and opens the matching profile. One
     * account opens directly, two or more open a chooser, and none does nothing.
     */
    private void gotoSnsWallEx(final String lookupkey) {
        final String[] acctNdata = mContactProvider.getAccountTypeNdataSet(lookupkey);
        if (acctNdata != null) {
            ArrayList<String> arrayList = new ArrayList<String>();
            arrayList.clear();
            int length = acctNdata.length;
            String temp;
            // Only the "com.google/plus" and "com.facebook.auth.login" account types are kept, and
            // an entry equal to the last one kept is skipped, so repeated rows for one account
            // collapse. Example: ["com.google/plus", "com.google/plus", "com.facebook.auth.login"]
            // gives two entries and opens the chooser.
            if (length > 0) {
                temp = acctNdata[0];
                if ("com.google/plus".equals(temp) || "com.facebook.auth.login".equals(temp)) {
                    arrayList.add(temp);
                }

                for (int i = 1; i < length; i++) {
                    if (temp.equals(acctNdata[i]) == false) {
                        if ("com.google/plus".equals(acctNdata[i])
                                || "com.facebook.auth.login".equals(acctNdata[i])) {
                            temp = acctNdata[i];
                            arrayList.add(temp);
                        }
                    }
                }
            }
            if (arrayList.isEmpty() == false) {
                int size = arrayList.size();
                final String[] arr = new String[size];
                // Account types become the display labels that gotoSnsWall compares against to
                // choose the profile MIME type.
                for (int p = 0; p < size; p++) {
                    if (arrayList.get(p).equals("com.google/plus")) {
                        arr[p] = GOOGLEPLUS;
                    } else if (arrayList.get(p).equals("com.facebook.auth.login")) {
                        arr[p] = FACEBOOK;
                    }
                }

                if (arr.length == 1) {
                    gotoSnsWall(lookupkey, arr[0]);
                } else if (arr.length > 1) {
                    AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.social)
                            .setItems(arr, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    gotoSnsWall(lookupkey, arr[arg1]);
                                }

                            }).setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // Cancelling the chooser clears the guard; picking an
                                            // entry leaves it set.
                                            mIsClicked = false;
                                            arg0.dismiss();
                                        }
                                    }).create();
                    dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mIsClicked = false;
                        }
                    });
                    dlg.show();
                }

            }
        }
        Log.d(TAG, "acctount");

    }

    /**
     * Enables the social button only when the contact's account list holds "com.google/plus" or
     * "com.facebook.auth.login". Worked example: [X, "com.facebook.auth.login"], with X any other
     * type, keeps both entries, the loop stops at the second and the button is enabled. A null or
     * empty list disables it. mContactData must be set, because its lookup key is read first.
     */
    public void checkSocialButton() {
        boolean checkSnsWebsite = false;
        boolean hascheckSnsWebsite = false;
        final String lookupkey = mContactData.lookupKey;
        final String[] acctNdata = mContactProvider.getAccountTypeNdataSet(lookupkey);
        if (mSocial != null) {
            if (acctNdata != null) {
                ArrayList<String> arrayList = new ArrayList<String>();
                arrayList.clear();

                int length = acctNdata.length;
                String temp;
                // Consecutive equal account types collapse into one entry before the search.
                if (length > 0) {
                    temp = acctNdata[0];
                    arrayList.add(temp);

                    for (int i = 1; i < length; i++) {
                        if (temp.equals(acctNdata[i]) == false) {
                            temp = acctNdata[i];
                            arrayList.add(temp);
                        }
                    }
                }

                if (arrayList.isEmpty() == false) {
                    final int size = arrayList.size();
                    String[] arr = new String[size];
                    for (int p = 0; p < size; p++) {
                        if (arrayList.get(p).equals("com.google/plus")) {
                            arr[p] = GOOGLEPLUS;
                            checkSnsWebsite = true;
                            break;
                        }
                        if (arrayList.get(p).equals("com.facebook.auth.login")) {
                            arr[p] = FACEBOOK;
                            checkSnsWebsite = true;
                            break;
                        }
                    }
                }
            }
            hascheckSnsWebsite = checkSnsWebsite;
            mSocial.setEnabled(hascheckSnsWebsite);

        }
    }

    /**
     * Opens the contact's profile row for the chosen network in the app registered for its MIME
     * type. It queries the entities of the contact found by lookup key, filtered by that network's
     * profile MIME type, with an extra data4 condition for Google+. It then uses the data id of
     * the last matching row. It returns early when GalleryUtils reports the contacts database
     * unavailable.
     */
    private void gotoSnsWall(final String lookupkey, String pType) {
        if (GalleryUtils.isContactDBAvailable(mContext) == false)
            return;
        final Uri uri = ContactsContract.Contacts.CONTENT_LOOKUP_URI.buildUpon().appendEncodedPath(lookupkey)
                .appendEncodedPath("entities").build();
        String selection = "mimetype = ?";

        if (GOOGLEPLUS.equals(pType)) {
            selection = "mimetype = ? and data4 == 30";
        }
        final String[] QUREY_PRO = { "contact_id", "data_id", "mimetype", "data1" };
        final ContentResolver cr = mContext.getContentResolver();
        String[] selectionArgs = null;

        if (FACEBOOK.equals(pType)) {
            selectionArgs = new String[] { FACEBOOK_PROFILE_MIMETYPE };
        } else if (GOOGLEPLUS.equals(pType)) {
            selectionArgs = new String[] { GOOGLEPLUS_PROFILE_MIMETYPE };
        } else if (TWITTER.equals(pType)) {
            selectionArgs = new String[] { TWITTER_PROFILE_MIMETYPE };
        }

        String mimeType = null;
        int dataID = 0;
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, QUREY_PRO, selection, selectionArgs, null);
            // Column positions follow QUREY_PRO, so index 1 is data_id and index 2 is mimetype; a
            // query error is logged and leaves dataID at 0, so nothing opens.
            if (cursor != null && cursor.moveToLast()) {
                dataID = cursor.getInt(1);
                mimeType = cursor.getString(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            Utils.closeSilently(cursor);
        }


        // Only a positive data id with a MIME type leads to the view intent, which is built on the
        // Data row URI.
        if (dataID > 0 && mimeType != null) {
            final Uri dataUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataID);
            final Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(dataUri, mimeType);
            try {
                mContext.startActivity(i);
            } catch (ActivityNotFoundException e) {
                Utils.showToast(mContext, R.string.activity_not_found);
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a view id to the call, message or email button and sets its enabled state; any other
     * id, the social button included, is ignored.
     */
    private void setButtonEnabled(int id, boolean bEnabled) {
        switch (id) {
            case R.id.contact_call:
                if (mCall != null)
                    mCall.setEnabled(bEnabled);
                break;
            case R.id.contact_msg:
                if (mMessage != null)
                    mMessage.setEnabled(bEnabled);
                break;
            case R.id.contact_email:
                if (mEmail != null)
                    mEmail.setEnabled(bEnabled);
                break;

            default:
                break;
        }
    }

    /**
     * Switches between the plain and SNS layouts. It clears the popup's children, inflates the
     * chosen layout into the popup and rebinds through reloadWidget. It then sets the SNS views
     * and the social button. setContactData must be called again afterwards, because the new views
     * start empty.
     */
    public void setPopupType(boolean withSNS) {
        mWithSNS = withSNS && GalleryFeature.mUseSocialTag;
        int visible = View.GONE;

        // inflate with this popup as root returns the popup, so mLayout is the popup itself and
        // removeAllViews drops the old layout before the new one is added.
        if (mLayout != null)
            mLayout.removeAllViews();

        mLayout = (LinearLayout) mInflater.inflate((mWithSNS ? R.layout.contact_dialog_with_sns
                : R.layout.contact_dialog), this);
        reloadWidget();

        if (mWithSNS)
            visible = View.VISIBLE;

        // The social button is enabled here only in SNS mode; checkSocialButton can later change
        // that for each contact.
        if(mSocial != null)
            mSocial.setEnabled(mWithSNS);

        if (mWithSNS) {
            mSnsMsg.setVisibility(visible);
            mSnsIcon.setVisibility(visible);
            mSnsTimeStamp.setVisibility(visible);
            if (mSocial != null)
                mSocial.setVisibility(visible);

        }else{
            // Without the social tag feature, the social button is hidden and email, now the last
            // button, gets the right-edge background.
            if (mSocial != null && GalleryFeature.mUseSocialTag == false) {
                mSocial.setVisibility(visible);
                ImageButton email = (ImageButton) findViewById(R.id.contact_email);

                if (email != null)
                    email.setBackgroundResource(R.drawable.contact_btn_right);
            }
        }
    }

    /**
     * mWithSNS is still false here, so the plain layout is inflated; setPopupType then clears it,
     * inflates it again and binds the views.
     */
    private void init() {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layout = (mWithSNS ? R.layout.contact_dialog_with_sns : R.layout.contact_dialog);

        mLayout = (LinearLayout) mInflater.inflate(layout, this);
        setPopupType(mWithSNS);
    }

    public void show(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows or hides an existing "more" menu only when its current state differs; when no menu has
     * been built yet, nothing happens.
     */
    public void showMoreDialog(boolean visible) {
        if (mMoreDialog != null && visible != mMoreDialog.isShowing()) {
            if (visible) {
                mMoreDialog.show();
            } else {
                mMoreDialog.dismiss();
            }
        }
    }

    public boolean isMoreDialogShow() {
        return mMoreDialog != null ? mMoreDialog.isShowing() : false;
    }

    /**
     * Scans all launcher activities and returns the class name of the first one in the given
     * package, or null when the package has none.
     */
    private String getLauncherActivityName(String pkgName) {
        Intent findIntent = new Intent(Intent.ACTION_MAIN, null);
        findIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> mApps = mContext.getPackageManager().queryIntentActivities(findIntent, 0);
        for (ResolveInfo info : mApps) {
            if (info.activityInfo.packageName.equals(pkgName)) {
                return info.activityInfo.name;
            }
        }
        return null;
    }

    /**
     * Starts the package's launcher activity in a new task, or only logs when none is found;
     * ActivityNotFoundException is not caught here.
     */
    public void startSocialhub(String pkgname) {
        String activityName = getLauncherActivityName(pkgname);
        if (activityName != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(pkgname, activityName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory("android.intent.category.LAUNCHER");
            mContext.startActivity(intent);
        } else
            Log.i(TAG, "not install");
    }

    /**
     * Stores the item and turns the face rectangle into fractions of the image's arc size. Worked
     * example: left 100 and right 300 on an arcWidth of 400 give 0.25 and 0.75. The item must be a
     * LocalImage, and this must run before the caller-id crop, which reads both fields.
     */
    public void setCurFaceInfo(MediaItem item, Rect rectFace) {
        int arcWidth, arcHeight;
        mCurMediaItem = item;
        arcWidth = ((LocalImage) mCurMediaItem).getArcWidth();
        arcHeight = ((LocalImage) mCurMediaItem).getArcHeight();
        mRectScale = new RectF((float) rectFace.left / arcWidth, (float) rectFace.top / arcHeight,
                (float) rectFace.right / arcWidth, (float) rectFace.bottom / arcHeight);
    }

    /**
     * Hit test in parent coordinates that leaves out the pointer strip at the top, so a touch on
     * the pointer image counts as outside.
     */
    public boolean contains(int x, int y) {
        return (x >= (this.getLeft()) && x <= this.getRight())
                && (y >= (this.getTop() + mHead.getHeight()) && y <= this.getBottom());

    }

    public boolean withSNS() {
        return mWithSNS;
    }

    /**
     * Sets clickable on every action button except the one whose id is rejectId; the button
     * handlers use it to block the others while their activity starts.
     */
    private void resetButtonsClickable(int rejectId, boolean clickable) {
        if(mCall != null && rejectId != mCall.getId()) {
            mCall.setClickable(clickable);
        }
        if(mMessage != null && rejectId != mMessage.getId()) {
            mMessage.setClickable(clickable);
        }
        if(mEmail != null && rejectId != mEmail.getId()) {
            mEmail.setClickable(clickable);
        }
        if(mSocial != null && rejectId != mSocial.getId()) {
            mSocial.setClickable(clickable);
        }
    }

    /**
     * Each face-list change first bumps the arc version number through MediaObject, then updates
     * the face record by its id.
     */
    private void setPersonId(Context context, int fId, int personId){
        MediaObject.setArcVersionNumber();
        FaceList.setPersonId(context, fId, personId);
    }

    private void removeFace(Context context, int fId){
        MediaObject.setArcVersionNumber();
        FaceList.remove(context, fId);
    }

    private void setFaceUnknown(Context context, int fId){
        MediaObject.setArcVersionNumber();
        FaceList.setFaceUnknown(context, fId);
    }

    /**
     * Opens CropImage for a square caller-id crop of the current item. It passes the normalised
     * face rectangle when one is known and a save path from CropImage. The result comes back to
     * the activity under REQUEST_CROP_SET_AS_CALLER_ID, so the context must be an Activity.
     */
    private void startCropActivity(){

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setClass(mContext, CropImage.class);
        intent.putExtra("is-caller-id", true);

        if(mRectScale != null){
            float[] p = new float[4];
            p[0] = mRectScale.left;
            p[1] = mRectScale.top;
            p[2] = mRectScale.right;
            p[3] = mRectScale.bottom;
            intent.putExtra("face-position", p);
        }

        Uri uri = mCurMediaItem.getContentUri();

        // An aspect of 1 by 1 keeps the crop square, and the output size is 256 by 256 pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("return-data", true);
        intent.putExtra("output", Uri.parse(CropImage.getCallerIdSavePath()));
        intent.setData(uri);
        ((Activity)mContext).startActivityForResult(intent, DetailViewState.REQUEST_CROP_SET_AS_CALLER_ID);
    }
}
