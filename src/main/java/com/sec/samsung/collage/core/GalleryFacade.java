/*
 * Keeps one PureMVC facade per gallery id and wires each named notification to the command that
 * handles it. getInstance builds a facade the first time an id is used, caches it in a static map,
 * and returns that same object until removeInstance drops it. Each facade gets its own view, model
 * and controller, so commands registered for one gallery id are held apart from those of another.
 * Once a facade exists, startup sends the STARTUP notification that begins the flow.
 */
package com.sec.samsung.collage.core;

import android.app.Activity;
import android.util.SparseArray;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.controller.AdjustScreenBrightnessCmd;
import com.sec.samsung.collage.controller.AndroidBeamCmd;
import com.sec.samsung.collage.controller.BackKeyPressedCmd;
import com.sec.samsung.collage.controller.ConvertMultiFormatToMP4Cmd;
import com.sec.samsung.collage.controller.CopyToClipBoardCmd;
import com.sec.samsung.collage.controller.CpuBoostCmd;
import com.sec.samsung.collage.controller.CreateOptionMenuCmd;
import com.sec.samsung.collage.controller.CropImageCmd;
import com.sec.samsung.collage.controller.DestroyCmd;
import com.sec.samsung.collage.controller.FinishStateCmd;
import com.sec.samsung.collage.controller.HideAlbumsCmd;
import com.sec.samsung.collage.controller.HideRootViewCmd;
import com.sec.samsung.collage.controller.ImageEditCmd;
import com.sec.samsung.collage.controller.LastShareAppCmd;
import com.sec.samsung.collage.controller.MediaScannerReceiverCmd;
import com.sec.samsung.collage.controller.MultiplePickerSelectionCompleted;
import com.sec.samsung.collage.controller.OptionItemSelectedCmd;
import com.sec.samsung.collage.controller.PauseStateCmd;
import com.sec.samsung.collage.controller.PickerItemSelected;
import com.sec.samsung.collage.controller.PrepareOptionMenuCmd;
import com.sec.samsung.collage.controller.PrintImageCmd;
import com.sec.samsung.collage.controller.RenameAlbumOrFile;
import com.sec.samsung.collage.controller.ResizeImageCmd;
import com.sec.samsung.collage.controller.ResumeStateCmd;
import com.sec.samsung.collage.controller.SetDnieModeCmd;
import com.sec.samsung.collage.controller.ShareViaCmd;
import com.sec.samsung.collage.controller.ShowBargeInNotificationCmd;
import com.sec.samsung.collage.controller.ShowContentToDisplayDialogCmd;
import com.sec.samsung.collage.controller.ShowCopyMoveDialogCmd;
import com.sec.samsung.collage.controller.ShowDeleteDialogCmd;
import com.sec.samsung.collage.controller.ShowDetailsDialogCmd;
import com.sec.samsung.collage.controller.ShowFacesScanDialogCmd;
import com.sec.samsung.collage.controller.ShowImageVideoConversionDialogCmd;
import com.sec.samsung.collage.controller.ShowImageVideoShareDialogCmd;
import com.sec.samsung.collage.controller.ShowRenameDialogCmd;
import com.sec.samsung.collage.controller.ShowSetAsDialogCmd;
import com.sec.samsung.collage.controller.ShowShareDialogCmd;
import com.sec.samsung.collage.controller.ShowSlideshowMusicListCmd;
import com.sec.samsung.collage.controller.ShowSlideshowSettingCmd;
import com.sec.samsung.collage.controller.SoundSceneCmd;
import com.sec.samsung.collage.controller.StartCameraCmd;
import com.sec.samsung.collage.controller.StartCollageCmd;
import com.sec.samsung.collage.controller.StartContactPickCmd;
import com.sec.samsung.collage.controller.StartFaceScaningCmd;
import com.sec.samsung.collage.controller.StartFaceTagCmd;
import com.sec.samsung.collage.controller.StartGalleryViewCmd;
import com.sec.samsung.collage.controller.StartImageNoteCmd;
import com.sec.samsung.collage.controller.StartSlideShowCmd;
import com.sec.samsung.collage.controller.StartStateCmd;
import com.sec.samsung.collage.controller.StartStateForResultCmd;
import com.sec.samsung.collage.controller.StartupCmd;
import com.sec.samsung.collage.controller.SwitchStateCmd;
import com.sec.samsung.collage.controller.VideoPlayCmd;
import com.sec.samsung.collage.controller.VideoTrimCmd;
import com.sec.samsung.collage.controller.ViewerStartCmd;
import com.sec.samsung.collage.controller.VoiceRecognizerCmd;

