/*
 * Lays out up to five attachment thumbnails as a horizontal collage whose arrangement depends on
 * how many attachments are given, and opens a full gallery when one is tapped. Height, separator
 * sizes and separator color come from XML attributes read once at construction. setAttachment then
 * clears the view, picks a builder by count and fixes the view's height. Each builder nests
 * LinearLayout columns, fills them with tiles from getAttachmentIv and adds separators between
 * them. Every tile carries its attachment index as a tag, which the shared click listener passes
 * to ImageGalleryActivity together with the full URL list.
 */
package com.welvozo.workpulse.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welvozo.workpulse.R;
import com.welvozo.workpulse.activities.ImageGalleryActivity;
import com.welvozo.workpulse.constant.AttachmentDataType;
import com.welvozo.workpulse.model.GetAttachmentResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GalleryView extends LinearLayout {

    /**
     * Set by setAttachment and read again on each tap, so taps always see the list most recently
     * passed in.
     */
    private ArrayList<GetAttachmentResponse.Attachments> mAttachments;
    private static final String LOG_TAG = GalleryView.class.getName();
    private Context mContext;
    private TypedArray mTypedArray;
    /**
     * Pixel sizes and a color read from attributes. Each is 0 when its attribute is absent, so an
     * unset height gives a zero-height view and unset separators take no space.
     */
    private int mViewHeight, mSeparatorWidth, mSeparatorHeight, mSeparatorColor;

    public GalleryView(Context context) {
        this(context, null);
    }

    public GalleryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain to this one, so initView runs on every construction path.
     */
    public GalleryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        this.mContext = context;
        mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.GalleryView, defStyleAttr, 0);
        // attribute indices within R.styleable.GalleryView
        mViewHeight = mTypedArray.getDimensionPixelSize(R.styleable.GalleryView_viewHeight, 0);
        mSeparatorWidth = mTypedArray.getDimensionPixelSize(R.styleable.GalleryView_separatorWidth, 0);
        mSeparatorHeight = mTypedArray.getDimensionPixelSize(R.styleable.GalleryView_separatorHeight, 0);
        mSeparatorColor = mTypedArray.getColor(R.styleable.GalleryView_separatorColor, 0);
        // The array is recycled after the values are copied out, so the field must not be read
        // after this.
        mTypedArray.recycle();

        // Horizontal orientation places the single and double tiles side by side, and places the
        // columns of the other layouts next to each other.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setAttachment(ArrayList<GetAttachmentResponse.Attachments> attachments) {
        this.mAttachments = attachments;

        // A null list fails here with a NullPointerException before any view changes. An empty one
        // throws the RuntimeException below, which also leaves the old tiles in place.
        int attCount = mAttachments.size();
        if (attCount <= 0) {
            throw new RuntimeException("Attachment count should be greater than 0");
        }

        // Clearing first lets the same view be reused for another list without stacking tiles.
        removeAllViews();

        switch (attCount) {
            case 1:
                createSingleImageCollage();
                break;
            case 2:
                createDoubleImageCollage();
                break;
            case 3:
                createTripleImageCollage();
                break;
            case 4:
                createTetraImageCollage();
                break;
            case 5:
                createPentaImageCollage();
                break;
            // Six or more attachments: only the first five are drawn, and the fifth carries a
            // count of the rest.
            default:
                createMultiImageCollage();
                break;
        }

        // Width fills the parent and height is the viewHeight attribute in pixels. These params
        // replace any layout params set from XML.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mViewHeight));
        invalidate();
    }

    private void createSingleImageCollage() {
        ImageView imageView = getAttachmentIv(0);
        addView(imageView);
    }

    private void createDoubleImageCollage() {
        // Two equal-weight tiles with one vertical separator, added only after the first tile.
        for (int i = 0; i < 2; i++) {
            ImageView imageView = getAttachmentIv(i);
            addView(imageView);
            if (i == 0) {
                addVerticalSeparator(this);
            }
        }
    }

    private void createTripleImageCollage() {
        // Left column weight .4, right column .6. The left column keeps LinearLayout's default
        // horizontal orientation.
        LayoutParams leftLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, .4f);
        LinearLayout left = new LinearLayout(mContext);
        left.setLayoutParams(leftLp);
        addView(left);

        LayoutParams rightLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, .6f);
        LinearLayout right = new LinearLayout(mContext);
        right.setLayoutParams(rightLp);
        right.setOrientation(LinearLayout.VERTICAL);
        addView(right);

        for (int i = 0; i < 3; i++) {
            if (i < 1) {
                ImageView leftIv = getAttachmentIv(i);
                left.addView(leftIv);
                // The vertical separator goes inside the left column after its single image, not
                // directly into this view.
                addVerticalSeparator(left);
            } else {
                ImageView rightIv = getAttachmentIv(i);
                right.addView(rightIv);
                if (i == 1) {
                    // The separator is added only after tile 1, so the right column holds image,
                    // separator, image.
                    addHorizontalSeparator(right);
                }
            }
        }
    }

    private void createTetraImageCollage() {
        // Both columns share this one params object with weight .5, giving a 2 by 2 grid.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, .5f);
        LinearLayout left = new LinearLayout(mContext);
        left.setLayoutParams(layoutParams);
        left.setOrientation(LinearLayout.VERTICAL);
        addView(left);
        addVerticalSeparator(this);

        LinearLayout right = new LinearLayout(mContext);
        right.setLayoutParams(layoutParams);
        right.setOrientation(LinearLayout.VERTICAL);
        addView(right);

        for (int i = 0; i < 4; i++) {
            if (i < 2) {
                ImageView leftIv = getAttachmentIv(i);
                left.addView(leftIv);
                if (i == 0)
                    addHorizontalSeparator(left);
            } else {
                ImageView rightIv = getAttachmentIv(i);
                right.addView(rightIv);
                if (i == 2)
                    addHorizontalSeparator(right);
            }
        }
    }

    private void createPentaImageCollage() {
        LayoutParams leftLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, .4f);
        LinearLayout left = new LinearLayout(mContext);
        left.setLayoutParams(leftLp);
        left.setOrientation(LinearLayout.VERTICAL);
        addView(left);
        addVerticalSeparator(this);

        LayoutParams rightLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, .6f);
        LinearLayout right = new LinearLayout(mContext);
        right.setLayoutParams(rightLp);
        right.setOrientation(LinearLayout.VERTICAL);
        addView(right);

        for (int i = 0; i < 5; i++) {
            if (i < 2) {
                ImageView leftIv = getAttachmentIv(i);
                left.addView(leftIv);
                if (i == 0)
                    addHorizontalSeparator(left);
            } else {
                ImageView rightIv = getAttachmentIv(i);
                right.addView(rightIv);
                // The right column gets a separator after tiles 2 and 3 but not after tile 4:
                // image, separator, image, separator, image.
                if (i < 4)
                    addHorizontalSeparator(right);
            }
        }
    }

    private void createMultiImageCollage() {
        LayoutParams leftLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, .4f);
        LinearLayout left = new LinearLayout(mContext);
        left.setLayoutParams(leftLp);
        left.setOrientation(LinearLayout.VERTICAL);
        addView(left);
        addVerticalSeparator(this);

        LayoutParams rightLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, .6f);
        LinearLayout right = new LinearLayout(mContext);
        right.setLayoutParams(rightLp);
        right.setOrientation(LinearLayout.VERTICAL);
        addView(right);

        // The loop stops at five whatever the list size, so indices 5 and up never become tiles
        // here.
        for (int i = 0; i < 5; i++) {
            if (i < 2) {
                ImageView leftIv = getAttachmentIv(i);
                left.addView(leftIv);
                if (i == 0) {
                    addHorizontalSeparator(left);
                }
            } else {
                if (i == 4) {
                    // The fifth tile sits in a FrameLayout so the image, a semi-transparent dark
                    // layer and the count text stack on top of each other, drawn in that order.
                    FrameLayout frameLayout = new FrameLayout(mContext);
                    frameLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
                    right.addView(frameLayout);
                    ImageView rightIv = getAttachmentIv(i);
                    frameLayout.addView(rightIv);

                    View blankCanvas = new View(mContext);
                    blankCanvas.setBackgroundColor(getResources().getColor(R.color.colorSemiTransDark));
                    frameLayout.addView(blankCanvas);

                    TextView textView = new TextView(mContext);
                    // Counts the attachments not drawn: with 8 attachments, tiles 0 to 4 are drawn
                    // and the label reads +3.
                    textView.setText("+" + (mAttachments.size() - 5));
                    textView.setTextSize(20f);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(getResources().getColor(R.color.colorWhite));
                    frameLayout.addView(textView);
                } else {
                    ImageView rightIv = getAttachmentIv(i);
                    right.addView(rightIv);
                    // Tiles 2 and 3 each get a separator after them, so the framed tile 4 follows
                    // a separator.
                    addHorizontalSeparator(right);
                }
            }
        }
    }

    private ImageView getAttachmentIv(int index) {
        ImageView imageView = new ImageView(mContext);
        // Weight 1 with MATCH_PARENT lets tiles in the same row or column share its space evenly.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // ItemClickListener reads this tag to open the gallery at this attachment, so it must stay
        // an Integer.
        imageView.setTag(index);
        imageView.setOnClickListener(new ItemClickListener());

        // Each of the four cases loads the attachment URL the same way, with the same placeholder
        // shown until the image arrives.
        switch (AttachmentDataType.getAttachmentType(mAttachments.get(index).getContentType())) {
            case IMAGE:
                Picasso.get().load(mAttachments.get(index).getAttachmentUrl())
                        .placeholder(getResources().getDrawable(R.drawable.img_place_holder))
                        .into(imageView);
                break;
            case VIDEO:
                Picasso.get().load(mAttachments.get(index).getAttachmentUrl())
                        .placeholder(getResources().getDrawable(R.drawable.img_place_holder))
                        .into(imageView);
                break;
            case DOCUMENT:
                Picasso.get().load(mAttachments.get(index).getAttachmentUrl())
                        .placeholder(getResources().getDrawable(R.drawable.img_place_holder))
                        .into(imageView);
                break;
            case OTHER:
                Picasso.get().load(mAttachments.get(index).getAttachmentUrl())
                        .placeholder(getResources().getDrawable(R.drawable.img_place_holder))
                        .into(imageView);
                break;
        }
        return imageView;
    }

    private void addVerticalSeparator(LinearLayout parent) {
        View view = new View(mContext);
        // Width comes from separatorWidth and height fills the parent, so this separator divides
        // items placed side by side.
        view.setLayoutParams(new LinearLayout.LayoutParams(mSeparatorWidth, LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(mSeparatorColor);
        parent.addView(view);
    }

    private void addHorizontalSeparator(LinearLayout parent) {
        View view = new View(mContext);
        // Height comes from separatorHeight and width fills the parent, so this separator divides
        // items stacked in a vertical column.
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mSeparatorHeight));
        view.setBackgroundColor(mSeparatorColor);
        parent.addView(view);
    }

    private class ItemClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // Passes the URL of every attachment, including those past the fifth that are not
            // drawn as tiles, plus the tapped tile's index.
            Intent intent = new Intent(mContext, ImageGalleryActivity.class);
            intent.putExtra("ATTACHMENT_URLS", getAttachmentUrls());
            intent.putExtra("ATTACHMENT_INDEX", ((Integer) view.getTag()).intValue());
            mContext.startActivity(intent);
        }
    }

    /**
     * Builds the list fresh on each tap from mAttachments in order, so each position matches a
     * tile's index tag.
     */
    private ArrayList<String> getAttachmentUrls() {
        ArrayList<String> imageUrls = new ArrayList<>();
        for (int i = 0; i < mAttachments.size(); i++) {
            imageUrls.add(mAttachments.get(i).getAttachmentUrl());
        }

        return imageUrls;
    }
}
