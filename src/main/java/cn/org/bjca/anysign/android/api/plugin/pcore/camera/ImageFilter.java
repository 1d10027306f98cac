/*
 * Binarises, sharpens, inverts, smooths, brightens and greys a photo, and cuts it into horizontal
 * strips. One bitmap and one reusable ARGB pixel buffer, sized from the bitmap at construction,
 * are held. Most filters read the current bitmap into the buffer, rewrite the pixels, recycle the
 * old bitmap and install a new ARGB_8888 bitmap built from the buffer. Filters therefore chain on
 * each other's output, and getFilteredImage returns the latest result. changeGreyWithOtsu turns
 * the image into opaque black and white, which is the input findPieces scans for bands of white
 * rows. No filter may run after clearBuffer, because the image is then null.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * 图像处理类
 * 主要用于处理输入照片的清晰度增强、多维度处理等
 */

public class ImageFilter {

	/**
	 * Current working bitmap. Each filter recycles it before replacing it, so a bitmap returned by
	 * an earlier call is recycled once another filter runs.
	 */
	private Bitmap image;
    /**
     * Row-major scratch buffer indexed as iw*row+col and shared by every filter. Its size is fixed
     * at construction, so the image must keep its original dimensions.
     */
    private int[] pixels;
    private int iw,ih;

    public ImageFilter(Bitmap image) {
        this.image = image;
        iw = image.getWidth();
        ih = image.getHeight();
        pixels = new int[iw * ih];
    }

    /**
     * 释放bitmap内存
     */
    public void clearBuffer()
    {
    	// The guard makes a second call harmless; afterwards every filter method fails on the null
    	// image.
    	if(image!=null && !image.isRecycled())
    	{
    		image.recycle();
    		image=null;
    	}
    }
    
    /**
     * 灰度处理
     */
    public Bitmap changeGrey(){  
        image.getPixels(pixels, 0, iw, 0, 0, iw, ih);  
        byte[] b=new byte[pixels.length];
        for(int i=0;i<pixels.length;i++){
        	// Luminance uses weights 0.299/0.587/0.114. The byte cast wraps values above 127 to
        	// negatives, for example 200 becomes -56, and otsu adds 256 back to recover 200.
        	b[i]=(byte)(Color.red(pixels[i])*0.299+Color.green(pixels[i])*0.587+Color.blue(pixels[i])*0.114);
        }
        int grey=otsu(b,iw,ih);

        for(int i=0;i<iw*ih;i++){
        	int a=Color.alpha(pixels[i]);
        	// Each channel is compared with the threshold on its own, so the output can be any of
        	// eight colours. For example, with threshold 120, pixel (200,100,50) becomes
        	// (255,0,0).
        	int r=Color.red(pixels[i])>grey?255:0;
        	int g=Color.green(pixels[i])>grey?255:0;
        	int b1=Color.blue(pixels[i])>grey?255:0;
        	pixels[i]=a<<24|r<<16|g<<8|b1;
        }  
        // The old bitmap is recycled before the reference is overwritten, so its native memory is
        // freed at once.
        image.recycle();
        image=Bitmap.createBitmap(pixels, iw, ih, Bitmap.Config.ARGB_8888);
        return image;
    }
    
    public Bitmap getFilteredImage(){
    	return image;
    }
    
