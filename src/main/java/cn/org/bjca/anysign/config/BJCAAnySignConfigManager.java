/*
 * Singleton that measures the screen and loads the signing UI's images from zip archives bundled
 * in the app's assets. refreshScreenMetrics reads DisplayMetrics and sorts the screen into one of
 * three size levels by its diagonal in inches. It also derives the dp-to-pixel ratio, a
 * square-root density scale and the BitmapFactory options used for decoding. Loaders take an entry
 * from the archive, decode it, and keep it in a map of soft references keyed by entry name. At the
 * 10-inch level images are decoded with density scaling; smaller levels skip it.
 * getInstance(Context) must run first. It creates the instance and refreshes metrics on every
 * call. getInstance() refreshes again only after restoreContext has set needReConfig.
 */
package cn.org.bjca.anysign.config;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * SPO的配置文件从底层读取之后，在这里集中进行初始化， 考虑在RunTime的时候调整资源的问题
 * 例如 图标/图片调整大小，调整位置，以适应当前设备的时候 在这里处理一下，然后通过单例的方式提供给外部使用
 */
@NBSInstrumented
public class BJCAAnySignConfigManager {
    /**
     * Entry names inside the BJCAAnySignSignatureCore.data asset archive, read through
     * loadBitmapDrawable or loadNinePatchDrawable.
     */
    private static final String FILE_AA_ROUND_PEN_CAP = "aa_round_pen_cap.png";

    private static final String FILE_BACKGROUND = "supersign_background.png";
    private static final String FILE_BLUE_BTN_N = "blue_btn_n.png";
    private static final String FILE_BLUE_BTN_P = "blue_btn_p.png";
    private static final String FILE_BUBBLE = "bubble.png";
    private static final String FILE_CLEAR_BTN = "clear_btn.png";
    private static final String FILE_COR_HORIZON = "supersign_cor_horizon.png";
    private static final String FILE_COR_VERTICAL = "supersign_cor_vertical.png";
    private static final String FILE_DELETE_BTN = "delete_btn.png";
    private static final String FILE_DELETE_SQUARE_BTN = "delete_btn_square.png";
    private static final String FILE_MARKPEN_BTN_N = "markPen_btn_n.png";
    private static final String FILE_MARKPEN_BTN_P = "markPen_btn_p.png";
    private static final String FILE_PEN = "supersign_pen.png";
    private static final String FILE_PEN_BTN_N = "pen_btn_n.png";
    private static final String FILE_PEN_BTN_P = "pen_btn_p.png";
    private static final String FILE_RED_BTN_N = "red_btn_n.png";
    private static final String FILE_RED_BTN_P = "red_btn_p.png";
    private static final String FILE_SIGN_BACKGROUND = "supersign_signbackground.png";
    private static final String FILE_CANCEL = "supersign_cancel.png";
    private static final String FILE_SAVE = "supersign_save.png";
    private static final String FILE_ACROSS_MI_BACKGROUND = "supersign_across_mi_bj.png";

    /**
     * 5.5', 7', 10' 三种尺寸的屏幕 分别对应三组资源和配置文件
     * 5.5对应的是小屏幕
     */
    public static final int SCREEN_SIZE_5_5_INCH = 0;
    /**
     * Code tests these levels with <= SCREEN_SIZE_7_INCH, so their numeric order matters: every
     * level up to 7 inches counts as a small screen.
     */
    public static final int SCREEN_SIZE_7_INCH = 1;
    public static final int SCREEN_SIZE_10_INCH = 2;
    /**
     * 密度计算因子
     */
    private static final float PT_SCALE = 0.45f;
    /**
     * Baseline density at which one dp equals one pixel. dpToPixelRatio is densityDpi / 160, so
     * 480 dpi gives 3.0.
     */
    private static final int BASE_DENSITY_DPI = 160;

    /**
     * Created once, inside a lock on the class, by getInstance(Context).
     */
    private static BJCAAnySignConfigManager instance;
    /**
     * Set by restoreContext and cleared at the end of refreshScreenMetrics.
     */
    private boolean needReConfig = false;

    // 解码资源图片时使用的密度参数
    private BitmapFactory.Options decodeOptions;