import org.puremvc.java.core.Controller;
import org.puremvc.java.core.Model;
import org.puremvc.java.core.View;
import org.puremvc.java.patterns.facade.Facade;

public class GalleryFacade extends Facade {
    /**
     * Facades keyed by gallery id; an entry stays until removeInstance, so an id that is never
     * removed keeps its facade and all its registered commands reachable.
     */
    private static SparseArray<GalleryFacade> mGalleryFacadeInstances = new SparseArray<GalleryFacade>();

    /**
     * Private so instances come only from getInstance, which is what keeps one facade per id.
     */
    private GalleryFacade() {
        // Assigned before the controller is built, because the controller's initializeController
        // reads this field and must find this facade's view already set.
        view = new View() {
        };
        // A fresh Model for this facade, so data registered with it stays within this gallery id.
        model = new Model() {
        };
        // Controller whose initializeController points it at this facade's view, so the commands
        // it registers are tied to notifications of this facade.
        controller = new Controller() {
            @Override
            protected void initializeController() {
                view = GalleryFacade.this.view;
            }
        };
        // Runs last because registerCommand works through the controller and view assigned above.
        init();
    }

    /**
     * Returns the cached facade for id, creating and storing one when SparseArray.get gives null;
     * e.g. two calls with id 3 return the same object, while a call after removeInstance(3) builds
     * a new facade with fresh commands.
     */
    static public GalleryFacade getInstance(int id) {
        GalleryFacade ins = mGalleryFacadeInstances.get(id);
        if (ins == null) {
            ins = new GalleryFacade();
            mGalleryFacadeInstances.put(id, ins);
        }
        return ins;
    }

    /**
     * Keyed by the activity's gallery id, so activities that report the same id share one facade.
     */
    static public GalleryFacade getInstance(GalleryActivity activity) {
        return getInstance(activity.getGalleryId());
    }

    /**
     * Only forgets the cached facade; removing an id with no entry does nothing, and the dropped
     * facade's commands are not torn down here.
     */
    static public void removeInstance(int id) {
        mGalleryFacadeInstances.remove(id);
    }

    /**
     * Uses the activity's gallery id, which must match the id given to getInstance or the entry
     * stays cached.
     */
    static public void removeInstance(GalleryActivity activity) {
        removeInstance(activity.getGalleryId());
    }