    public Bitmap sharp(){  
        image.getPixels(pixels, 0, iw, 0, 0, iw, ih);  
        // Only interior pixels change, because each needs a right neighbour and a lower neighbour.
        // The right and lower pixels come later in scan order, so in-place writes never feed back
        // into later reads.
        for(int i=1;i<ih-1;i++){  
            for(int j=1;j<iw-1;j++){  
                int a=Color.alpha(pixels[iw*i+j]);  
                int r0=Color.red(pixels[iw*i+j+1]);  
                int r1=Color.red(pixels[iw*i+j]);  
                int r2=Color.red(pixels[iw*(i+1)+j]);  
                // Each channel becomes |right-self|+|below-self|. For example, self 100, right 180
                // and below 90 gives 80+10=90.
                int r=Math.abs(r0-r1)+Math.abs(r2-r1);  
                int g0=Color.green(pixels[iw*i+j]);  
                int g1=Color.green(pixels[iw*i+j+1]);  
                int g2=Color.green(pixels[iw*(i+1)+j]);  
                int g=Math.abs(g1-g0)+Math.abs(g2-g0);  
                int b0=Color.blue(pixels[iw*i+j]);  
                int b1=Color.blue(pixels[iw*i+j+1]);  
                int b2=Color.blue(pixels[iw*(i+1)+j]);  
                int b=Math.abs(b1-b0)+Math.abs(b2-b0);  
                // The sum can reach 510, so it is clamped to the 0..255 channel range.
                r=(r>255)?255:r;  
                g=(g>255)?255:g;  
                b=(b>255)?255:b;  
                pixels[iw*i+j]=a<<24|r<<16|g<<8|b;  
            }  
        }  
        image.recycle();
        image=Bitmap.createBitmap(pixels, iw, ih, Bitmap.Config.ARGB_8888);  
    	return image;
    }   
    
    /**
     * 反像处理
     */
    public Bitmap revert(){  
        image.getPixels(pixels, 0, iw, 0, 0, iw, ih);  
        int alpha,r,g,b;
        for(int i=0;i<ih;i++){  
            for(int j=0;j<iw;j++){
                alpha=Color.alpha(pixels[iw*i+j]);  
                r=Color.red(pixels[iw*i+j]);
                b=Color.blue(pixels[iw*i+j]);
                g=Color.green(pixels[iw*i+j]);
                // Alpha is kept, and each colour channel is mirrored, for example red 30 becomes
                // 225.
                pixels[iw*i+j]=alpha<<24|(255-r)<<16|(255-g)<<8|(255-b);
            }  
        }  
        image.recycle();
        image=Bitmap.createBitmap(pixels, iw, ih, Bitmap.Config.ARGB_8888);  
    	return image;
    }   
    