    /**
     * Holds the context stored by saveContext until restoreContext puts it back.
     */
    private Context savedContext;
    /**
     * 屏幕大小： 目前暂时定义为三个level，根据屏幕尺寸自动选取
     * 5.5'对应到SCREEN_SIZE_5_5_INCH;
     * 7'对应到SCREEN_SIZE_7_INCH;
     * 10'及以上对应到SCREEN_SIZE_10_INCH
     */
    private int screenSize = SCREEN_SIZE_10_INCH;

    /**
     * 共用的Bitmap缓冲
     */
    private SoftReference<Bitmap> bitmapBuffer;
    private SoftReference<Bitmap> secondaryBuffer;

    // hint的流水序列号
    private Object hintSerial;

    // 屏幕宽、高像素
    private int screenWidthPixels;
    private int screenHeightPixels;
    /**
     * Stays 0 until the first metrics refresh.
     */
    private int deviceDensity = 0;
    /** 密度因子 */
    private float dpToPixelRatio = 1;
    /**
     * Square root of dpToPixelRatio: a ratio of 2.25 gives 1.5. getFlexablePxSize uses it for
     * small, high-density screens.
     */
    private double densityScale = 1;

    // 记录状态栏的高度
    int statusBarHeight = -1;

    /**
     * Always set to the application context, so the singleton does not keep an Activity alive.
     */
    private Context context;

    /**
     * Soft references let the garbage collector drop images under memory pressure. A cleared entry
     * is reloaded from its archive on the next request.
     */
    private HashMap<String, SoftReference<Drawable>> drawableCache;
    private String dataPath;
    private String assetName;

    /**
     * The caller's context is passed on to refreshScreenMetrics so that an Activity can schedule
     * the status-bar read.
     */
    private BJCAAnySignConfigManager(Context context) {
        this.context = context.getApplicationContext();
        refreshScreenMetrics(context);
        drawableCache = new HashMap<String, SoftReference<Drawable>>();
    }

    /*
    ================
    = floatToInt
    ================
    */

    private static final int floatToInt(float f) {
        return (int) f;
    }

    /*
    ================
    = loadNinePatchDrawable
    ================
    */

