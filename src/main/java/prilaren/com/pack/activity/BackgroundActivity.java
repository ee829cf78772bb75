/*
 * Lets the user pick a backdrop for an image (a blurred copy of the image itself, a blurred photo
 * from the album, a flat color, a gradient or a pattern) and previews it through an OpenGL surface
 * before saving it as a PNG. Startup is ordered: onCreate binds views and builds the swatches and
 * lists; a delayed loadImageSize fits the image into the container; a worker decodes and scales
 * the bitmap and waits for the GL surface; setupImageViews places the views; initSubviews uploads
 * textures; prepareEditor finally enables drawing. Every backdrop choice sets currentBitmap and
 * calls applyBlur, which builds resultBitmap and queues a texture upload; onDrawFrame composites
 * the textures stored in CutoutEraserHelper. On done, resultBitmap is written to a temp file and
 * returned along with the foreground scale.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.FillGradientListAdapter;
import prilaren.com.pack.adapter.FillPatternListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.freelimit.FreeLimitDialog;
import prilaren.com.pack.feature.tool.FillItem;
import prilaren.com.pack.filter.EraserRenderer;
import prilaren.com.pack.filter.MaskCompositeFilter;
import prilaren.com.pack.helper.ColorPickerHistory;
import prilaren.com.pack.helper.CutoutEraserHelper;
import prilaren.com.pack.helper.FillHelper;
import prilaren.com.pack.helper.PermissionManager;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.util.AnimationUtil;
import prilaren.com.pack.util.BitmapPathExtractor;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.ColorPicker.ColorPickerDialog;
import prilaren.com.pack.view.ColorPickerView2;
import prilaren.com.pack.view.MyImageView;

public class BackgroundActivity extends Activity implements VideoTextureView.Renderer {

    @BindView(R.id.backBtn)
    ImageView backBtn;
    @BindView(R.id.doneBtn)
    ImageView doneBtn;

    @BindView(R.id.container)
    RelativeLayout container;
    //顶部的图片
    @BindView(R.id.imageView)
    MyImageView imageView;

    @BindView(R.id.topLayout)
    RelativeLayout topLayout;
    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @BindView(R.id.rlBottom)
    RelativeLayout rlBottom;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;

    @BindView(R.id.ivImageOri)
    MyImageView ivImageOri;

    @BindView(R.id.ivImageOriMask)
    ImageView ivImageOriMask;

    @BindView(R.id.ivImageAlbum)
    ImageView ivImageAlbum;

    @BindView(R.id.ivImageCustom)
    MyImageView ivImageCustom;

    @BindView(R.id.ivImageCustomMask)
    ImageView ivImageCustomMask;

    @BindView(R.id.rlCustom)
    RelativeLayout rlCustom;

    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView;

    /**
     * Created in setupGlParams around the current origin texture id and handed to every
     * requestRender call; it stays null until initSubviews has run.
     */
    private SurfaceTexture previewTexture;

    @BindView(R.id.rlPickerHint)
    RelativeLayout rlPickerHint;

    @BindView(R.id.rvGradient)
    RecyclerView rvGradient;
    @BindView(R.id.rvTexture)
    RecyclerView rvTexture;

    @BindView(R.id.ivMovePickBack)
    ImageView ivMovePickBack;

    @BindView(R.id.ivMovePickDone)
    ImageView ivMovePickDone;

    @BindView(R.id.ivMovePickColor)
    ImageView ivMovePickColor;
    @BindView(R.id.tvMovePickHint)
    TextView tvMovePickHint;

    @BindView(R.id.sizeSeekBar)
    SeekBar sizeSeekBar;
    @BindView(R.id.blurSeekBar)
    SeekBar blurSeekBar;

    @BindView(R.id.tvBlurBg)
    TextView tvBlurBg;

    /**
     * Path of the image to work on, read from the launching intent's "imagePath" extra; it is
     * decoded twice, once for bounds and once scaled.
     */
    private String imagePath;
    private Bitmap originBitmap;
    /**
     * Fit-center rectangle of the image inside container, in container pixels; it sizes the image
     * view, the GL surface, the color picker overlay and the scaled decode.
     */
    private LayoutUtils.CropRect imageRect;
    /**
     * Source that applyBlur blurs. It may be originBitmap, customBitmap, or a color, gradient or
     * pattern bitmap made for the current selection.
     */
    private Bitmap currentBitmap;
    /**
     * Album photo cropped to originBitmap's aspect ratio; it stays null until a photo comes back
     * from request 1001.
     */
    private Bitmap customBitmap;

    @BindView(R.id.rlColor)
    RelativeLayout rlColor;

    @BindView(R.id.llLeftColor)
    LinearLayout llLeftColor;

    @BindView(R.id.llRightColor)
    LinearLayout llRightColor;
    /**
     * Preset swatch colors from FillHelper, one CircleColorView per entry in llRightColor.
     */
    private int[] colorPalette; // 颜色数据

    @BindView(R.id.llExtractColor)
    LinearLayout llExtractColor;
    @BindView(R.id.lineView)
    View lineView;

    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.rlColorTexture)
    RelativeLayout rlColorTexture;

    @BindView(R.id.tvColorBlur)
    TextView tvColorBlur;
    @BindView(R.id.tvColorColor)
    TextView tvColorColor;
    @BindView(R.id.tvColorTexture)
    TextView tvColorTexture;
    @BindView(R.id.tvColorGradient)
    TextView tvColorGradient;

    @BindView(R.id.rlColorBlur)
    RelativeLayout rlColorBlur;
    @BindView(R.id.rlColorColor)
    RelativeLayout rlColorColor;
    @BindView(R.id.rlColorGradient)
    RelativeLayout rlColorGradient;

    @BindView(R.id.rlColorSubContainer)
    RelativeLayout rlColorSubContainer;

    @BindView(R.id.ivColorPicker)
    ImageView ivColorPicker;
    @BindView(R.id.ivColorPanel)
    ImageView ivColorPanel;
    @BindView(R.id.scrollView)
    HorizontalScrollView scrollView;

    /**
     * Gate for onDrawFrame; set only in prepareEditor, after the textures exist and the views are
     * laid out.
     */
    private boolean previewReady = false;

    private FillPatternListAdapter patternAdapter;
    private FillGradientListAdapter gradientAdapter;

    /**
     * Checked at the end of each onDrawFrame; when true, that frame's pixels are read back and
     * saved by captureAndSave.
     */
    private boolean savePending = false;
    /**
     * Released once by onSurfaceCreated; resizeImage blocks on it so that image views and texture
     * uploads never run before the GL renderer objects exist.
     */
    private CountDownLatch glLatch = new CountDownLatch(1);
    private EraserRenderer renderer;
    private MaskCompositeFilter maskFilter;
    private FrameBuffer frameBuffer;
    /**
     * Latest preview and save output. When it is a separate blurred copy, applyBlur recycles it
     * before replacing it; it is left alone when it aliases currentBitmap, customBitmap or
     * originBitmap.
     */
    private Bitmap resultBitmap = null;
    /**
     * Side length in pixels for every swatch view; each swatch is square.
     */
    private int colorSize;
    private boolean blurBusy = false;
    /**
     * Last blur progress that arrived while a blur was busy; -1 means nothing is waiting.
     */
    private int pendingBlurValue = -1;
    private List<TextView> tabTexts = new ArrayList<>();
    private List<RelativeLayout> tabLayouts = new ArrayList<>();

    private LoadingDialog loadingDialog ;
    private LoadingDialog saveDialog ;

    /**
     * Up to five colors drawn from originBitmap on the loading thread, shown in llExtractColor by
     * loadExtractedColors.
     */
    private List<Integer> extractedColors ;

    /**
     * Current backdrop kind, used for analytics and the pro check: 0 blurred image, 1 flat color,
     * 2 gradient, 3 pattern, as set by the handlers below.
     */
    private int fillMode ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        ButterKnife.bind(this);
        contentReady = false;
        surfaceView.setOpaque(false);
        surfaceView.setRenderer(this);
        imagePath = getIntent().getStringExtra("imagePath");

        EventTracker.logEvent("编辑页面", "边框_背景");
        // Deferred so that container has been laid out. loadImageSize reads its width and height
        // to compute imageRect.
        tabContent.postDelayed(this::loadImageSize, 48);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        
        initTabsAndColors() ;
    }

    /**
     * One shared listener given to every swatch, so that history, preset, extracted and newly
     * picked colors all go through onColorSelected.
     */
    CircleColorView.ColorClickListener colorClickListener ;

    /**
     * Builds the four tabs, the color rows and the gradient and pattern lists. It runs before the
     * image has loaded, so anything that needs originBitmap must tolerate it being null at this
     * point.
     */
    private void initTabsAndColors() {
        rlCustom.setVisibility(View.GONE);
        colorPalette = FillHelper.INSTANCE.getColorArray();
        colorSize = CircleColorView.defaultSize ;

        // tabTexts and tabLayouts are parallel lists: index 0 blur, 1 color, 2 gradient, 3
        // texture. selectTab relies on this order, not on the order in which listeners are set
        // below.
        tabTexts.add(tvColorBlur);
        tabTexts.add(tvColorColor);
        tabTexts.add(tvColorGradient);
        tabTexts.add(tvColorTexture);

        tabLayouts.add(rlColorBlur);
        tabLayouts.add(rlColorColor);
        tabLayouts.add(rlColorGradient);
        tabLayouts.add(rlColorTexture);


        View.OnClickListener tabListener = this::onTabClick;
        tvColorBlur.setOnClickListener(tabListener);
        tvColorColor.setOnClickListener(tabListener);
        tvColorTexture.setOnClickListener(tabListener);
        tvColorGradient.setOnClickListener(tabListener);
        // Selects the blur tab at start. selectTab returns early because originBitmap is still
        // null, so no blur is applied yet.
        tvColorBlur.callOnClick();

        colorClickListener = this::onColorSelected ;

        //颜色左侧显示
        int [] historyColors = ColorPickerHistory.getInstance().getColorArray();
        if(historyColors != null && historyColors.length > 0){
            // Walks the history backwards and inserts each swatch at index 0, so the row ends up
            // in array order: for [A, B, C], C goes in first, then B before it, then A, giving A,
            // B, C.
            for(int i = historyColors.length -1 ; i >= 0  ; i --){
                int color = historyColors[i] ;
                CircleColorView v = new CircleColorView(this);
                v.fillColor = color ;
                v.clickListener = colorClickListener ;
                LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(colorSize, colorSize);
                lpp.rightMargin = ScreenUtil.dp2px(4.0f);
                v.setLayoutParams(lpp);
                llLeftColor.addView(v,0);
            }
        }

        //右侧显示
        for (int i = 0; i < colorPalette.length ; i++) {
            int color = colorPalette[i] ;
            CircleColorView v = new CircleColorView(this);
            v.fillColor = color ;
            v.selected = false ;
            v.clickListener = colorClickListener ;
            LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(colorSize, colorSize);
            lpp.rightMargin = ScreenUtil.dp2px(4.0f);
            llRightColor.addView(v,lpp);
        }

        //取色器点击
        ivColorPicker.setOnClickListener(v->{
            startColorPicker(v);
        });
        //颜色面板点击
        ivColorPanel.setOnClickListener(v->{
            showColorPanel(v) ;
        });

        initGradientList();
        initPatternList();
    }

    private void onTabClick(View v) {
        selectTab((TextView) v);
    }

    /**
     * Makes a single color the backdrop. It clears every other swatch, gradient and pattern
     * selection so that only one source is marked, then marks the tapped swatch.
     */
    private void onColorSelected(CircleColorView v) {
        clearColorSelection() ;
        if (gradientAdapter != null) {
            gradientAdapter.setSelectedItem(null);
        }
        if (patternAdapter != null) {
            patternAdapter.setSelectedItem(null);
        }
        if (v != null){
            v.selected = true;
            v.invalidate();

            if(currentBitmap != null && currentBitmap.isRecycled()){
                if (currentBitmap != originBitmap && currentBitmap != customBitmap) {
                    currentBitmap.recycle();
                }
            }
            // The color bitmap is small but keeps the image's shape: for an 800×600 original the
            // ratio is 1.333, giving a 100×75 bitmap. Calling applyBlur with 0 makes this bitmap
            // the result as it is.
            float aspectRatio = (float) originBitmap.getWidth() / originBitmap.getHeight();
            currentBitmap = BitmapUtil.createColorBitmap(v.fillColor, 100, (int) (100 / aspectRatio));
            applyBlur(0);

            //更新模式:颜色模式
            fillMode = 1 ;
        }
        //居中显示
        scrollToView(v);
    }

    /**
     * 将选中的视图滚动到居中
     */
    private void scrollToView(View childView) {
        // Centers childView in the horizontal scroll view. For a 1080-pixel screen, a 100-pixel
        // child at x 600 and a parent at left 200: p is 490, x is 110, and the scroll goes to 310,
        // which puts the child at 200 + 600 - 310 = 490 on screen, exactly centered.
        final float screenWidth = MyApplication.screenWidth ;
        float p = (screenWidth - childView.getWidth()) / 2.0f;
        int x = (int) (childView.getX() - p);
        View v = (View) childView.getParent();
        int left = v.getLeft();
        scrollView.smoothScrollTo(left + x, 0);
    }

    /**
     * Starts the picker at its center and shows the color of originBitmap's center pixel. It is
     * posted from startColorPicker so that the picker has a measured width and height.
     */
    private void initPickerColor(ColorPickerView2 pickerView){
        if(container == null || pickerView == null)return ;
        if(originBitmap == null || originBitmap.isRecycled())return ;
        Point pt = new Point(pickerView.getWidth()/2,pickerView.getHeight()/2);
        pickerView.touchPoint = pt ;
        int color = originBitmap.getPixel(originBitmap.getWidth()/2, originBitmap.getHeight()/2);
        pickerView.setColor(color);
        ivMovePickColor.setBackgroundColor(color);
    }
    //取色器
    private void startColorPicker(View v) {
        rlPickerHint.setVisibility(View.VISIBLE) ;

        ColorPickerView2 picker = new ColorPickerView2(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageRect.wInt(), imageRect.hInt());
        lp.leftMargin = imageRect.xInt() ;
        lp.topMargin = imageRect.yInt() ;
        container.addView(picker,lp);
        sizeSeekBar.setVisibility(View.INVISIBLE);

        //退出取色
        ivMovePickBack.setOnClickListener(backView->{
            rlPickerHint.setVisibility(View.GONE) ;
            container.removeView(picker);
            sizeSeekBar.setVisibility(View.VISIBLE);
        });
        //确定取色
        ivMovePickDone.setOnClickListener(doneView->{
            container.removeView(picker);

            int color = picker.color ;

            rlPickerHint.setVisibility(View.GONE) ;

            //最多保留5个,移除最旧的颜色
            if (llLeftColor.getChildCount() == 5){
                llLeftColor.removeViewAt(llLeftColor.getChildCount()-1);
            }
            CircleColorView colorView = new CircleColorView(this);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(colorSize,colorSize);
            llp.rightMargin = ScreenUtil.dp2px(4.0f);
            colorView.setLayoutParams(llp);

            colorView.fillColor = color ;
            llLeftColor.addView(colorView,0);
            colorView.clickListener = colorClickListener ;
            // Selects the new swatch as if it had been tapped, so the backdrop switches to the
            // picked color at once.
            colorView.callOnClick();
            ColorPickerHistory.getInstance().addColor(color);

            sizeSeekBar.setVisibility(View.VISIBLE);
        });

        picker.listener = new ColorPickerView2.PickerTouchListener(){
            @Override
            public void onPickPress(Point touchPoint, PointF pressPoint) {
                // Press, move and release positions are scaled by the bitmap size before sampling:
                // a value of 0.5 on a 1000-pixel-wide bitmap samples column 500.
                int color = BitmapUtil.getPixelAt(originBitmap, new PointF(pressPoint.x * originBitmap.getWidth(), pressPoint.y * originBitmap.getHeight()));
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickMove(Point touchPoint, PointF dragPoint) {
                LogUtil.debug("BackgroundActivity", "onTouchMove: "+dragPoint);
                int color = BitmapUtil.getPixelAt(originBitmap, new PointF(dragPoint.x * originBitmap.getWidth(), dragPoint.y * originBitmap.getHeight()));
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickRelease(Point touchPoint, PointF releasePoint) {
                int color = BitmapUtil.getPixelAt(originBitmap, new PointF(releasePoint.x * originBitmap.getWidth(), releasePoint.y * originBitmap.getHeight()));
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }
        } ;

        container.post(()->{
            initPickerColor(picker);
        });
    }

    //点击颜色面板显示
    private void showColorPanel(View v) {
        ColorPickerDialog dialog = new ColorPickerDialog.Builder(this, 0)
                .setHexVisible(true)
                .setOldColorVisible(false)
                .setListener(new ColorPickerDialog.DialogListener() {
                    @Override
                    public void onColorPreview(int color) {
                    }

                    @Override
                    public void onCancel(int color) {
                    }
                    @Override
                    public void onConfirm(int color) {
                        if (llLeftColor.getChildCount() == 5){
                            llLeftColor.removeViewAt(llLeftColor.getChildCount()-1);
                        }
                        CircleColorView v = new CircleColorView(BackgroundActivity.this);
                        v.clickListener = colorClickListener ;
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(colorSize,colorSize);
                        llp.rightMargin = ScreenUtil.dp2px(4.0f);
                        v.setLayoutParams(llp);

                        v.fillColor = color ;
                        llLeftColor.addView(v,0);
                        v.callOnClick();
                        //保存颜色到历史
                        ColorPickerHistory.getInstance().addColor(color);
                    }
                }).build();
        dialog.show();
    }

    //提取颜色
    private void loadExtractedColors() {
        if (extractedColors.size() > 0) {
            for (int i = extractedColors.size() - 1; i >= 0; i--) {
                int color = extractedColors.get(i);
                CircleColorView v = new CircleColorView(this);
                v.fillColor = color ;
                v.clickListener = colorClickListener ;
                LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(colorSize, colorSize);
                lpp.rightMargin = ScreenUtil.dp2px(4.0f);
                v.setLayoutParams(lpp);
                llExtractColor.addView(v,0);
            }
        } else {
            llExtractColor.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }

    //清除所有颜色选中
    private void clearColorSelection() {
        for (int i = 0; i < llExtractColor.getChildCount(); i++) {
            CircleColorView v = (CircleColorView) llExtractColor.getChildAt(i) ;
            if(v.selected){
                v.selected = false ;
                v.invalidate();
            }
        }
        for (int i = 0; i < llLeftColor.getChildCount(); i++) {
            CircleColorView v = (CircleColorView) llLeftColor.getChildAt(i) ;
            if(v.selected){
                v.selected = false ;
                v.invalidate();
            }
        }
        for (int i = 0; i < llRightColor.getChildCount(); i++) {
            CircleColorView v = (CircleColorView) llRightColor.getChildAt(i) ;
            if(v.selected){
                v.selected = false ;
                v.invalidate();
            }
        }
    }

    private void initPatternList() {
        patternAdapter = new FillPatternListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTexture.setLayoutManager(layoutManager);
        rvTexture.setAdapter(patternAdapter);
        patternAdapter.setItems(FillHelper.INSTANCE.getTextureItems());
        // A pattern choice crops the pattern bitmap to originBitmap's aspect ratio, uses it
        // unblurred, and clears the gradient and color selections so that only one source stays
        // marked.
        patternAdapter.setOnItemSelectedListener(item -> {
            fillMode = 3 ;
            if(currentBitmap != null && currentBitmap.isRecycled()){
                if (currentBitmap != originBitmap && currentBitmap != customBitmap) {
                    currentBitmap.recycle();
                }
            }
            Bitmap fillBitmap = FillHelper.INSTANCE.getPatternBitmap(item);
            Bitmap bmp = BitmapUtil.cropToRatio(fillBitmap,
                    (float) originBitmap.getWidth() / originBitmap.getHeight(), true);
            currentBitmap = bmp ;

            applyBlur(0);
            if (gradientAdapter != null) {
                gradientAdapter.setSelectedItem(null);
            }
            clearColorSelection();

            AnimationUtil.scrollToCenter(rvTexture, patternAdapter.getSelectedIndex(), true);
        });
    }

    private void initGradientList() {
        gradientAdapter = new FillGradientListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvGradient.setLayoutManager(layoutManager);
        rvGradient.setAdapter(gradientAdapter);
        List<FillItem> fillItems = FillHelper.INSTANCE.getGradientItems();
        gradientAdapter.setItems(fillItems);
        // Same flow as the pattern list, for gradients, with fillMode 2.
        gradientAdapter.setOnItemSelectedListener(item -> {
            fillMode = 2 ;
            if(currentBitmap != null && currentBitmap.isRecycled()){
                if (currentBitmap != originBitmap && currentBitmap != customBitmap) {
                    currentBitmap.recycle();
                }
            }
            Bitmap fillBitmap = FillHelper.INSTANCE.getGradientBitmap(item);
            Bitmap bmp = BitmapUtil.cropToRatio(fillBitmap,
                    (float) originBitmap.getWidth() / originBitmap.getHeight() , true);
            currentBitmap = bmp ;

            applyBlur(0);
            if (patternAdapter != null) {
                patternAdapter.setSelectedItem(null);
            }
            clearColorSelection();

            AnimationUtil.scrollToCenter(rvGradient, gradientAdapter.getSelectedIndex(), true);
        });
    }


    /**
     * Hides all tab pages, shows the chosen one and brings it to the front. Only the blur tab
     * (index 0) changes the backdrop; the other tabs just show their choices.
     */
    private void selectTab(TextView tabView) {
        for (int i = 0; i < tabTexts.size(); i++) {
            tabTexts.get(i).setSelected(false);
            tabLayouts.get(i).setVisibility(View.INVISIBLE);
        }
        int index = tabTexts.indexOf(tabView);
        if (index == 1) {
            EventTracker.logEvent("编辑页面", "边框_背景_颜色");
        } else if (index == 2) {
            EventTracker.logEvent("编辑页面", "边框_背景_渐变");
        } else if (index == 3) {
            EventTracker.logEvent("编辑页面", "边框_背景_模板");
        } else {
            EventTracker.logEvent("编辑页面", "边框_背景_模糊背景");
        }
        tabLayouts.get(index).setVisibility(View.VISIBLE) ;
        tabView.setSelected(true);
        RelativeLayout frameLayout = tabLayouts.get(index);
        rlColorSubContainer.bringChildToFront(frameLayout);
        if (index == 0) {
            if(originBitmap == null)return ;
            // Going back to blur restores the image whose mask marks it as selected (custom or
            // original), then applies the blur slider's current value.
            if(currentBitmap != customBitmap && ivImageCustomMask.getVisibility() == View.VISIBLE){
                currentBitmap = customBitmap ;
            }else if(currentBitmap != originBitmap && ivImageOriMask.getVisibility() == View.VISIBLE){
                currentBitmap = originBitmap ;
            }

            //模糊背景
            fillMode = 0 ;
            clearColorSelection();
            if (gradientAdapter != null) {
                gradientAdapter.setSelectedItem(null);
            }
            if (patternAdapter != null) {
                patternAdapter.setSelectedItem(null);
            }
            applyBlur(blurSeekBar.getProgress());
        }
    }

    /**
     * Reads only the file's dimensions (inJustDecodeBounds), so nothing is decoded yet. For 90 or
     * 270 degree EXIF rotation the ratio is inverted: a 4000×3000 file rotated 90 degrees gives
     * 0.75 instead of 1.333.
     */
    private void loadImageSize() {
        //求出有效显示区域
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        //将长宽转换成显示的源
        float aspectRatio = (float) options.outWidth / options.outHeight;
        float inputRatio;
        int angle = BitmapUtil.getRotationDegree(imagePath);
        if (angle % 180 != 0) {
            inputRatio = (float) options.outHeight / options.outWidth;
        } else {
            inputRatio = aspectRatio;
        }
        // Container size is used here, which is why onCreate delays this call until after layout.
        // A null result is treated as a load failure that ends the activity.
        imageRect = LayoutUtils.fitCenter(new LayoutUtils.LayoutSize(container.getWidth(), container.getHeight()), inputRatio);

        if(imageRect == null){
            showLoadError();
            return ;
        }

        ThreadUtil.execute(this::resizeImage);
    }

    private void showLoadError() {
        runOnUiThread(() -> {
            showMemoryLimitError();
        });
    }

    /**
     * Runs on a worker thread. It decodes the image at display size, makes it the first blur
     * source, extracts colors, then waits up to 10 seconds for the GL surface before moving back
     * to the main thread. A timeout ends the activity through showMemoryLimitError.
     */
    private void resizeImage() {
        Bitmap bmp = BitmapUtil.loadScaledBitmap(imagePath, (int) imageRect.width, (int) imageRect.height);
        originBitmap = bmp;
        if(originBitmap == null){
            showLoadError();
            return ;
        }
        currentBitmap = originBitmap;

        //提取bitmap颜色
        extractedColors =  BitmapPathExtractor.extractColors(originBitmap, 5);

        try {
            //保证opengl状态正常再继续
            if(!glLatch.await(10, TimeUnit.SECONDS)){
                showLoadError();
                return ;
            }
            ThreadUtil.postToMain(this::setupImageViews);
        } catch (Exception e) {
            LogUtil.error("BackgroundActivity", "resizeImage: ", e);
        }
    }

    /**
     * Places the image view and the GL surface on imageRect, using the same layout params, so that
     * both line up exactly. It then wires the two sliders and schedules texture setup on the
     * surface's queue.
     */
    private void setupImageViews() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        lp.width = imageRect.wInt();
        lp.height = imageRect.hInt();
        lp.leftMargin = imageRect.xInt();
        lp.topMargin = imageRect.yInt();
        imageView.setLayoutParams(lp);
        surfaceView.setLayoutParams(lp);

        imageView.setImageBitmap(originBitmap);
        ivImageOri.setImageBitmap(originBitmap);

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps slider progress to a scale of 0.10 and up: progress 60 gives (60 + 10) /
                // 100 = 0.7, the scale set as the start value below.
                float scale = (progress + 10) / 100f;
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only one blur runs at a time. The latest progress change that arrives while a
                // blur is busy is applied after it. The flag is cleared on the main thread after the
                // texture upload, in resetBlurPending.
                if (blurBusy) {
                    pendingBlurValue = progress;
                    return;
                }
                blurBusy = true;

                ThreadUtil.execute(()->{
                    applyBlur(progress);
                });
            }

            // Touching the blur slider switches back to the image marked as selected, in case a
            // color, gradient or pattern was showing, so that the slider always blurs a photo.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if(currentBitmap != customBitmap && ivImageCustomMask.getVisibility() == View.VISIBLE){
                    currentBitmap = customBitmap ;
                }else if(currentBitmap != originBitmap && ivImageOriMask.getVisibility() == View.VISIBLE){
                    currentBitmap = originBitmap ;
                }
                EventTracker.logEvent("编辑页面", "边框_背景_模糊背景_调节");

                fillMode = 0 ;

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        imageView.setScaleX(0.7f);
        imageView.setScaleY(0.7f);

        // The 48 ms delay lets the new layout params take effect before initSubviews reads
        // surfaceView's size.
        surfaceView.queueEventDelayed(this::initSubviews, 48);
    }

    /**
     * Builds resultBitmap from currentBitmap. A value of 0 uses the source itself; any other value
     * makes a blurred copy. It is synchronized with saveResultImage and updatePreviewTexture so
     * that resultBitmap is never swapped while it is being uploaded or saved. It is called from
     * both the main thread and workers.
     */
    private synchronized void applyBlur(int value) {
        if (mainContainer == null) return;
        if (currentBitmap == null) return;

        // The old result is recycled only when it is a separate blurred copy; recycling an aliased
        // source would break later blurs and views.
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            if (resultBitmap != currentBitmap
                    && resultBitmap != customBitmap
                    && resultBitmap != originBitmap) {
                resultBitmap.recycle();
            }
        }

        if (value == 0) {
            resultBitmap = currentBitmap;
        } else {
            Bitmap blurBitmap = BitmapPathExtractor.blur(currentBitmap, value);
            resultBitmap = blurBitmap;
        }

        surfaceView.queueEvent(this::updatePreviewTexture);
    }

    /**
     * Queued on the surface's event queue. It replaces the origin texture with resultBitmap and
     * deletes the old texture only when the id changed. It then redraws and posts resetBlurPending
     * to the main thread, which ends the blurBusy window.
     */
    private synchronized void updatePreviewTexture() {
        int oldTextureId = CutoutEraserHelper.instance.originTextureId;
        CutoutEraserHelper.instance.originTextureId =
                OpenGlUtils.uploadBitmap(resultBitmap, -1, false);
        if (oldTextureId > 0 && oldTextureId != CutoutEraserHelper.instance.originTextureId) {
            GLES20.glDeleteTextures(1, new int[]{oldTextureId}, 0);
        }
        surfaceView.requestRender(previewTexture);
        ThreadUtil.postToMain(this::resetBlurPending);
    }

    /**
     * Releases the blur gate and starts at most one queued value. With progress events 10, 20 and
     * 30 arriving during one blur, only 30 is kept and run next; 20 is dropped.
     */
    private void resetBlurPending() {
        blurBusy = false;
        if (pendingBlurValue >= 0) {
            final int value = pendingBlurValue;
            pendingBlurValue = -1;
            blurBusy = true;
            ThreadUtil.execute(() -> applyBlur(value));
        }
    }

    /**
     * Final startup step on the main thread. It shows extracted colors, dismisses the loader, and
     * sets previewReady and contentReady, so that onDrawFrame draws and onActivityResult runs
     * results at once. On permission grant it applies a start blur of 40 and, a second later, runs
     * any album result that came back before the editor was ready.
     */
    private void prepareEditor() {
        loadExtractedColors() ;
        if(loadingDialog != null && surfaceView != null){
            loadingDialog.dismiss();
        }
        previewReady = true;
        surfaceView.requestRender(previewTexture);
        contentReady = true;
        PermissionManager.getInstance().check(this,new PermissionManager.PermissionCallback() {
            @Override
            public void onDenied() {
                ToastUtil.show(R.string.Memory_Insufficient);
                // Denied permission ends the activity without a result.
                finish();
            }

            @Override
            public void onGranted() {
                LoadingDialog loadingDialog = new LoadingDialog(BackgroundActivity.this);
                loadingDialog.show();
                ThreadUtil.execute(()->{
                    applyBlur(40);
                    ThreadUtil.postToMainDelayed(()->{
                        if (pendingActivityResult != null){
                            if (mainContainer != null){
                                BackgroundActivity.this.pendingActivityResult.run();
                            }
                        }
                        loadingDialog.dismiss();
                    },1 * 1000);
                });
            }
        });
    }

    /**
     * Runs on the surface's queue. It uploads the original image and CutoutEraserHelper's mask
     * bitmap. The working mask texture starts as the backup texture and is replaced by the
     * framebuffer texture on the first onDrawFrame.
     */
    private void initSubviews() {
        CutoutEraserHelper.instance.originTextureId =
                OpenGlUtils.uploadBitmap(originBitmap, -1, false);
        CutoutEraserHelper.instance.backupTextureId =
                OpenGlUtils.uploadBitmap(CutoutEraserHelper.instance.maskBitmap, -1, false);
        CutoutEraserHelper.instance.maskTextureId =
                CutoutEraserHelper.instance.backupTextureId;

        Log.e("BackgroundActivity", "initSubviews:1 surfaceView"+Thread.currentThread());

        setupGlParams(true);
        // Informs the surface of its size in imageRect terms, because the surface was just laid
        // out to that rectangle.
        surfaceView.onSurfaceTextureSizeChanged(previewTexture, imageRect.wInt(), imageRect.hInt());
        surfaceView.requestRender(previewTexture);

        ThreadUtil.postToMainDelayed(()->{
            prepareEditor() ;
        },1 * 1000);
    }

    /**
     * Wraps the current origin texture in a new SurfaceTexture and resets the eraser renderer with
     * fixed hardness, opacity, aspect ratio and mode. Radius and smart mode are set only on first
     * setup (init true), so a recreated surface keeps the stored values.
     */
    private void setupGlParams(boolean init) {
        Log.e("BackgroundActivity", "setGLParamsOnGLThread: "+init);
        previewTexture = new SurfaceTexture(CutoutEraserHelper.instance.originTextureId);
        renderer.reset();
        renderer.setHardness(1);
        renderer.setOpacity(0.7f);
        float aspect = (float) surfaceView.getWidth() / surfaceView.getHeight();
        renderer.setAspectRatio(aspect);
        renderer.setMode(0);
        if(init){
            // Radius is a fraction of the surface width: an image 1000 pixels wide on a 1000-pixel
            // surface gives 1000 × 0.035 / 1000 = 0.035.
            renderer.setRadius(imageRect.width * 0.035f / surfaceView.getWidth());
            renderer.setSmartMode(0);
        }
    }

    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        Log.e("BackgroundActivity", "onGLSurfaceCreated: ");
        final boolean recreated = (renderer != null) ;

        renderer = new EraserRenderer();
        maskFilter = new MaskCompositeFilter();
        frameBuffer = new FrameBuffer();

        if(recreated)setupGlParams(false);

        // Counts down only once; later surface recreations leave the already released latch as it
        // is.
        if (glLatch != null && glLatch.getCount() > 0) {
            glLatch.countDown();
        }
    }

    @Override
    public void onDrawFrame(SurfaceTexture surfaceTexture) {
        if (!previewReady) return;

        CutoutEraserHelper helper = CutoutEraserHelper.instance;
        int w = (int) (originBitmap.getWidth() * CutoutEraserHelper.instance.scaleFactor);
        int h = (int) (originBitmap.getHeight() * CutoutEraserHelper.instance.scaleFactor);
        frameBuffer.bind(w, h);
        GLES20.glViewport(0, 0, w, h);
        renderer.draw(helper.originTextureId, helper.maskTextureId,
                GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);
        frameBuffer.unbind();
        helper.maskTextureId = frameBuffer.getTextureId();

        Log.e("BackgroundActivity", "onDrawFrame: "+helper.maskTextureId+", "+surfaceView.getWidth()+", "+surfaceView.getHeight());

        GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
        maskFilter.draw(
                helper.originTextureId, helper.maskTextureId,
                GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER
        );
        if(savePending){
            captureAndSave();
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.e("BackgroundActivity", "onGLSurfaceChanged: "+width+", "+height);
    }

    /**
     * Reads back the frame just drawn, writes it as a PNG under the cache ".temp" folder, recycles
     * it and returns its path. It must run on the GL thread right after drawing, which is why it
     * is called from onDrawFrame.
     */
    private void captureAndSave() {
        resultBitmap = readSurfacePixels();
        savePending = false;
        if (resultBitmap == null) {
            ThreadUtil.postToMain(this::showSaveError);
            return;
        }
        // save to cache
        String path = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + ".png";
        FileUtils.saveBitmapAsPng(resultBitmap, path);
        if (!resultBitmap.isRecycled()) resultBitmap.recycle();
        ThreadUtil.postToMain(() -> finishWithPath(path));
    }

    /**
     * Only gradient (2) and pattern (3) selections can be pro; the blur and color modes always
     * return false here.
     */
    private boolean isProItemSelected(){
        if(fillMode == 2){
            FillGradientListAdapter adapter = gradientAdapter ;
            if(adapter != null){
                FillItem item = adapter.getSelectedItem() ;
                if(item != null && item.pro){
                    return true ;
                }
            }
        }
        if(fillMode == 3){
            FillPatternListAdapter adapter = patternAdapter ;
            if(adapter != null){
                FillItem item = adapter.getSelectedItem() ;
                if(item != null && item.pro){
                    return true ;
                }
            }
        }
        return false ;
    }

    /**
     * Copies the surface into an RGBA buffer of width × height × 4 bytes. The 180-degree rotation
     * plus horizontal flip amounts to a vertical flip, matching glReadPixels' bottom-left origin.
     * Any Error, such as running out of memory, yields null.
     */
    private Bitmap readSurfacePixels() {
        int width = surfaceView.getWidth();
        int height = surfaceView.getHeight();
        try {
            ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
            buf.position(0);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buf);

            Bitmap rotated = BitmapUtil.rotate(bitmap, 180);
            Bitmap flipped = BitmapUtil.flipHorizontal(rotated);
            if (rotated != flipped && !rotated.isRecycled()) rotated.recycle();
            return flipped;
        } catch (Error e) {
            return null;
        }
    }

    /**
     * Used for load failures: it closes the loader, reports low memory and ends the activity with
     * RESULT_CANCELED.
     */
    private void showMemoryLimitError() {
        if (loadingDialog != null) loadingDialog.dismiss();
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void showSaveError() {
        if (saveDialog != null) saveDialog.dismiss();
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the saved path as "imagePath" with RESULT_OK.
     */
    private void finishWithPath(String path) {
        if (saveDialog != null) saveDialog.dismiss();
        Intent intent = new Intent();
        intent.putExtra("imagePath", path);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Used by the done path. Besides the path, it returns the foreground view's current scale as
     * "scale", so the caller can size the image over the saved backdrop.
     */
    private void finishWithScale(String path) {
        float scale = imageView.getScaleX();
        Intent intent = new Intent();
        intent.putExtra("imagePath", path);
        intent.putExtra("scale", scale);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * False until prepareEditor finishes. While false, activity results are held in
     * pendingActivityResult.
     */
    private boolean contentReady ;
    /**
     * Holds at most one deferred result; a newer result replaces an older one not yet run. The
     * runnable clears this field itself after running.
     */
    private Runnable pendingActivityResult ;

    //编辑器就绪前先保存结果,就绪后再处理
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        pendingActivityResult = new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode,resultCode,data) ;
                pendingActivityResult = null ;
            }
        } ;
        if(contentReady){
            pendingActivityResult.run() ;
        }
    }

    @OnClick({R.id.backBtn, R.id.doneBtn, R.id.ivImageOri,R.id.ivImageCustom, R.id.ivImageAlbum})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.doneBtn:
                onDoneClick();
                break;

            // Choosing the original or the album thumbnail moves the selection mask and blurs that
            // image at the slider's current value.
            case R.id.ivImageOri:
                ivImageOriMask.setVisibility(View.VISIBLE);
                ivImageCustomMask.setVisibility(View.INVISIBLE);
                currentBitmap = originBitmap ;
                applyBlur(blurSeekBar.getProgress());
                fillMode = 0 ;
                break;
            case R.id.ivImageCustom:
                ivImageOriMask.setVisibility(View.INVISIBLE);
                ivImageCustomMask.setVisibility(View.VISIBLE);
                currentBitmap = customBitmap ;
                applyBlur(blurSeekBar.getProgress());
                fillMode = 0 ;
                break;

            case R.id.ivImageAlbum:
                Intent intent = new Intent(this, NewProjectActivity.class);
                intent.putExtra("willHideCanvas", true);
                intent.putExtra("finishHandlerCode", 1);
                // Request code 1001 is the only one handleActivityResult acts on.
                startActivityForResult(intent, 1001);
                EventTracker.logEvent("编辑页面", "边框_背景_模糊背景_相册");
                break;

        }
    }

    /**
     * When BillingManager.isBillingReady() is false and a pro gradient or pattern is selected,
     * either the VIP screen opens and saving stops, or, if free quota remains, a dialog is shown
     * and saving continues when it is dismissed. When the dialog cannot be shown, or in any other
     * case, saving starts at once.
     */
    private void onDoneClick() {
        if(!BillingManager.isBillingReady()) {
            boolean freeAvailable = StatusManager.getInstance().isFreeLimitAvailable();
            DialogInterface.OnDismissListener onLimitDialogDismissed = (dialog)->{
                onLimitDialogDismissed(dialog);
            } ;
            boolean proItemSelected = isProItemSelected();

            if(proItemSelected){
                //没有免费额度,直接跳转订阅界面
                if(!freeAvailable){
                    VipActivity.launchWithMenu(this, true, 0, 7);
                    return ;
                //有免费额度,使用额度
                }else{
                    boolean showSuccess = FreeLimitDialog.showGifThenShare(BackgroundActivity.this,onLimitDialogDismissed);
                    if(showSuccess)return ;
                }
            }
        }
        proceedToSave() ;
    }

    private void onLimitDialogDismissed(DialogInterface dialog) {
        proceedToSave() ;
    }

    /**
     * Disabling done before the worker starts keeps a second tap from saving twice; the save
     * dialog cannot be cancelled, so the activity stays in place until finishWithScale runs.
     */
    private void proceedToSave() {
        doneBtn.setEnabled(false);
        saveDialog = new LoadingDialog(this);
        saveDialog.show();
        saveDialog.setCancelable(false);
        ThreadUtil.execute(()->{
            saveResultImage();
        });


        switch (fillMode){
            case 0:
                EventTracker.logEvent("编辑页面","边框_背景_模糊背景_确定");
                break;
            case 1:
                EventTracker.logEvent("编辑页面","边框_背景_颜色_确定");
                break;
            case 2:
                EventTracker.logEvent("编辑页面","边框_背景_渐变_确定");
                break;
            case 3:
                EventTracker.logEvent("编辑页面","边框_背景_模板_确定");
                break;
        }
    }

    /**
     * Shares the lock with applyBlur, so the saved PNG is never taken from a resultBitmap in the
     * middle of being replaced.
     */
    private synchronized void saveResultImage() {
        String path = FileUtils.getTempFilePath();
        FileUtils.saveBitmapAsPng(resultBitmap, path);
        ThreadUtil.postToMain(() -> finishWithScale(path));
    }

    /**
     * Ignores results once the activity is going away. Only request 1001 with RESULT_OK is
     * handled; the rest go to the superclass.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (isFinishing() || isDestroyed() || mainContainer == null) return;
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 1001) {
            EventTracker.logEvent("编辑页面", "边框_背景_模糊背景_相册_关闭");
        }
        if (requestCode != 1001 || resultCode != Activity.RESULT_OK){
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Log.e("BackgroundActivity", "onActivityResult: "+resultCode);

        // Works off the main thread. It loads the photo with 2048 as the size argument, crops it
        // to the original's ratio, replaces and recycles the old custom bitmap, and makes it the
        // blur source. Any Throwable, out of memory included, ends in a low-memory toast.
        ThreadUtil.execute(()->{
            try{
                String selectedPath = data.getStringExtra("imagePath");
                if(selectedPath == null)return ;
                Log.e("BackgroundActivity", "onActivityResult: "+selectedPath);
                float screenRatio = (float) originBitmap.getWidth() / originBitmap.getHeight();
                Bitmap src = BitmapUtil.loadBitmap(selectedPath, 2048.0f);
                Bitmap custom = BitmapUtil.cropToRatio(src, screenRatio, true);
                if(custom == null)return ;
                if (customBitmap != null && !customBitmap.isRecycled()) {
                    customBitmap.recycle();
                }
                customBitmap = custom;
                currentBitmap = customBitmap ;
                applyBlur(blurSeekBar.getProgress());

                ThreadUtil.postToMain(this::showCustomImage);
            }catch (Throwable e){
                ThreadUtil.postToMain(() -> ToastUtil.show(R.string.MemoryLimited));
            }
        });
    }

    /**
     * Shows the custom thumbnail and moves the selection mask to it; the blurred backdrop was
     * already queued by handleActivityResult.
     */
    private void showCustomImage() {
        if(mainContainer == null)return ;
        rlCustom.setVisibility(View.VISIBLE);
        ivImageCustom.setImageBitmap(customBitmap);
        ivImageOriMask.setVisibility(View.INVISIBLE);
        ivImageCustomMask.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return to the foreground, but only once setup has created previewTexture.
        if (surfaceView != null && previewTexture != null) {
            surfaceView.requestRender(previewTexture);
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageView != null) imageView.setImageBitmap(null);
        if (ivImageCustom != null) ivImageCustom.setImageBitmap(null);
        if (resultBitmap != null && !resultBitmap.isRecycled()) resultBitmap.recycle();
        if (originBitmap != null && !originBitmap.isRecycled()) originBitmap.recycle();
        if (customBitmap != null && !customBitmap.isRecycled()) customBitmap.recycle();
        if (surfaceView != null) surfaceView.release();
        if (previewTexture != null) previewTexture.release();
        if (frameBuffer != null) frameBuffer.release();
        if (renderer != null) renderer.release();
        if (maskFilter != null) maskFilter.release();
    }


}