    //水平方向三点中值滤波
    public Bitmap median(){  
        image.getPixels(pixels, 0, iw, 0, 0, iw, ih);  
        for(int i=1;i<ih-1;i++){  
            // The buffer is rewritten in place, so the left neighbour j-1 already holds its
            // filtered value when pixel j is processed.
            for(int j=1;j<iw-1;j++){
                int a=Color.alpha(pixels[iw*i+j]);  
                int rl=Color.red(pixels[iw*i+j-1]);  
                int r=Color.red(pixels[iw*i+j]);  
                int rr=Color.red(pixels[iw*i+j+1]);
                int red;
                // Picks the middle of three values. For example, rl=10, r=50 and rr=30: rl>=r is
                // false, rl>rr is false, r>rr is true, so red=rr=30.
                if(rl>=r){  
                    if(r>=rr)red=r;  
                    else{  
                        if(rl>=rr)red=rr;  
                        else red=rl;  
                    }  
                }else{  
                    if(rl>rr)red=rl;  
                    else{  
                        if(r>rr)red=rr;  
                        else red=r;  
                    }  
                }  
                int gl=Color.green(pixels[iw*i+j-1]);
                int g=Color.green(pixels[iw*i+j]);
                int gr=Color.green(pixels[iw*i+j+1]);
                int green;
                if(gl>=g){  
                    if(g>=gr)green=g;  
                    else{  
                        if(gl>=gr)green=gr;  
                        else green=gl;  
                    }  
                }else{  
                    if(gl>gr)green=gl;  
                    else{  
                        if(g>gr)green=gr;  
                        else green=g;  
                    }  
                }  
                int bl=Color.blue(pixels[iw*i+j-1]);  
                int b=Color.blue(pixels[iw*i+j]);  
                int br=Color.blue(pixels[iw*i+j+1]);
                int blue;
                if(bl>=b){  
                    if(b>=br)blue=b;
                    else{  
                        if(bl>=br)blue=br;  
                        else blue=bl;  
                    }  
                }else{  
                    if(bl>br)blue=bl;  
                    else{  
                        if(b>br)blue=br;  
                        else blue=b;  
                    }  
                }  
                pixels[iw*i+j]=a<<24|red<<16|green<<8|blue;  
            }  
        }
        image.recycle();  
        image=Bitmap.createBitmap(pixels, iw, ih, Bitmap.Config.ARGB_8888);  
    	return image;
    }  
   
    
    public Bitmap lineGrey(){
    	image.getPixels(pixels, 0, iw, 0, 0, iw, ih);  
    	for(int i=0;i<iw*ih;i++){  
            int a=Color.alpha(pixels[i]);  
            int r=Color.red(pixels[i]);  
            int g=Color.green(pixels[i]);  
            int b=Color.blue(pixels[i]);
            // Linear brighten then clamp. For example, 100 becomes 140, and 205 gives 255.5, which
            // truncates to 255.
            r=(int)(r*1.1+30);
            g=(int)(g*1.1+30);
            b=(int)(b*1.1+30);
            r=(r>=255)?255:r;  
            g=(g>=255)?255:g;  
            b=(b>=255)?255:b;  
            this.pixels[i]=a<<24|r<<16|g<<8|b;  
        }
    	image.recycle();  
        image=Bitmap.createBitmap(pixels, iw, ih, Bitmap.Config.ARGB_8888);  
        return image;
    }
    
    
    /**
     * 研讨对当前图片形成灰度影响，可以用其余的切换为灰度
     * @return 灰度图
     */
    public Bitmap grayFilter(){
    	int HEIGHT = image.getHeight();
        int WIDTH = image.getWidth();
        // Draws through a zero-saturation ColorMatrix on a canvas, so the pixel buffer is not used
        // here.
        Bitmap bmpGrayscale = Bitmap.createBitmap(WIDTH, HEIGHT,Bitmap.Config.ARGB_8888);  
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(image, 0, 0, paint);
        image.recycle();  
        image=bmpGrayscale;
    	return bmpGrayscale;
    }
    
    
    
	/**
	 * A band starts at the first row holding a pixel equal to -1 (0xFFFFFFFF, opaque white) and
	 * ends at the first later row with none. Each band is padded by two rows on both sides, but
	 * not above the first row. A band still open at the last scanned row is not added.
	 */
	public ArrayList<Bitmap> findPieces(){
		ArrayList<Bitmap> pics=new ArrayList<>();
		int top=0;
		List<ImageBlock> coordinate=new ArrayList<>();
		boolean got=false;
		// Border rows and columns are skipped. Every interior pixel is read with getPixel, even
		// after the row is already known to contain white.
		for(int i=1;i<ih-1;i++){
			boolean flag=false;
			for(int j=1;j<iw-1;j++){
				if(!got && image.getPixel(j, i)==-1){
					got=true;
					// Two rows of padding above the band, clamped to row 0.
					top=Math.max(i-2, 0);
					flag=true;
				}else if(image.getPixel(j, i)==-1){
					flag=true;
				}
			}
			if(got && !flag){
				got=false;
				// The bottom is exclusive and at most ih, because i stops at ih-2. For example,
				// white rows 10..14 with row 15 clear give top 8, bottom 17 and height 9.
				ImageBlock tmp=new ImageBlock(top, i+2);
				coordinate.add(tmp);
			}
		}
		for(ImageBlock blk:coordinate){
			Bitmap cutted=Bitmap.createBitmap(image, 0, blk.top, image.getWidth(), blk.bottom-blk.top);
			// Each strip spans the full width and is upscaled 2x with bilinear filtering.
			Bitmap bitmap = Bitmap.createScaledBitmap(cutted, cutted.getWidth()*2,  
					cutted.getHeight()*2, true);  
			pics.add(bitmap);
		}
		return pics;
	}
	
