/*
 * Shows the attachment image URLs passed in the intent as swipeable, touch-zoomable pages, opening
 * at the given index, with a dot indicator bound to the pager. Each page is loaded from its URL by
 * Picasso, with a placeholder shown until the image arrives. The cancel button or a touch outside
 * the window finishes the activity.
 */
package com.welvozo.workpulse.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.welvozo.workpulse.R;
import com.welvozo.workpulse.views.ExtendedViewPager;
import com.welvozo.workpulse.views.TouchImageView;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class ImageGalleryActivity extends Activity {

    /**
     * Copy of the passed URLs; the adapter reads its size and entries, so it is filled before the
     * adapter is set.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_preview);
        setFinishOnTouchOutside(true);
        Bundle b = getIntent().getExtras();
        // The cancel listener, pager adapter and indicator are set up only when extras exist; with
        // none, the layout shows with nothing bound.
        if(b!=null)
        {
            index = b.getInt("ATTACHMENT_INDEX");
            ArrayList<String> attachmentUrls=(ArrayList<String>) b.getSerializable("ATTACHMENT_URLS");
            if (attachmentUrls != null) {
                imageUrls.clear();
                imageUrls.addAll(attachmentUrls);
            }
            ImageView imgcancel=(ImageView)findViewById(R.id.cancel);
            imgcancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ExtendedViewPager mViewPager = (ExtendedViewPager)findViewById(R.id.view_pager);
            mViewPager.setAdapter(new TouchImageAdapter());
            // An index at or past the list size is ignored, leaving the pager on its first page.
            if (index < imageUrls.size()) {
                mViewPager.setCurrentItem(index);
            }
            CirclePageIndicator titleIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
            titleIndicator.setViewPager(mViewPager);
        }
    }


    class TouchImageAdapter extends PagerAdapter {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public TouchImageAdapter() {}

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page inflates a fresh cell. It is cleared to a transparent drawable first, and
            // then Picasso loads the URL into it with the placeholder shown meanwhile.
            View imageLayout = inflater.inflate(R.layout.view_pager_cell, null);
            TouchImageView img =(TouchImageView) imageLayout.findViewById(R.id.image);
            img.setImageResource(R.drawable.ic_transparent);
            Picasso.get()
                    .load(imageUrls.get(position))
                    .placeholder(getResources().getDrawable(R.drawable.img_place_holder))
                    .into(img);

            // The inflated view itself is returned as the page key, so isViewFromObject compares
            // by identity and destroyItem can remove it directly.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