    private Drawable loadNinePatchDrawable(String pszName) {
        try {
            SoftReference<Drawable> drawRef;
            Drawable selectDraw;

            // A reference may still be present after the collector has cleared its drawable; in
            // that case the code falls through and reloads.
            drawRef = drawableCache.get(pszName);
            if (drawRef != null) {
                selectDraw = drawRef.get();
                if (selectDraw != null) {
                    return selectDraw;
                }
            }

            // Returns null when no entry has this name, and then nothing is cached and the method
            // returns null.
            byte[] bytes = readAssetZipEntry("BJCAAnySignSignatureCore.data", pszName);

            if (bytes != null) {
                ByteArrayInputStream is = new ByteArrayInputStream(bytes);
                if (context != null) {
                    // Small screens decode without the density options; the 10-inch level passes
                    // decodeOptions so the image scales from 160 dpi to the device density.
                    if (screenSize <= SCREEN_SIZE_7_INCH) {
                        selectDraw = NinePatchDrawable.createFromResourceStream(context.getResources(),
                                null, is, null, null);
                    } else {
                        selectDraw = NinePatchDrawable.createFromResourceStream(context.getResources(),
                                null, is, null, decodeOptions);
                    }
                } else {
                    // With no context there are no Resources, so the stream is decoded without
                    // density information.
                    selectDraw = NinePatchDrawable.createFromStream(is, null);
                }
                // 将指定的缓存放入Hash缓存中
                drawableCache.put(pszName, new SoftReference<Drawable>(
                        selectDraw));
                return selectDraw;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * 获取设备的宽、高、密度 <br>
     * 设置相应的参数值
     */
    private void refreshScreenMetrics() {
        // Uses the stored application context, which is never an Activity, so this path does not
        // post the status-bar updater.
        refreshScreenMetrics(context);
    }

    // caller: the context handed in; an Activity's window gives the status-bar height
    private void refreshScreenMetrics(Context caller) {
        // Screen metrics always come from the stored context's default display, not from caller.
        DisplayMetrics dm = new DisplayMetrics();

        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);

        screenWidthPixels = dm.widthPixels;
        screenHeightPixels = dm.heightPixels;

        // The int pixel count divided by the float dpi gives inches, squared here for the
        // diagonal. For example, 1080 px at 400 dpi is 2.7 in, squared 7.29. Adding 1920/400 =
        // 4.8, squared 23.04, gives a diagonal of about 5.51 in, which selects the 5.5-inch level.
        double widthInch = Math.pow((screenWidthPixels / dm.xdpi), 2);
        double heightInches = Math.pow((screenHeightPixels / dm.ydpi), 2);
        // 设置屏幕适配级别参数

        if ("GIONEE GN5007".equals(Build.MODEL)
                || "GIONEE GN5007L".equals(Build.MODEL)) {
            // The two models named above are placed at the 7-inch level whatever their measured
            // diagonal.
            screenSize = SCREEN_SIZE_7_INCH;
        } else {
            // Diagonals above 7.5 in give the 10-inch level and diagonals below 6.0 in give the
            // 5.5-inch level; anything from 6.0 to 7.5 inclusive falls to 7 inches.
            if (Math.sqrt(widthInch + heightInches) > 7.5f) {
                screenSize = BJCAAnySignConfigManager.SCREEN_SIZE_10_INCH;

            }else if(Math.sqrt(widthInch + heightInches) < 6.0f){

                screenSize = BJCAAnySignConfigManager.SCREEN_SIZE_5_5_INCH;

            } else {
                screenSize = BJCAAnySignConfigManager.SCREEN_SIZE_7_INCH;
            }
        }

        deviceDensity = dm.densityDpi;
        dpToPixelRatio = (deviceDensity / (float) BASE_DENSITY_DPI);

        // A ratio of 3.0 (480 dpi) gives a densityScale of about 1.732.
        densityScale = Math.pow(dpToPixelRatio, 0.5);

        // 设置9Patch绘图需要用到的参数
        decodeOptions = new BitmapFactory.Options();
        // BitmapFactory scales decoded pixels by inTargetDensity / inDensity, so a 50-pixel image
        // at 320 dpi decodes 100 pixels wide.
        decodeOptions.inDensity = BASE_DENSITY_DPI;
        decodeOptions.inScreenDensity = deviceDensity;
        decodeOptions.inTargetDensity = deviceDensity;

        // Only an Activity has a window to measure. Posting to the content view defers the read
        // until the view is attached and laid out, so statusBarHeight is set later, not during
        // this call.
        if (caller instanceof Activity) {
            Window window = ((Activity) caller).getWindow();
            View viewTree = window.findViewById(android.R.id.content);
            viewTree.post(new StatusBarHeightUpdater(this,window));
        }


        // Cleared last, after every derived value has been recomputed.
        needReConfig = false;
    }

    /**
     * Recomputes the density-derived values and decodeOptions as refreshScreenMetrics does, but
     * leaves the pixel size and screen level unchanged.
     */
    private void setDeviceDensity(int density) {

        deviceDensity = density;
        dpToPixelRatio = (deviceDensity / (float) BASE_DENSITY_DPI);

        densityScale = Math.pow(dpToPixelRatio, 0.5);

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inDensity = BASE_DENSITY_DPI;
        decodeOptions.inScreenDensity = deviceDensity;
        decodeOptions.inTargetDensity = deviceDensity;
    }

    /**
     * Scans the archive's entries in order and returns the bytes of the first one whose name
     * matches exactly, or null if none does. An IOException, for example a missing asset, reaches
     * the caller.
     */
    private byte[] readAssetZipEntry(String zipFileName, String fileName)
            throws IOException {


        InputStream fileStream = context.getAssets().open(zipFileName);
        ZipInputStream zipIs = null;
        byte[] retBytes = null;
        zipIs = new ZipInputStream(fileStream);

        ZipEntry ze;
        while ((ze = zipIs.getNextEntry()) != null) {

            if (ze.getName().equals(fileName)) {
                ByteArrayOutputStream byteOs = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024];
                int count;

                // read returns -1 at the end of the current entry, not the whole archive, so only
                // this entry is copied, in 1 KB chunks.
                while ((count = zipIs.read(buffer, 0, buffer.length)) != -1) {
                    byteOs.write(buffer, 0, count);
                }
                byteOs.flush();

                retBytes = byteOs.toByteArray();

                break;
            }

        }
        // Closing the ZipInputStream also closes the wrapped asset stream.
        zipIs.close();
        return retBytes;

    }

    /*
    ================
    =  loadBitmapDrawable
    ================
    */

    private Drawable loadBitmapDrawable(String pszName) {

        // Same cache-then-load flow as loadNinePatchDrawable, but it produces a plain
        // BitmapDrawable.
        try {
            Drawable selectDraw;
            SoftReference<Drawable> drawRef;
            drawRef = drawableCache.get(pszName);

            if (drawRef != null) {
                selectDraw = drawRef.get();
                if (selectDraw != null) {
                    return selectDraw;
                }
            }

            byte[] bytes = readAssetZipEntry("BJCAAnySignSignatureCore.data", pszName);
            if (bytes != null) {
                // This refers to the shared decodeOptions object, not a copy, so a later metrics
                // refresh replaces what new decodes use.
                BitmapFactory.Options options = this.decodeOptions;
                if (context != null) {
                    if (screenSize <= SCREEN_SIZE_7_INCH) {
                        selectDraw = new BitmapDrawable(context.getResources(), NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length, null));
                    } else {
                        selectDraw = new BitmapDrawable(context.getResources(), NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length, options));
                    }
                } else {
                    if (screenSize <= SCREEN_SIZE_7_INCH) {
                        selectDraw = new BitmapDrawable(NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length, null));
                    } else {
                        selectDraw = new BitmapDrawable(NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length, options));
                    }
                }
                // 将指定的缓存放入Hash缓存中
                drawableCache.put(pszName, new SoftReference<Drawable>(
                        selectDraw));
                return selectDraw;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * 重新配置
     */
    private void resetConfig() {
        // The cache is replaced after the refresh so drawables decoded at the old density are not
        // handed out again.
        refreshScreenMetrics();
        
        drawableCache = new HashMap<String, SoftReference<Drawable>>();

    }