	/**
	 * Row range of one strip: top is inclusive and bottom is exclusive, so the height is
	 * bottom-top.
	 */
	private class ImageBlock{
		public int top=0;
		public int bottom=0;
		public ImageBlock(int top,int bottom){
			this.top=top;
			this.bottom=bottom;
		}
	}
    
	//=============各种方式取二值化阈值===============//
	//Otsu大津法取均衡值
	//Paramter: pImageData原图数据，nWidth图像的宽度，nHeight图像的高度
	//nWidthStep图像的宽度步长（对于8位灰度图像数据而言，wStep是4的倍数，而width可以为任意值）
	int Otsu(int[] pImageData, int nWidth, int nHeight, int nWidthStep)
	{
	    // Every value in pImageData must lie in 0..255, or the histogram index goes out of range.
	    int nTotal = 0;
	    int nSum = 0;
	    int[] nHistogram = new int[256];
	    GetHistogram(pImageData, nWidth, nHeight, nWidthStep, nHistogram);
	    
	    for (int i = 0; i < 256; i++)
	    {
	        nTotal += nHistogram[i];
	        nSum += (nHistogram[i] * i);
	    }

	    double dMaximum = 0.0;
	    int nThreshold = 0;
	    for (int j = 0; j < 256; j++)
	    {
	        int nBackgroundTotal = 0;
	        int nBackgroundSum = 0;
	        // The background (levels below j) is recomputed from scratch for each j, so the work
	        // is 256x256 steps.
	        for (int i = 0; i < j; i++)
	        {
	            nBackgroundTotal += nHistogram[i];
	            nBackgroundSum += (nHistogram[i] * i);
	        }

	        double dBackgroundMean = 0.0, dObjectMean = 0.0;
	        if (nBackgroundTotal > 0 )
	            dBackgroundMean = nBackgroundSum / nBackgroundTotal;
	        
	        if (nTotal - nBackgroundTotal > 0)
	            dObjectMean = (nSum - nBackgroundSum) / (nTotal - nBackgroundTotal);

	        // The leading double cast makes the whole product floating point, so pixel counts
	        // multiplied together cannot overflow int.
	        double dVariance = (double) nBackgroundTotal * (nTotal - nBackgroundTotal) * (dBackgroundMean - dObjectMean) * (dBackgroundMean - dObjectMean);
	        // Strict comparison keeps the first j on ties. If every variance is 0, as in an image
	        // with a single grey level, the result is 0.
	        if (dVariance > dMaximum)
	        {
	            dMaximum = dVariance;
	            nThreshold = j;
	        }
	    }
	    return nThreshold;
	}

	//Calculates histogram of every color
	boolean GetHistogram(int[] pImageData, int nWidth, int nHeight, int nWidthStep, int[] pHistogram)
	{
		int[] pLine = new int[nWidth];
	    for (int j = 0; j < nHeight; j++)
	    {
	    	// Row j starts at j*nWidthStep, so padding between nWidth and the step is skipped.
	    	cutWidthStep(pLine,j*nWidthStep,pImageData,nWidth);
	    	for (int i = 0; i < nWidth; i++)
	        {
	            pHistogram[pLine[i]]++;
	        }
	    }

	    return true;
	}
	
