/*
 * Watches one directory and keeps the shared static list CollageView.COLLAGE_ROI_LIST in step with
 * the collage files there. A create or move-in builds an ROIInfoHashMap from the file's
 * orientation and trailer data, trying QuickLoad first and MultiGridCollage second. A delete or
 * move-out drops every entry with that path. Each change sets DetailViewState.DO_MEDIASETINIT to
 * true.
 */
package com.sec.android.app.collage;

import android.os.FileObserver;

import com.sec.android.collage.MultiGridCollage;
import com.sec.android.gallery3d.data.ROIInfoHashMap;
import com.sec.samsung.collage.view.detailview.DetailViewState;

public class CollageFileObserver extends FileObserver {
    /**
     * Stored from the constructor, but onEvent() builds its paths from CollageView.SD_CARD_STORAGE
     * instead of this value.
     */
    public String absolutePath;

    public CollageFileObserver(String path)
    {
        // Subscribes to every event kind; onEvent() acts only on CREATE, DELETE, MOVED_FROM and
        // MOVED_TO and ignores the rest.
        super(path, FileObserver.ALL_EVENTS);
        absolutePath = path;
    }

    @Override
    public void onEvent(int event, String path)
    {
        // FileObserver passes a null path for events on the watched directory itself, and those
        // are skipped.
        if (path != null) {
            String filePath = CollageView.SD_CARD_STORAGE + "/Collage/" + path;
            if ((event & FileObserver.CREATE) != 0) {
                // A file already in the list is not added again, so a repeated CREATE leaves the
                // list unchanged.
                for (int i = 0; i < CollageView.COLLAGE_ROI_LIST.size(); i++) {
                    if (CollageView.COLLAGE_ROI_LIST.get(i).getCollagePath().equals(filePath))
                        return;
                }

                ROIInfoHashMap roiInfoHashMap = new ROIInfoHashMap(filePath);
                try {
                    // CREATE fires as soon as the file appears, so the 500 ms wait gives the
                    // writer time before the orientation and the trailer are read.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int orientation = CollageView.getOrientation(filePath);
                roiInfoHashMap.setOrientation(orientation);
                QuickLoad quickload = new QuickLoad();
                // Collages with the QuickLoad trailer keep ROI data; otherwise MultiGridCollage is
                // tried, and if that also fails the entry is still added with only its path and
                // orientation.
                if (quickload.load(filePath)) {

                    roiInfoHashMap.setImageROIInfo(quickload.GetImageRoi());
                }
                else {
                    MultiGridCollage mGrid = new MultiGridCollage();
                    if (mGrid.load(filePath))
                        roiInfoHashMap.setMultiGridCollage(mGrid);
                }

                CollageView.COLLAGE_ROI_LIST.add(roiInfoHashMap);

                // Set on every list change so that DetailViewState knows to rebuild its media set.
                DetailViewState.DO_MEDIASETINIT = true;
            }

            if ((event & FileObserver.DELETE) != 0) {
                for (int j = 0; j < CollageView.COLLAGE_ROI_LIST.size(); j++) {
                    if (filePath.equals(CollageView.COLLAGE_ROI_LIST.get(j).getCollagePath())) {
                        // Stepping j back after a removal keeps the next entry, which has shifted
                        // into slot j, from being skipped.
                        CollageView.COLLAGE_ROI_LIST.remove(j--);
                        DetailViewState.DO_MEDIASETINIT = true;
                    }
                }
            }

            if ((event & FileObserver.MOVED_FROM) != 0) {
                for (int k = 0; k < CollageView.COLLAGE_ROI_LIST.size(); k++) {
                    if (filePath.equals(CollageView.COLLAGE_ROI_LIST.get(k).getCollagePath())) {
                        CollageView.COLLAGE_ROI_LIST.remove(k--);
                        DetailViewState.DO_MEDIASETINIT = true;
                    }
                }
            }

            // Unlike CREATE, this branch neither checks for an existing entry nor waits before
            // reading the file.
            if ((event & FileObserver.MOVED_TO) != 0) {
                ROIInfoHashMap roiInfoHashMap = new ROIInfoHashMap(filePath);
                int orientation = CollageView.getOrientation(filePath);
                roiInfoHashMap.setOrientation(orientation);
                QuickLoad quickload = new QuickLoad();
                if (quickload.load(filePath)) {
                    roiInfoHashMap.setImageROIInfo(quickload.GetImageRoi());
                }
                else {
                    MultiGridCollage mGrid = new MultiGridCollage();
                    if (mGrid.load(filePath))
                        roiInfoHashMap.setMultiGridCollage(mGrid);
                }

                CollageView.COLLAGE_ROI_LIST.add(roiInfoHashMap);

                DetailViewState.DO_MEDIASETINIT = true;
            }
        }
    }

}
