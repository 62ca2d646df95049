/*
 * Draws the placeholder that a GL gallery view shows when it has nothing to list: a dimmed app
 * icon plus a description texture. The constructor sizes the text for tablet or phone and builds
 * portrait and landscape text textures. onLayout records the area used by the draw methods. render
 * picks the landscape or portrait arrangement, which offsets everything below the action bar.
 * resume reads the current tab and view-by filter from the status proxy and rebuilds both text
 * textures with the matching message.
 */
package com.sec.android.gallery3d.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.Layout;
import android.view.Display;
import android.view.MotionEvent;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.core.TabTagType;
import com.sec.samsung.collage.core.ViewByFilterType;
import com.sec.samsung.collage.model.StatusProxy;

public class EmptySetDrawer extends GLView {
    private Context mContext;
    private static final int FONT_LIGHT_THEME = 0xFF0094B0;
    private static final int FONT_DARK_THEME_FOR_TABLET = 0xFF929292;
    private static final int FONT_DARK_THEME = 0xFFF5F5F5;
    /**
     * Chosen once, when the class loads, from the white-theme flag, so a theme change after that
     * does not recolour the text.
     */
    private static final int FONT_COLOR = GalleryFeature.mUseWhiteTheme ? FONT_LIGHT_THEME : FONT_DARK_THEME;
    private int mFontSize = 19;
    private int mLabelWidth = 550;
    private int mLabelMargin = 22;

    private Texture mDescriptionPortrait;
    private Texture mDescriptionLandscape;
    private ResourceTexture mGalleryIcon;

    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mIconWidth;
    private int mIconHeight;

    private String mEmptyText;

    public StatusProxy mStatusProxy = null;


    /**
     * The context is cast to Activity and to GalleryActivity, so it must be both. On a phone, a
     * 720x1280 screen gives a label width of 720 * 0.8 = 576 pixels.
     */
    public EmptySetDrawer(Context context) {
        mContext = context;

        if (context.getResources().getBoolean(R.bool.isTablet) == true) {
            mFontSize = 22;
            mLabelWidth = 550;
            mLabelMargin = 8;
        } else {

            // Only phones convert the 19 dp default to pixels; the tablet size of 22 is used as
            // given.
            mFontSize = GalleryUtils.dpToPixel(mFontSize);

            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The shorter screen side is used, so the label width is the same in either
            // orientation.
            int screenWidth = size.x > size.y ? size.y : size.x;
            mLabelWidth = (int) (screenWidth * 0.8f);
        }

        mGalleryIcon = new ResourceTexture(context, R.mipmap.mainmenu_icon_gallery);
        // The icon is drawn at twice the size of its texture, and these doubled sizes drive all
        // the layout maths.
        mIconWidth = mGalleryIcon.getWidth() * 2;
        mIconHeight = mGalleryIcon.getHeight() * 2;

        String text = context.getString(R.string.empty_set_description);
        mDescriptionPortrait = MultiLineTexture.newInstanceNoShadow(
                text, mLabelWidth, mFontSize, FONT_COLOR,
                Layout.Alignment.ALIGN_CENTER);
        mDescriptionLandscape = MultiLineTexture.newInstanceNoShadow(
                text, mLabelWidth, mFontSize, FONT_COLOR,
                Layout.Alignment.ALIGN_NORMAL);

        // Later calls to resume read the tab and filter state through this proxy, so it must be
        // set before resume runs.
        mStatusProxy = (StatusProxy) GalleryFacade.getInstance((GalleryActivity) mContext)
                                        .retrieveProxy("STATUS_PROXY");

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mDisplayWidth = right - left;
        mDisplayHeight = bottom - top;

        if(GalleryFeature.isTablet(mContext)) {
            Point size = GalleryUtils.getScreenSize(mContext);
            mDisplayWidth = size.x;
            mDisplayHeight = size.y;
        }
    }

    public void draw(GLCanvas canvas) {
        // Tablets always use the stacked portrait layout, whatever the orientation.
        if (!GalleryFeature.isTablet(mContext) && isLandscape()) {
            drawOnLandscape(canvas);
        } else {
            drawOnPortrait(canvas);
        }
    }

    private boolean isLandscape() {
        // In multi-window mode this always returns false, which forces the portrait layout.
        return GalleryUtils.isMultiWindow() != true && mDisplayWidth > mDisplayHeight;
    }

