// The device's part of a snapshot (no device can be had): its decoder gives the frame of each episode
// that the host makes playable, at any time in it. Robolectric's own retriever knows frames only at
// the exact times they were added. Registered in robolectric.properties.
package host;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.HashMap;
import java.util.Map;

@Implements(MediaMetadataRetriever.class)
public class DeviceFrames extends ShadowMediaMetadataRetriever {
    /** The frame of each playable episode, by its address. */
    static final Map<String, Bitmap> frames = new HashMap<String, Bitmap>();
    private String address;

    @Implementation
    @Override
    protected void setDataSource(String uri, Map<String, String> headers) {
        super.setDataSource(uri, headers);
        address = uri;
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        // timeUs and option are ignored: any time gives the same frame, and an address with none
        // gives null.
        return frames.get(address);
    }
}
