package com.facebook.share.b;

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


    /** Builds a z through its Parcel constructor, writing the layout it reads by hand. */
    private static z content(String title, String description, v photo, y video) {
        Parcel in = Parcel.obtain();
        in.writeString(title);
        in.writeString(description);
        in.writeParcelable(photo, 0);
        in.writeParcelable(video, 0);
        in.setDataPosition(0);
        z built = new z(in);
        in.recycle();
        return built;
    }

    private static z roundTrip(z original) {
        Parcel out = Parcel.obtain();
        original.writeToParcel(out, 0);
        out.setDataPosition(0);
        z copy = z.CREATOR.createFromParcel(out);
        out.recycle();
        return copy;
    }

    @Test
    public void roundTripKeepsStringsPhotoAndVideo() {
        v.a photoBuilder = new v.a();
        photoBuilder.b = Uri.parse("https://example.com/thumb.png");
        photoBuilder.c = "thumbnail";
        y.a videoBuilder = new y.a();
        videoBuilder.b = Uri.parse("file:///sdcard/clip.mp4");

        z copy = roundTrip(content("title", "description", photoBuilder.a(), new y(videoBuilder, (byte) 0)));

        assertEquals("title", copy.a);
        assertEquals("description", copy.b);
        assertEquals(Uri.parse("https://example.com/thumb.png"), copy.c.b);
        assertEquals("thumbnail", copy.c.c);
        assertEquals(Uri.parse("file:///sdcard/clip.mp4"), copy.d.b_3);
        assertEquals(i.b.VIDEO, copy.d.a());
    }

    @Test
    public void roundTripWithoutPhotoLeavesItNull() {
        y.a videoBuilder = new y.a();
        videoBuilder.b = Uri.parse("file:///sdcard/clip.mp4");

        z copy = roundTrip(content("title", null, null, new y(videoBuilder, (byte) 0)));

        assertEquals("title", copy.a);
        assertNull(copy.b);
        assertNull(copy.c);
        assertEquals(Uri.parse("file:///sdcard/clip.mp4"), copy.d.b_3);
    }
}