    /**
     * Worked example: width 1280, icon 200 and text 500 give a gap of (1280 - 700) / 3 = 193, so
     * the icon starts at x = 193 and the text at 193 * 2 + 200 = 586. Both are centred vertically
     * in the area below the action bar.
     */
    private void drawOnLandscape(GLCanvas canvas) {
        ActionBar actionBar = ((Activity) mContext).getActionBar();
        int nBarHeight = actionBar.getHeight();
        int height = mDisplayHeight - nBarHeight;

        int contentsWidth = mIconWidth + mDescriptionLandscape.getWidth();
        // Equal gaps before the icon, between icon and text, and after the text
        int spaceForGreed = (mDisplayWidth - contentsWidth) / 3;

        // The icon is drawn at 45% opacity. Alpha is then reset to 1.0 so the text and any later
        // drawing on the canvas are not dimmed.
        canvas.setAlpha(0.45f);
        mGalleryIcon.draw(canvas, spaceForGreed, (height - mIconHeight) / 2 + nBarHeight, mIconWidth, mIconHeight);
        canvas.setAlpha(1.0f);
        mDescriptionLandscape.draw(canvas, spaceForGreed * 2 + mIconWidth, (height - mDescriptionLandscape.getHeight()) / 2 + nBarHeight);
    }

    /**
     * The icon and the text are stacked as one block and centred horizontally and vertically in
     * the height left under the action bar.
     */
    private void drawOnPortrait(GLCanvas canvas) {
        ActionBar actionBar = ((Activity) mContext).getActionBar();
        int nBarHeight = actionBar.getHeight();
        int height = mDisplayHeight - nBarHeight;

        int contentsHeight = mIconHeight + mDescriptionLandscape.getHeight() + mLabelMargin;

        canvas.setAlpha(0.45f);
        mGalleryIcon.draw(canvas, (mDisplayWidth - mIconWidth) / 2, (height - contentsHeight) / 2 + nBarHeight, mIconWidth, mIconHeight);
        canvas.setAlpha(1.0f);
        mDescriptionPortrait.draw(canvas, (mDisplayWidth - mDescriptionPortrait.getWidth()) / 2, (height - contentsHeight) / 2 + mIconWidth + nBarHeight + mLabelMargin);
    }

    /**
     * The text is baked into the textures, so they must be rebuilt here for a new message to
     * appear. The favourites tab takes precedence over the view-by filter, and the cloud filter is
     * checked before Facebook. Any other state keeps the default description.
     */
    public void resume() {
        String emptyText = mContext.getString(R.string.empty_set_description);
        int nCurVBF = mStatusProxy.getCurrentViewByType();
        if(mStatusProxy.getCurrentTabTagType() == TabTagType.TAB_TAG_FAVORITES) {
            String emptyTextNoItems = mContext.getString(R.string.empty_set_description_no_items);
            String emptyTextDescription = mContext.getString(R.string.empty_set_description_favorites);
            emptyText = emptyTextNoItems +"\n"+ emptyTextDescription;
        } else if(ViewByFilterType.CLOUD.isOptionSelected(nCurVBF)) {
            // For the cloud filter, the flag picks which service the message names.
            if(GalleryFeature.mUseBaidu) {
                emptyText = mContext.getString(R.string.empty_set_description_baidu );
            } else {
                emptyText = mContext.getString(R.string.empty_set_description_dropbox );
            }
        } else if(ViewByFilterType.FACEBOOK.isOptionSelected(nCurVBF)) {
            emptyText = mContext.getString(R.string.empty_set_description_facebook );
        }
        mEmptyText = emptyText;
        if(mDescriptionLandscape != null) {
            mDescriptionPortrait = MultiLineTexture.newInstanceNoShadow(
                    emptyText, mLabelWidth, mFontSize, FONT_COLOR,
                    Layout.Alignment.ALIGN_CENTER);
        }
        if(mDescriptionLandscape != null) {
            mDescriptionLandscape = MultiLineTexture.newInstanceNoShadow(
                    emptyText, mLabelWidth, mFontSize, FONT_COLOR,
                    Layout.Alignment.ALIGN_NORMAL);
        }
    }

    @Override
    public void render(GLCanvas canvas) {
        // The empty-set content is drawn first, so child views rendered by the superclass appear
        // on top of it.
        draw(canvas);
        super.render(canvas);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return super.onTouch(event);
    }
}
