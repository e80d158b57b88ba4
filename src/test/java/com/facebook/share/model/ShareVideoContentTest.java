/*
 * Checks that ShareVideoContent survives a Parcel round trip. content writes a Parcel field by
 * field in the order the Parcel constructor reads it, and roundTrip writes the result out again
 * and rebuilds it through CREATOR. The tests compare the strings, the preview photo's URL and
 * caption, and the video's local URL, including when the description and the photo are null.
 */
package com.facebook.share.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Parcel;
import com.dornelor.speed.test.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoContentTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }


    /** Builds a ShareVideoContent through its Parcel constructor, writing the layout it reads by hand. */
    private static ShareVideoContent content(String description, String title, SharePhoto photo, ShareVideo video) {
        Parcel in = Parcel.obtain();
        in.writeString(description);
        in.writeString(title);
        in.writeParcelable(photo, 0);
        in.writeParcelable(video, 0);
        // Rewinds to the start so the constructor reads from the first field written.
        in.setDataPosition(0);
        ShareVideoContent built = new ShareVideoContent(in);
        in.recycle();
        return built;
    }

    private static ShareVideoContent roundTrip(ShareVideoContent original) {
        Parcel out = Parcel.obtain();
        // The copy matches only if writeToParcel and CREATOR agree on the field order.
        original.writeToParcel(out, 0);
        out.setDataPosition(0);
        ShareVideoContent copy = ShareVideoContent.CREATOR.createFromParcel(out);
        out.recycle();
        return copy;
    }

    @Test
    public void roundTripKeepsStringsPhotoAndVideo() {
        SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
        // Builder fields are assigned directly rather than through setters.
        photoBuilder.imageUrl = Uri.parse("https://example.com/thumb.png");
        photoBuilder.caption = "thumbnail";
        ShareVideo.Builder videoBuilder = new ShareVideo.Builder();
        videoBuilder.localUrl = Uri.parse("file:///sdcard/clip.mp4");

        ShareVideoContent copy = roundTrip(content("description", "title", photoBuilder.build(), new ShareVideo(videoBuilder)));

        assertEquals("description", copy.contentDescription);
        assertEquals("title", copy.contentTitle);
        assertEquals(Uri.parse("https://example.com/thumb.png"), copy.previewPhoto.imageUrl);
        assertEquals("thumbnail", copy.previewPhoto.caption);
        assertEquals(Uri.parse("file:///sdcard/clip.mp4"), copy.video.localUrl);
        // The rebuilt video still reports itself as VIDEO media.
        assertEquals(ShareMedia.Type.VIDEO, copy.video.getMediaType());
    }

    @Test
    public void roundTripWithoutPhotoLeavesItNull() {
        ShareVideo.Builder videoBuilder = new ShareVideo.Builder();
        videoBuilder.localUrl = Uri.parse("file:///sdcard/clip.mp4");

        // A null description and a null photo must both come back as null.
        ShareVideoContent copy = roundTrip(content(null, "title", null, new ShareVideo(videoBuilder)));

        assertNull(copy.contentDescription);
        assertEquals("title", copy.contentTitle);
        assertNull(copy.previewPhoto);
        assertEquals(Uri.parse("file:///sdcard/clip.mp4"), copy.video.localUrl);
    }
}
