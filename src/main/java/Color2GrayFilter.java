import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
 * Redraws a picture in one colour: a pixel's grey level sets how far it lies between the colour
 * (black pixels) and white (white pixels). Alpha is kept.
 */
public class Color2GrayFilter extends RGBImageFilter {
Color color;

public Color2GrayFilter(Color color) {
	this.color = color;
	canFilterIndexColorModel = true;
	}

public int filterRGB(int x, int y, int rgb) {
	int gray = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
	int r = color.getRed() + (255 - color.getRed()) * gray / 255;
	int g = color.getGreen() + (255 - color.getGreen()) * gray / 255;
	int b = color.getBlue() + (255 - color.getBlue()) * gray / 255;
	return (rgb & 0xff000000) | (r << 16) | (g << 8) | b;
	}
}
