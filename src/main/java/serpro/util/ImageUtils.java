package serpro.util;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

 /**
  * Métodos úteis para manipulação de imagens.
  */
public class ImageUtils
{		
	/**
	 * makeColorTransparent é um efeito que produz imagens com cor transparente.
	 */
	public static Image makeColorTransparent(Image im, final Color corTransparente) 
	{
		// Only pixels whose RGB exactly equals corTransparente become transparent, whatever their
		// alpha.
		ImageFilter filter = new RGBImageFilter() 
		{
			// the color we are looking for... 
			//   Alpha bits are set to opaque
			public int markerRGB = corTransparente.getRGB() | 0xFF000000;

			public final int filterRGB(int x, int y, int rgb) 
			{
				// OR with 0xFF000000 ignores alpha on both sides. For example, 0x80FFFFFF matches
				// white and becomes 0x00FFFFFF.
				if ((rgb | 0xFF000000) == markerRGB) 
				{
					// Mark the alpha bits as zero - transparent
					return 0x00FFFFFF & rgb;
				}
				else 
				{
					// nothing to do
					return rgb;
				}
			}
		};

		ImageProducer ip = new FilteredImageSource(im.getSource(), filter);
		return Toolkit.getDefaultToolkit().createImage(ip);
	}
}
