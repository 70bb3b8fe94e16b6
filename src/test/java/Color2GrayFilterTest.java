/*
 * Runs a one-row image through Color2GrayFilter with red, using the AWT filter pipeline, and reads
 * the pixels back with PixelGrabber.
 */
import static org.junit.Assert.assertArrayEquals;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.PixelGrabber;

import org.junit.Test;

public class Color2GrayFilterTest {
@Test
public void blackTakesTheColourWhiteStaysWhiteAndAlphaIsKept() throws Exception {
	BufferedImage image = new BufferedImage(4, 1, BufferedImage.TYPE_INT_ARGB);
	image.setRGB(0, 0, 0xff000000);
	image.setRGB(1, 0, 0xffffffff);
	// Grey 0x80 is 128, so green and blue become 0 + 255*128/255 = 128 while red stays 255, giving
	// 0xffff8080.
	image.setRGB(2, 0, 0xff808080);
	image.setRGB(3, 0, 0x00000000);
	Image filtered = Toolkit.getDefaultToolkit().createImage(
		new FilteredImageSource(image.getSource(), new Color2GrayFilter(Color.red)));
	int[] pixels = new int[4];
	new PixelGrabber(filtered, 0, 0, 4, 1, pixels, 0, 4).grabPixels();
	assertArrayEquals(new int[] {0xffff0000, 0xffffffff, 0xffff8080, 0x00ff0000}, pixels);
	}
}