    /**
     * Maps each notification name to its command; a notification sent with exactly one of these
     * strings, case included, runs the matching command, and a name not listed here runs no
     * command.
     */
    private void init() {
        registerCommand("STARTUP", new StartupCmd());
        registerCommand("DESTROY", new DestroyCmd());
        registerCommand("START_GALLERY_VIEW", new StartGalleryViewCmd());
        registerCommand("START_STATE", new StartStateCmd());
        registerCommand("START_STATE_FOR_RESULT", new StartStateForResultCmd());
        registerCommand("SWITCH_STATE", new SwitchStateCmd());
        registerCommand("FINISH_STATE", new FinishStateCmd());
        registerCommand("RESUME_STATE", new ResumeStateCmd());
        registerCommand("PAUSE_STATE", new PauseStateCmd());
        registerCommand("CREATE_OPTION_MENU", new CreateOptionMenuCmd());
        registerCommand("OPTIONS_ITEM_SELECTED", new OptionItemSelectedCmd());
        registerCommand("PREPARE_OPTIONS_MENU", new PrepareOptionMenuCmd());
        registerCommand("BACK_KEY_PRESSED", new BackKeyPressedCmd());
        registerCommand("START_CAMERA", new StartCameraCmd());
        registerCommand("COPY_TO_CLIPBOARD", new CopyToClipBoardCmd());
        registerCommand("PRINT_IMAGE", new PrintImageCmd());
        registerCommand("CROP_IMAGE", new CropImageCmd());
        registerCommand("VIDEO_PLAY", new VideoPlayCmd());
        registerCommand("IMAGE_EDIT", new ImageEditCmd());
        registerCommand("ANDROID_BEAM", new AndroidBeamCmd());
        registerCommand("RENAME_ALBUM_OR_FILE", new RenameAlbumOrFile());
        registerCommand("VIDEO_TRIM", new VideoTrimCmd());
        registerCommand("SET_DNIE_MODE", new SetDnieModeCmd());
        registerCommand("VOICE_RECOGNIZER", new VoiceRecognizerCmd());
        registerCommand("START_IMAGE_NOTE", new StartImageNoteCmd());
        registerCommand("START_SLIDESHOW", new StartSlideShowCmd());
        registerCommand("START_CONTACT_PICK", new StartContactPickCmd());
        registerCommand("SOUND_SCENE", new SoundSceneCmd());
        registerCommand("CPU_BOOST", new CpuBoostCmd());
        registerCommand("START_COLLAGE_APP", new StartCollageCmd());
        registerCommand("START_FACE_SCANING", new StartFaceScaningCmd());
        registerCommand("SHOW_DELETE_DIALOG", new ShowDeleteDialogCmd());
        // The share command is chosen once, when the facade is built: a true
        // GalleryFeature.mUseChooserActivity registers ShareViaCmd, a false one
        // ShowShareDialogCmd, and changing the flag later does not affect facades that already
        // exist.
        registerCommand(
                "SHOW_SHARE_DIALOG",
                (GalleryFeature.mUseChooserActivity ? new ShareViaCmd()
                        : new ShowShareDialogCmd()));
        registerCommand("LAST_SHARE_APP", new LastShareAppCmd());
        registerCommand("SHOW_SET_AS_DIALOG", new ShowSetAsDialogCmd());
        registerCommand("SHOW_RENAME_DIALOG", new ShowRenameDialogCmd());
        registerCommand("SHOW_DETAILS_DIALOG", new ShowDetailsDialogCmd());
        registerCommand("SHOW_COPY_MOVE_ALBUM_LIST_DIALOG", new ShowCopyMoveDialogCmd());
        registerCommand("SHOW_FACES_SCAN_DIALOG", new ShowFacesScanDialogCmd());
        registerCommand("SHOW_BARGEIN_NOTIFICATION", new ShowBargeInNotificationCmd());
        registerCommand("SHOW_SLIDESHOW_MUSIC_LIST", new ShowSlideshowMusicListCmd());
        registerCommand("SHOW_SLIDESHOW_SETTING", new ShowSlideshowSettingCmd());
        registerCommand("SHOW_CONTENT_TO_DISPLAY_DIALOG", new ShowContentToDisplayDialogCmd());
        registerCommand("SHOW_IMAGE_VIDEO_CONVERSION_DIALOG", new ShowImageVideoConversionDialogCmd());
        registerCommand("SHOW_IMAGE_VIDEO_SHARE_DIALOG", new ShowImageVideoShareDialogCmd());
        registerCommand("HIDE_ALBUMS", new HideAlbumsCmd());
        registerCommand("MEDIASCANNER_RECEIVER", new MediaScannerReceiverCmd());
        registerCommand("START_FACE_TAG", new StartFaceTagCmd());
        registerCommand("ADJUST_SCREEN_BRIGHTNESS", new AdjustScreenBrightnessCmd());
        registerCommand("HIDE_ROOT_VIEW", new HideRootViewCmd());
        registerCommand("RESIZE_IMAGE", new ResizeImageCmd());
        registerCommand("CONVERT_MULTI_FORMAT_TO_MP4", new ConvertMultiFormatToMP4Cmd());
        
        registerCommand("IMAGE_VIEWER_START", new ViewerStartCmd());

        // Single selection and completion of a multiple selection each have their own notification
        // name.
        registerCommand("PICKER_ITEM_SELECTED", new PickerItemSelected());
        registerCommand("MULTIPLE_PICKER_SELECTION_COMPLETED",
                new MultiplePickerSelectionCompleted());
    }

    /**
     * Entry point after getInstance: sends STARTUP with the activity as the notification body,
     * which init routed to StartupCmd.
     */
    public void startup(Activity app) {
        sendNotification("STARTUP", app);
    }

}