	private void cutWidthStep(int[] pLine,int offset,int[] pImageData,int nWidthStep){
		System.arraycopy(pImageData, offset, pLine, 0, nWidthStep);
	}
		//=============二值化阈值取值实现完毕===============//
	private int otsu(byte []  src_image,int width , int height)  
	{  
	  double sum = 0.0;  
	  double delta_temp;  
	  double delta_max = 0.0;
	  
	  double w0,w1;  
	  double u0_temp,u1_temp,u0,u1;  
	  int[] pixel_count = new int [256];  
	  float[] pixel_pro=new float[256];  
	  
	  int threshold = 0;  
	   for(int i = 0; i < height; i++)  
	  {  
	  for(int j = 0; j < width; j++)  
	  {  
	  //像素的灰度小于0的时候加256作为下标  
	  int index = src_image[i*width+j]<0 ? src_image[i*width+j]+256 : src_image[i*width+j];  
	  pixel_count[index]++;  //个数递增  
	  sum += (double)src_image[i*width+j]; //灰度值的总和  
	  }  
	  }  
	  //求每种灰度级占图像的比例  
	  for (int i = 0;i< 256;i++)  
	  {  
	  // src_image must hold at least width*height entries, since indexing uses i*width+j.
	  pixel_pro[i] = (float)pixel_count[i]/(height*width);  
	  }  
	  for (int i = 0;i < 256;i++)  
	  {  
	  w0=w1=u0_temp=u1_temp=u0=u1=delta_temp=0.0;  
	  for (int j = 0;j < 256;j++)  
	  {  
	  //背景部分  
	  if (j <= i)   
	  {  
	  //以i为阈值分类，第一类总的概率  
	  w0 += pixel_pro[j];   
	  u0_temp += j*pixel_pro[j];  
	  }  
	  //前景部分  
	  else  
	  {  
	  //以i为阈值分类，第二类总的概率  
	  w1 += pixel_pro[j];     
	  
	  u1_temp += j*pixel_pro[j];  
	  }  
	  }  
	  u0 = u0_temp/w0;  
	  u1 = u1_temp/w1;  
	  // Between-class variance w0*w1*(u0-u1)^2, narrowed to float precision before comparison.
	  delta_temp = (float)(w0 *w1* Math.pow((u0-u1),2)) ;  
	  if(delta_temp > delta_max)  
	  {  
		  delta_max = delta_temp;  
		  threshold = i;  
	  }  
	  }  
	  return threshold;  
	}
	
	
	public Bitmap changeGreyWithOtsu(){  
        image.getPixels(pixels, 0, iw, 0, 0, iw, ih);  
        byte[] b=new byte[pixels.length];
        for(int i=0;i<pixels.length;i++){
        	b[i]=(byte)(Color.red(pixels[i])*0.299+Color.green(pixels[i])*0.587+Color.blue(pixels[i])*0.114);
        }
        int grey=otsu(b,iw,ih);
        for(int i=0;i<pixels.length;i++){
        	// Luminance above the threshold becomes opaque white, which is the -1 that findPieces
        	// looks for. Everything else becomes opaque black.
        	if((int)(b[i]<0?b[i]+256:b[i])>grey){
        		pixels[i]=0xFFFFFFFF;
        	}else{
        		pixels[i]=0xFF000000;
        	}
        }
        image.recycle();
        image=Bitmap.createBitmap(pixels, iw, ih, Bitmap.Config.ARGB_8888);
        return image;
    }
    
	//3x3均值，越界位置按255计
	public static int getAverageColor(int[][] gray, int x, int y, int w, int h){
	       // gray is indexed [x][y] with x<w and y<h. For example, at corner (0,0) five neighbours
	       // fall outside and count as 255, so with zeros inside the result is 1275/9=141.
	       int rs = gray[x][y]
	       + (x == 0 ? 255 : gray[x - 1][y])
	       + (x == 0 || y == 0 ? 255 : gray[x - 1][y - 1])
	       + (x == 0 || y == h - 1 ? 255 : gray[x - 1][y + 1])
	       + (y == 0 ? 255 : gray[x][y - 1])
	       + (y == h - 1 ? 255 : gray[x][y + 1])
	       + (x == w - 1 ? 255 : gray[x + 1][y])
	       + (x == w - 1 || y == 0 ? 255 : gray[x + 1][y - 1])
	       + (x == w - 1 || y == h - 1 ? 255 : gray[x + 1][y + 1]);
	       return rs / 9;
	 }

}
