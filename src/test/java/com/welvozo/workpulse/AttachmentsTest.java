/*
 * Opens case 1001 from the open-cases tile and checks its attachments. The gallery must show two
 * thumbnails, and tapping the second must open the image pager at that image with both pages
 * loaded. Image waits go through waitForImage, which moves the main looper's clock forward inside
 * the polling loop of waitFor.
 */
package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvozo.workpulse.activities.ImageGalleryActivity;
import com.welvozo.workpulse.views.ExtendedViewPager;
import com.welvozo.workpulse.views.GalleryView;
import com.welvozo.workpulse.views.TouchImageView;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

public class AttachmentsTest extends CaseTestBase {

	/** Picasso batches its results on the main looper's clock. */
	private void waitForImage(BooleanSupplier loaded) {
		waitFor(() -> {
			// idleFor advances the looper's clock by 250 ms, so delayed messages become due; a
			// plain idle would leave them queued.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return loaded.getAsBoolean();
		});
	}

	/** Picasso shows its placeholder as it is and a loaded image in its own drawable. */
	private static boolean loaded(ImageView image) {
		// Only the class name separates a loaded image from the placeholder, because both are
		// non-null drawables.
		return image.getDrawable() != null && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
	}

	@Test
	public void theGalleryShowsTheThumbnailsAndATapOpensThePagerAtThatImage() {
		ComplaintDetailsActivity details = openCase(signIn(), R.id.openL, 1001);
		GalleryView gallery = details.findViewById(R.id.gallery_view);
		waitFor(() -> gallery.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, details.findViewById(R.id.btn_show_attachment).getVisibility());
		// two attachments: two thumbnails with a separator between them
		assertEquals(3, gallery.getChildCount());
		// Index 2 is the second thumbnail, because the separator sits at index 1.
		ImageView second = (ImageView) gallery.getChildAt(2);
		waitForImage(() -> loaded(second));

		second.performClick();
		ImageGalleryActivity pager = child(details, ImageGalleryActivity.class);
		ArrayList<String> urls = pager.getIntent().getStringArrayListExtra("ATTACHMENT_URLS");
		assertEquals(2, urls.size());
		assertTrue(urls.get(1).endsWith("/files/case1001-room.png"));
		ExtendedViewPager viewPager = pager.findViewById(R.id.view_pager);
		// The pager opens at position 1, the place of the tapped thumbnail among the two URLs.
		assertEquals(1, viewPager.getCurrentItem());
		waitForImage(() -> {
			for (int i = 0; i < viewPager.getChildCount(); i++) {
				TouchImageView page = ((ViewGroup) viewPager.getChildAt(i)).findViewById(R.id.image);
				if (!loaded(page)) return false;
			}
			// Checked after the loop, so an empty pager still counts as not ready, and both pages
			// must have loaded.
			return viewPager.getChildCount() == 2;
		});
	}
}
