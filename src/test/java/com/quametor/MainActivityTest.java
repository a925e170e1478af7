/*
 * Robolectric tests of the wallpaper picker. One starts MainActivity and checks that its eight
 * thumbnail cards start unselected, that a tap marks exactly one card by its radio button and a
 * light background, and that the open button starts CropImageActivity with the tapped position as
 * itemID, but only after a pick. The other binds an ImageAdapter to a PNG written to a temp file
 * and checks that the image is loaded from that file's URL and scaled. Both wait for asynchronous
 * image loading through loaded, which polls the ImageView while draining the main looper.
 */
package com.quametor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.view.View;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.galaxyparallax.cflowers.R;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Assigned by the first test before assertChecked runs, because assertChecked reads it.
     */
    RecyclerView list;

    /**
     * Drains the main looper first so the rebind queued by a click is applied. Passing -1 expects
     * no card checked, since no index matches. Exactly eight children must be laid out; the
     * checked card must be LTGRAY and every other card DKGRAY.
     */
    void assertChecked(int selected) {
        ShadowLooper.idleMainLooper();
        assertEquals(8, list.getChildCount());
        for (int i = 0; i < 8; i++) {
            View item = list.getChildAt(i);
            assertEquals(i == selected, ((RadioButton) item.findViewById(R.id.card_radio_button)).isChecked());
            assertEquals(i == selected ? Color.LTGRAY : Color.DKGRAY,
                    ((ColorDrawable) item.findViewById(R.id.card_linear_layout).getBackground()).getColor());
        }
    }

    /**
     * Polls at most 100 times until the view holds a BitmapDrawable: each pass sleeps 20 ms and
     * then runs main-looper tasks over 300 ms of looper time. If no bitmap arrives, the final line
     * throws.
     */
    static Bitmap loaded(ImageView view) throws InterruptedException {
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void pickAWallpaperAndOpenIt() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        list = activity.findViewById(R.id.image_list);
        View open = activity.findViewById(R.id.open_button);
        assertChecked(-1);
        assertEquals(0xFFE0D030, loaded(list.getChildAt(2).findViewById(R.id.card_image_draw)).getPixel(9, 9));
        open.performClick();
        // Pressing open with nothing picked must start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.getChildAt(2).performClick();
        assertChecked(2);
        // A second tap moves the selection rather than adding to it, so only card 4 stays checked.
        list.getChildAt(4).performClick();
        assertChecked(4);
        open.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), started.getComponent().getClassName());
        // itemID is the adapter position of the picked card, 4 here.
        assertEquals(4, started.getIntExtra("itemID", -1));
    }

    @Test
    public void itemGivenByUrlIsLoadedFromThatUrl() throws Exception {
        File file = File.createTempFile("item", ".png");
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0x3050D0);
        ImageIO.write(image, "png", file);
        Context ctx = RuntimeEnvironment.getApplication();
        // A single item built from the temp file's URI with the flag true, so the adapter must
        // fetch it from that URL.
        ImageAdapter adapter = new ImageAdapter(ctx,
                Arrays.asList(new ImageItem(file.toURI().toString(), true)));
        ImageAdapter.ImageViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(ctx), 0);
        adapter.onBindViewHolder(holder, 0);
        Bitmap bitmap = loaded(holder.imageView);
        assertEquals(256, bitmap.getWidth());
        // A width of 256 from an 8-pixel-wide source means a scale of 32. Source pixel (3,3)
        // therefore covers 96..127, and its centre 3*32+16 = 112 must keep the written colour with
        // full alpha.
        assertEquals(0xFF3050D0, bitmap.getPixel(3 * 32 + 16, 3 * 32 + 16));
    }
}
