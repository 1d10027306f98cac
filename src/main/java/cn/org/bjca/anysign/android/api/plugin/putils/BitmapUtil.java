/*
 * Static helpers for bitmap memory and encoding. checkBitmapFitsInMemory estimates a bitmap's size
 * from width, height and config with getBitmapSize, then compares it with getFreeMemory. The two
 * encoders turn a Bitmap into PNG or JPEG bytes and return null for a null bitmap or on an
 * exception. getProperSizedShortCut decodes an image byte array at a reduced power-of-two sample
 * size.
 */
package cn.org.bjca.anysign.android.api.plugin.putils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayOutputStream;

/** 掌上签实时签批组件
 */
@NBSInstrumented
public class BitmapUtil {

	/**
	 * 获取位图占用的内存大小
	 * 
	 * @param bmp
	 * @return 位图占用的内存大小
	 */
	static public long getBitmapSize(Bitmap bmp) {
		// Delegates to the dimension-based overload, so a bitmap is costed from its width, height
		// and config, not from its real allocation.
		return getBitmapSize(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
	}

	/**
	 * 计算位图的大小（占用的内存数目）
	 * 
	 * @param bmpwidth
	 * @param bmpheight
	 * @param config
	 *            Bitmap.Config
	 * @return 占用内存的大小
	 */
	static public long getBitmapSize(long bmpwidth, long bmpheight, Bitmap.Config config) {
		// Any config other than RGB_565, including a null config, is costed at 4 bytes per pixel.
		int BytesxPixel = 4;
		if (config == Bitmap.Config.RGB_565) {
			BytesxPixel = 2;
		}
		// Width and height are longs, so the product does not overflow int. For example, 1000 x
		// 800 at 4 bytes gives 3,200,000; RGB_565 halves it to 1,600,000.
		return (bmpwidth * bmpheight * BytesxPixel);
	}

	/**
	 * 获取剩余内存的大小
	 * 
	 * @return long内存剩余的大小
	 */
	static public long getFreeMemory() {
		final Runtime runtime = Runtime.getRuntime();
		// Subtracts the native heap bytes in use from the Java runtime's maximum heap size.
		return runtime.maxMemory() - Debug.getNativeHeapAllocatedSize();
	}

	/**
	 * 检查制定的位图是否能够在剩余可用内存内(内存是否够用)
	 * 
	 * @param bmpwidth
	 * @param bmpheight
	 * @param config
	 * @return boolean 是否能够在剩余可用内存内
	 */
	static public boolean checkBitmapFitsInMemory(long bmpwidth, long bmpheight, Bitmap.Config config) {
		long requestedMemory = getBitmapSize(bmpwidth, bmpheight, config);

		// The comparison is strict, so a request exactly equal to the free amount reports false.
		if (requestedMemory < BitmapUtil.getFreeMemory()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将Bitmap转成图片并返回图片的Byte流
	 * 
	 * @param bmp
	 * @return
	 */
	public final static byte[] getByteBmp(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			baos.flush();
			baos.close();
			// ByteArrayOutputStream.close has no effect, so toByteArray still returns the written
			// bytes after close.
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将Bitmap转成Jpg并返回图片的Byte流
	 * 
	 * @param quality
	 * @param bmp
	 * @return
	 */
	public final static byte[] getByteJpg(int quality, Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// quality is passed straight to Bitmap.compress, which takes values from 0 to 100 for
			// JPEG.
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			baos.flush();
			baos.close();
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将图片流(字节流)转换成Bitmap并进行尺寸调整
	 * 
	 * @param shortcutWidth
	 * @param shortcutHeight
	 * @param bmp
	 * @return
	 */
	public final static Bitmap getProperSizedShortCut(int shortcutWidth, int shortcutHeight, Object bmp) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills options.outWidth and outHeight; it allocates no pixels.
		options.inJustDecodeBounds = true;

		if (bmp instanceof byte[]) {
			byte[] b = (byte[]) bmp;
			NBSBitmapFactoryInstrumentation.decodeByteArray(b, 0, b.length, options);
		}

		int scale = 1;
		int sourceWidth = options.outWidth;
		int sourceHeight = options.outHeight;

		// Only the width decides the scale. For example, a 1600-pixel-wide source with
		// shortcutWidth 300 halves to 800 (scale 2), then 400 (scale 4), and stops because 200 is
		// not above 300. The decode is then about 400 pixels wide.
		while ((sourceWidth / 2) > shortcutWidth) {
			sourceWidth /= 2;
			sourceHeight /= 2;
			scale *= 2;
		}

		options.inJustDecodeBounds = false;
		options.inDither = false;
		// inSampleSize keeps every scale-th pixel in each direction, so memory drops by scale
		// squared.
		options.inSampleSize = scale;
		options.inScaled = false;

		if (bmp instanceof byte[]) {
			byte[] b2 = (byte[]) bmp;
			return NBSBitmapFactoryInstrumentation.decodeByteArray(b2, 0, b2.length, options);
		} else {
			// Input that is not a byte array is never decoded, and the result is null.
			return null;
		}

	}
}