    /**
     * 设置屏幕适配的参数
     *
     * @param screenSize
     */
    private void setScreenSize(int screenSize) {
        // The value holds only until the next refreshScreenMetrics, which recomputes the level
        // from the display.
        this.screenSize = screenSize;
    }

    /**
     * Loads from the XSSP.data archive but shares drawableCache, which is keyed by entry name
     * alone. If both archives hold the same name, whichever was loaded first is returned.
     */
    public Drawable loadXsspDrawable(String pszName) {
        try {
            Drawable selectDraw;
            SoftReference<Drawable> drawRef;
            drawRef = drawableCache.get(pszName);

            if (drawRef != null) {
                selectDraw = drawRef.get();
                if (selectDraw != null) {
                    return selectDraw;
                }
            }

            byte[] bytes = readAssetZipEntry("XSSP.data", pszName);
            if (bytes != null) {
                BitmapFactory.Options options = this.decodeOptions;
                if (context != null) {
                    if (screenSize <= SCREEN_SIZE_7_INCH) {
                        selectDraw = new BitmapDrawable(context.getResources(), NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length, null));
                    } else {
                        selectDraw = new BitmapDrawable(context.getResources(), NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length, options));
                    }
                } else {
                    if (screenSize <= SCREEN_SIZE_7_INCH) {
                        selectDraw = new BitmapDrawable(NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length, null));
                    } else {
                        selectDraw = new BitmapDrawable(NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length, options));
                    }
                }
                // 将指定的缓存放入Hash缓存中
                drawableCache.put(pszName, new SoftReference<Drawable>(
                        selectDraw));
                return selectDraw;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }


    /*
    ================
    =  getStateListDrawable
    ================
    */

    private StateListDrawable getStateListDrawable(String pszName) {
        // Returns the cached list or a new empty StateListDrawable for the caller to fill with
        // states. pszName must not be the key of an image entry, or the cast throws
        // ClassCastException.
        SoftReference<Drawable> drawRef;
        drawRef = this.drawableCache.get(pszName);

        // 如果有缓存 直接取得返回
        if (drawRef != null) {
            StateListDrawable cached = (StateListDrawable) drawRef.get();
            if (cached != null) {
                return cached;
            }
        }

        // 如果没有就新建
        StateListDrawable stateListDrawable = new StateListDrawable();
        drawableCache.put(pszName, new SoftReference<Drawable>(
                stateListDrawable));
        return stateListDrawable;
    }


    // ------------------------ 实时签批环境设置

    /*
    ================
    =  getInstance
    ================
    */

    public static BJCAAnySignConfigManager getInstance() {
        // Requires an earlier getInstance(Context). The refresh here uses the stored application
        // context.
        if (instance.needReConfig)
            instance.refreshScreenMetrics();
        return instance;
    }

    /**
     * 设置当前配置对象的上下文
     *
     * @param context
     * @return
     */
    public static BJCAAnySignConfigManager getInstance(Context context) {
        // The instance is created only once. Every later call still replaces the context when one
        // is given and re-measures the screen.
        if (instance == null) {
            synchronized (BJCAAnySignConfigManager.class) {
                if (instance == null)
                    instance = new BJCAAnySignConfigManager(context);
            }
        }
        if (context != null)
            instance.context = context.getApplicationContext();
        // Passing the caller's own context, not the application context, lets an Activity caller
        // schedule the status-bar read.
        instance.refreshScreenMetrics(context);
        return instance;

    }

    // 如需要则重新配置
    public void checkNeedReConfig() {
        if (needReConfig) {
            refreshScreenMetrics();
        }
    }

    /**
     * 清空缓存中的所有Bitmap，此动作将导致界面元素没有Bitmap导致内存占用量迅速降低。
     */
    public void clearBuffer() {
        // The bitmap is recycled only if the soft reference still holds it, and the reference is
        // dropped only in that case.
        if (drawableCache != null) {
            drawableCache.clear();
        }
        if (bitmapBuffer != null) {
            Bitmap bitmap = bitmapBuffer.get();
            if (bitmap != null) {
                bitmap.recycle();
                bitmapBuffer = null;
            }
        }
    }

    /*
    ================
    =  dipToPixel
    ================
    */

    public float dipToPixel(float dip) {
        // No rounding: 10 dip at a ratio of 1.5 gives 15.0.
        return dip * dpToPixelRatio;
    }

    public int dipToPixel(int dip) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 5 dip at a ratio of 1.75 is
        // 8.75 + 0.5 = 9.25, so 9.
        return (int) (dip * dpToPixelRatio + 0.5f);
    }

    // ------------------------ drawable get

    /**
     * @return 抗锯齿铅笔头
     */
    public Drawable getAARoundPenCap() {
        return loadBitmapDrawable(FILE_AA_ROUND_PEN_CAP);
    }

    /**
     * 获取应用的可用高度，去掉状态栏的实际高度
     *
     * @return
     */
    public int getAppUsableAreaHeight() {
        // statusBarHeight starts at -1 and is set only when the posted StatusBarHeightUpdater
        // runs.
        return screenHeightPixels - statusBarHeight;
    }

    /**
     * 获取应用可用高度,不去掉状态栏的实际高度
     *
     * @return
     */
    public int getAppUsableAreaHeightFullScreen() {
        return screenHeightPixels;
    }

    /*
    ================
    =  getBitmapBuffer
    ================
    */

    public Bitmap getBitmapBuffer() {
        // Returns null if no buffer was set or the collector reclaimed it.
        if (bitmapBuffer != null) {
            return bitmapBuffer.get();
        }

        return null;
    }

    /*
    ================
    = getBubble
    ================
    */

    public Drawable getBubble() {
        // Loaded as a nine-patch so the bubble can stretch without distorting its edges.
        return loadNinePatchDrawable(FILE_BUBBLE);
    }

    /*
    ================
    = getDeviceDensity
    ================
    */

    public int getDeviceDensity() {
        return deviceDensity;
    }


    /**
     * 获取密度
     *
     * @return
     */
    public float getDpToPixalRatio() {
        return dpToPixelRatio;
    }

    /**
     * 获取适应当前设备屏幕大小的值
     *
     * @param f
     * @return
     */
    public float getFitPxSize(float f) {
        // Below the 10-inch level the value passes through unchanged; at 10 inches it is treated
        // as dp, so 20 at a ratio of 2.0 becomes 40.0.
        float result = f;
        if (screenSize <= SCREEN_SIZE_7_INCH) {
            result = f;
        } else {
            result = dipToPixel(f);
        }

        return result;

    }

    /**
     * 获取适应当前屏幕大小的值
     *
     * @param a
     * @return
     */
    public int getFitPxSize(int a) {
        int result = a;
        if (screenSize <= SCREEN_SIZE_7_INCH) {
            result = a;
        } else {
            // Rounded through the int dipToPixel overload.
            result = dipToPixel(a);
        }

        return result;

    }

    /**
     * 屏幕大小发生大幅变化时，调整图片大小，跟Density相关
     *
     * @return
     */
    public int getFlexablePxSize(int a) {
        // On small screens, densities from 160 up to but not including 240 leave the value as it
        // is. Densities below 160 scale it down: at 120 dpi, 40 becomes 30. Densities of 240 and
        // above use the square-root scale: at 480 dpi, 40 becomes (int) 69.28 = 69. At the 10-inch
        // level the value is always converted as dp.
        int density = deviceDensity;

        int result = a;


        if (screenSize <= SCREEN_SIZE_7_INCH) {

            if (density >= DisplayMetrics.DENSITY_MEDIUM && density < DisplayMetrics.DENSITY_HIGH) {
                result = a;
            } else if (density <= DisplayMetrics.DENSITY_MEDIUM) {
                result = dipToPixel(a);
            } else {
                result = (int) (densityScale * a);
            }
        } else {
            result = dipToPixel(a);

        }
        return result;
    }

    /**
     * 获取hint的序列号
     *
     * @return hint的序列号
     */
    public Object getHintSerial() {
        return hintSerial;
    }

    /*
    ================
    = getRowBlueBtnN
    ================
    */

    public Drawable getRowBlueBtnN() {
        return loadBitmapDrawable(FILE_BLUE_BTN_N);
    }

    /*
    ================
    = getRowBlueBtnP
    ================
    */

    public Drawable getRowBlueBtnP() {
        return loadBitmapDrawable(FILE_BLUE_BTN_P);
    }

    /*
    ================
    = getRowClearBtn
    ================
    */

    public Drawable getRowClearBtn() {
        return loadBitmapDrawable(FILE_CLEAR_BTN);
    }

    /*
    ================
    = getRowMarkpenBtnN
    ================
    */

    public Drawable getRowMarkpenBtnN() {

        return loadBitmapDrawable(FILE_MARKPEN_BTN_N);
    }

    /*
    ================
    = getRowMarkpenBtnP
    ================
    */

    public Drawable getRowMarkpenBtnP() {
        return loadBitmapDrawable(FILE_MARKPEN_BTN_P);
    }

    /*
    ================
    = getRowPenBtnN
    ================
    */

    public Drawable getRowPenBtnN() {
        return loadBitmapDrawable(FILE_PEN_BTN_N);
    }

    /*
    ================
    = getRowPenBtnP
    ================
    */

    public Drawable getRowPenBtnP() {
        return loadBitmapDrawable(FILE_PEN_BTN_P);
    }

    /*
    ================
    = getRowRedBtnN
    ================
    */

    public Drawable getRowRedBtnN() {
        return loadBitmapDrawable(FILE_RED_BTN_N);
    }

    /*
    ================
    = getRowRedBtnP
    ================
    */

    public Drawable getRowRedBtnP() {
        return loadBitmapDrawable(FILE_RED_BTN_P);
    }

    /**
     * @return 屏幕的高度
     */
    public int getScreenHeightPixals() {
        return screenHeightPixels;
    }

    /**
     * 获取屏幕大小
     *
     * @return
     */
    public int getScreenSize() {
        return screenSize;
    }

    /**
     * @return 屏幕的宽度
     */
    public int getScreenWidthPixals() {
        return screenWidthPixels;
    }

    /**
     * @return 获取状态栏的高度
     */
    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * @return 取消按钮
     */
    public Drawable getSuperCancel() {
        return loadBitmapDrawable(FILE_CANCEL);
    }

    /**
     * @return 保存按钮
     */
    public Drawable getSuperSave() {
        return loadBitmapDrawable(FILE_SAVE);
    }

    /**
     * @return 签批中背景
     */
    public Drawable getSuperSignAcrossMiBackground() {
        return loadBitmapDrawable(FILE_ACROSS_MI_BACKGROUND);
    }

    /**
     * @return 实时签批页面的背景图
     */
    public Drawable getSuperSignBackground() {
        return loadBitmapDrawable(FILE_BACKGROUND);
    }

    /**
     * @return 水平分割线
     */
    public Drawable getSuperSignCorHorizon() {
        return loadBitmapDrawable(FILE_COR_HORIZON);
    }

    /**
     * @return 竖直分割线
     */
    public Drawable getSuperSignCorVertical() {
        return loadBitmapDrawable(FILE_COR_VERTICAL);
    }

    /**
     * @return 删除已存在的签批的按钮图片
     */
    public Drawable getSuperSignDeleteSigned() {
        return loadBitmapDrawable(FILE_DELETE_BTN);
    }

    /**
     * @return 方形删除按钮图片
     */
    public Drawable getSuperSignDeleteSquareSigned() {
        return loadBitmapDrawable(FILE_DELETE_SQUARE_BTN);
    }

    /**
     * @return 铅笔
     */
    public Drawable getSuperSignPen() {
        return loadBitmapDrawable(FILE_PEN);
    }

    /**
     * @return 签名背景图片
     */
    public Drawable getSuperSignSignBackground() {
        return loadBitmapDrawable(FILE_SIGN_BACKGROUND);
    }

    /**
     * @return 获取系统的状态栏的实际高度，取不到时返回默认值
     */
    public int getSystemBarHeight() {
        if (context != null) {
            try {

                Resources res = context.getResources();
                // Looks up the platform's own status_bar_height dimension by name; a result of 0
                // means no such resource.
                int resourceId = res.getIdentifier("status_bar_height",
                        "dimen", "android");
                if (resourceId > 0) {
                    return res.getDimensionPixelSize(resourceId);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        // Fallback of 48 dp, for example 96 px at a ratio of 2.0.
        return dipToPixel(48);
    }

    /**
     * @return 当前设备是否为七寸、五寸
     */
    public boolean isBelow7InchDevice() {
        return (this.screenSize <= SCREEN_SIZE_7_INCH);
    }

    /**
     * 判断是否是FHD1080p 的分辨率
     *
     * @return
     */
    public boolean isFHDScreenRes() {
        // Compares the pixel count, so 1080x1920 qualifies in either orientation, as does any
        // other size with at least 2,073,600 pixels.
        return (this.screenWidthPixels * screenHeightPixels >= 1920 * 1080);
    }

    /**
     * 判断是否为签名数据类型
     *
     * @param _dataType
     * @return
     */
    public boolean isSignDataType(int _dataType) {
        // Both ranges include their ends: 20 to 39 and 200 to 399.
        return ((_dataType >= 20 && _dataType <= 39)
            || (_dataType >= 200 && _dataType <= 399));
    }

    /**
     * 将像素值转换为逻辑分辨率对应的值
     * 计算公式 pixals / （设备密度 / 基准密度） + 1
     *
     * @param pixals 像素值
     * @return 逻辑分辨率对应的值
     */
    public int pixelToDp(int pixals) {
        // Truncates after adding 1, so 300 px at a ratio of 2.0 gives 151.
        return (int) (pixals / dpToPixelRatio + 1);
    }

    /**
     * 将像素值转成点，然后返回
     *
     * @param pixals
     * @return 点值
     */
    public int pixelToPt(int pixals) {
        // 300 px at a ratio of 2.0 is 150 dp; times 0.45 that is 67.5, plus 1 is 68.5, truncated
        // to 68.
        return (int) (((pixals / dpToPixelRatio) * PT_SCALE) + 1);
    }

    /**
     * 释放缓存的图片以及上下文引用
     */
    public void recycle() {
        // Drops the cached images first, then both context references.
        clearBuffer();
        context = null;
        savedContext = null;
    }

    public void restoreContext() {
        this.context = this.savedContext;
        // Metrics are refreshed on the next getInstance() or checkNeedReConfig, not here.
        needReConfig = true;
    }

    public void saveContext() {
        this.savedContext = this.context;
    }

    /**
     * 设置内存缓冲的Bitmap对象 该方法需要和getBitmapBuffer配套使用。
     *
     * @param bitmapBuffer
     */
    public void setBitmapBuffer(Bitmap bitmapBuffer) {

        // Only the old reference is cleared; the old bitmap is not recycled, so its owner must
        // release it.
        if (this.bitmapBuffer != null) {
            this.bitmapBuffer.clear();
        }

        this.bitmapBuffer = new SoftReference<Bitmap>(bitmapBuffer);
    }

    public void setContext(Context context) {
        // Stores the application context but measures with the given context, so an Activity also
        // gets its status-bar height read.
        this.context = context.getApplicationContext();
        refreshScreenMetrics(context);
    }

    /**
     * 设置hint的流水序列号
     *
     * @param hintSerial hint的流水序列号
     */
    public void setHintSerial(Object hintSerial) {
        this.hintSerial = hintSerial;
    }

}
