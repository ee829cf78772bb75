/*
 * Shows a two-page tutorial dialog inside a horizontal scroll view, with two picture sets: four
 * left thumbnails that drive imageView1 and two right ones that drive imageView2. Choosing a
 * thumbnail cross-fades the large image and slides a border under it. onCreate binds views,
 * applies the texts and swipe handling, then loads six bitmaps on a worker thread; restartAutoPlay
 * then starts, on the main thread, a carousel in which rotatePictures advances the current page's
 * set once a second. Tapping a thumbnail pauses play for 1.5 s, and lastSwitchTime serves as a
 * token so only the newest scheduled chain keeps running. The loader, rotatePictures and
 * recycleBitmaps share the dialog's monitor as their lock.
 */
package prilaren.com.pack.interactive;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;

public class InteractiveTutorialDialog extends BaseDialog {
    private static final String TAG = "InteractiveTutorialDial";

    @BindView(R.id.borderView1)
    View borderView1;
    @BindView(R.id.imageView1)
    ImageView imageView1;
    @BindView(R.id.btnNext)
    ImageView btnNext;
    @BindView(R.id.tvTips)
    TextView tvTips;
    @BindView(R.id.imageView2)
    ImageView imageView2;
    @BindView(R.id.borderView2)
    View borderView2;
    @BindView(R.id.btnBack)
    ImageView btnBack;
    @BindView(R.id.btnOk)
    TextView btnOk;
    @BindView(R.id.btnCancel)
    TextView btnCancel;
    @BindView(R.id.scrollView)
    HorizontalScrollView scrollView;

    /**
     * Applied in setupViews: a null or empty text hides the matching view, otherwise the view
     * shows it.
     */
    private String message;
    private String okText;
    private String cancelText;

    /**
     * okListener receives the current page; cancelListener receives 1 and only on page 1. With no
     * listener set, the button dismisses the dialog.
     */
    private OnTutorialResultListener okListener;
    private OnTutorialResultListener cancelListener;

    /**
     * 0 is the first page and 1 the second; rotatePictures also passes it to changePicture as the
     * direction, so it picks which picture set rotates.
     */
    private int currentPage = 0;
    /**
     * 300 dp in pixels; scrollToEnd targets twice this offset.
     */
    private final int pageWidth = ScreenUtil.dp2px(300.0F);
    /**
     * Scroll offset saved on ACTION_DOWN and subtracted on ACTION_UP to measure the drag.
     */
    private int touchDownScrollX;
    // 当前左右置换画面索引
    private int leftThumbIndex = 3;
    /**
     * Starts at 1, the right drawable that restartAutoPlay shows first.
     */
    private int rightThumbIndex = 1;
    // 是否自动轮播
    private boolean autoPlayEnabled = false;
    // 上次切换时间，用于丢弃过期的轮播回调
    private long lastSwitchTime = System.currentTimeMillis();
    // 弹窗是否已关闭
    private volatile boolean dismissed = false;

    // 保存位图，便于回收
    private List<Bitmap> leftBitmaps = new ArrayList<>();
    private List<Bitmap> rightBitmaps = new ArrayList<>();
    /**
     * Each drawable wraps the bitmap at the same index. changePicture and restartAutoPlay index
     * these lists directly, so until loading finishes they are empty and every get throws.
     */
    private List<Drawable> leftDrawables = new ArrayList<>();
    private List<Drawable> rightDrawables = new ArrayList<>();

    /**
     * Receives the page number that the pressed button acted on.
     */
    public interface OnTutorialResultListener{
        void onResult(int page);
    }

    /**
     * Only stores the texts; the views exist only after onCreate binds them.
     */
    public InteractiveTutorialDialog(Context context, String message, String okText, String cancelText) {
        super(context, R.style.CommonDialog);
        this.message = message;
        this.okText = okText;
        this.cancelText = cancelText;
    }

    public void setCancelListener(OnTutorialResultListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOkListener(OnTutorialResultListener okListener) {
        this.okListener = okListener;
    }

    @OnClick(R.id.btnBack)
    void clickBack(){
        switchPage(0);
    }

    @OnClick(R.id.btnCancel)
    void clickCancel(){
        // On page 0 this button is labelled Skip by switchPage and just moves to page 1. On page 1
        // it stops autoplay and then reports 1 or dismisses.
        if(currentPage == 0){
            switchPage(1);
        }else{
            autoPlayEnabled = false;
            if(cancelListener != null){
                cancelListener.onResult(1);
            }else{
                dismiss();
            }
        }
    }

    @OnClick(R.id.btnNext)
    void clickNext(){
        switchPage(1);
    }

    @OnClick(R.id.btnOk)
    void clickOk(){
        // Autoplay stops before control passes to the listener. Without a listener the dialog
        // simply closes.
        autoPlayEnabled = false;
        if(okListener != null){
            okListener.onResult(currentPage);
        }else{
            dismiss();
        }
    }

    @OnClick({R.id.thumbView11,R.id.thumbView12,R.id.thumbView13,R.id.thumbView14})
    void clickLeftThumb(View v){
        // The tag must parse as an int that indexes leftDrawables. A null tag throws
        // NullPointerException and a non-numeric one throws NumberFormatException.
        int index = Integer.parseInt(v.getTag().toString());

        int oldIndex = leftThumbIndex;
        leftThumbIndex = index;
        changePicture(0,leftThumbIndex, oldIndex);

        // 暂停自动，一定时间后恢复
        autoPlayEnabled = false;
        // The new stamp makes any rotation already scheduled with an older stamp return early.
        // Only the callback carrying this stamp can resume play after 1.5 s, so after two quick
        // taps only the second one restarts the carousel.
        long switchTime = System.currentTimeMillis();
        lastSwitchTime = switchTime;
        ThreadUtil.postToMainDelayed(() -> resumeLeftAutoPlay(switchTime), 1500L);
    }

    @OnClick({R.id.thumbView21,R.id.thumbView22})
    void clickRightThumb(View v){
        int index = Integer.parseInt(v.getTag().toString());

        int oldIndex = rightThumbIndex;
        rightThumbIndex = index;
        changePicture(1,rightThumbIndex, oldIndex);

        // 暂停自动，一定时间后恢复
        autoPlayEnabled = false;
        long switchTime = System.currentTimeMillis();
        lastSwitchTime = switchTime;
        // Same pause-and-resume token scheme as the left thumbnails, resuming through its own
        // stamp.
        ThreadUtil.postToMainDelayed(() -> resumeRightAutoPlay(switchTime), 1500L);
    }

    /**
     * Sets autoPlayEnabled to true before rotatePictures checks the stamp, so the flag is set even
     * when a newer switch makes that call return at once.
     */
    private void resumeLeftAutoPlay(long switchTime){
        autoPlayEnabled = true;
        rotatePictures(switchTime);
    }

    private void resumeRightAutoPlay(long switchTime){
        autoPlayEnabled = true;
        rotatePictures(switchTime);
    }

    /**
     * Posted to the main thread once loading ends, whether or not loading succeeded; it returns if
     * the dialog has been dismissed.
     */
    private void restartAutoPlay(){
        if (leftDrawables == null || dismissed) return;

        // Shows left drawable 3 and right drawable 1. If loading failed the lists are short, get
        // throws, and the images stay unchanged while the carousel still starts.
        try {
            Drawable left = leftDrawables.get(3);
            Drawable  right = rightDrawables.get(1);
            imageView1.setImageDrawable(left);
            imageView2.setImageDrawable(right);
        }catch (Exception ignore){
            /* 加载失败，但是不停止轮播 */
        }

        // Goes back to page 0 so the left set rotates first.
        switchPage(0);

        autoPlayEnabled = true;
        // Set to 2 so the first rotation computes (2 + 1) % 4 = 3 and fades from drawable 2 into
        // drawable 3, the picture just shown.
        leftThumbIndex = 2;
        long switchTime = System.currentTimeMillis();
        lastSwitchTime = switchTime;
        rotatePictures(lastSwitchTime);
    }

    // 子线程
    private void loadBitmaps(){
        // All six loads and wraps happen outside the lock. If any of them throws, nothing is added
        // and the lists stay empty, but restartAutoPlay is still posted below.
        try {
            Bitmap left1 = BitmapUtil.loadBitmap("interactive/pop_spread/" + "interactive_deerlet_" + "1.webp");
            Bitmap left2 = BitmapUtil.loadBitmap("interactive/pop_spread/" + "interactive_deerlet_" + "2.webp");
            Bitmap left3 = BitmapUtil.loadBitmap("interactive/pop_spread/" + "interactive_deerlet_" + "3.webp");
            Bitmap left4 = BitmapUtil.loadBitmap("interactive/pop_spread/" + "interactive_deerlet_" + "4.webp");

            Bitmap right1 = BitmapUtil.loadBitmap("interactive/pop_spread/" + "interactive_art_" + "1.webp");
            Bitmap right2 = BitmapUtil.loadBitmap("interactive/pop_spread/" + "interactive_art_" + "2.webp");

            Drawable drawable1 = new BitmapDrawable(getContext().getResources(), left1);
            Drawable drawable2 = new BitmapDrawable(getContext().getResources(), left2);
            Drawable drawable3 = new BitmapDrawable(getContext().getResources(), left3);
            Drawable drawable4 = new BitmapDrawable(getContext().getResources(), left4);
            Drawable drawable5 = new BitmapDrawable(getContext().getResources(), right1);
            Drawable drawable6 = new BitmapDrawable(getContext().getResources(), right2);

            // Shares the dialog's monitor with recycleBitmaps, so dismiss cannot recycle halfway
            // through these adds. If dismiss already ran, it found the lists empty, so the bitmaps
            // just added are recycled here instead.
            synchronized (this) {
                leftBitmaps.add(left1);
                leftBitmaps.add(left2);
                leftBitmaps.add(left3);
                leftBitmaps.add(left4);
                rightBitmaps.add(right1);
                rightBitmaps.add(right2);

                leftDrawables.add(drawable1);
                leftDrawables.add(drawable2);
                leftDrawables.add(drawable3);
                leftDrawables.add(drawable4);
                rightDrawables.add(drawable5);
                rightDrawables.add(drawable6);

                if (dismissed) {
                    recycleBitmaps();
                }
            }

        }catch (Throwable ignore){
        }

        ThreadUtil.postToMain(() -> restartAutoPlay());
    }

    /**
     * Returns early until the views are bound. Page 0 shows Next and Skip; any other value shows
     * Back and Close but is stored as given. The tip text set here replaces the message from
     * setupViews, and the scroll is posted 16 ms later.
     */
    private void switchPage(int page){
        if(scrollView == null) return;

        if(page == 0){
            scrollView.postDelayed(() -> scrollToStart(), 16);
            btnNext.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.INVISIBLE);
            btnCancel.setText(R.string.Skip);
            tvTips.setText(R.string.interactive_tutorial_tips);
        }else{
            scrollView.postDelayed(() -> scrollToEnd(), 16);
            btnNext.setVisibility(View.INVISIBLE);
            btnBack.setVisibility(View.VISIBLE);
            btnCancel.setText(R.string.Close);
            tvTips.setText(R.string.interactive_tutorial_tips2);
        }
        currentPage = page;
    }

    /**
     * A direction of 0 fades imageView1 between left drawables over 500 ms and moves borderView1.
     * Any other value uses imageView2 with the right drawables, an 800 ms fade and borderView2.
     */
    private void changePicture(int direction, int newIndex, int oldIndex){
        if(borderView1 == null || borderView2 == null) return;

        Log.e(TAG, "changePicture: "+ oldIndex + "|" + newIndex);

        if(direction == 0){
            // setImage
            float borderX = ScreenUtil.dp2px(33.0F);
            // Border x is 33 dp plus 60 dp per index, for example 33 + 2 × 60 = 153 dp for index
            // 2. An index outside 0 to 3 keeps 33 dp.
            switch (newIndex){
                case 0:
                    borderX = ScreenUtil.dp2px(33.0F);
                    break;
                case 1:
                    borderX = ScreenUtil.dp2px(93.0F);
                    break;
                case 2:
                    borderX = ScreenUtil.dp2px(153.0F);
                    break;
                case 3:
                    borderX = ScreenUtil.dp2px(213.0F);
                    break;
            }
            // A drawable that is not loaded yet makes get throw; the error is only logged and the
            // border still moves.
            try {
                Drawable[] array = new Drawable[2];
                array[0] = leftDrawables.get(oldIndex);
                array[1] = leftDrawables.get(newIndex);
                TransitionDrawable transitionDrawable = new TransitionDrawable(array);
                imageView1.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(500);
            } catch (Throwable t) {
                Log.e(TAG, "changePicture: ", t);
            }

            // move border
            ValueAnimator animator = ValueAnimator.ofFloat(borderView1.getX(), borderX);
            // Starts from the border's current x, so the border glides from wherever it stands.
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Skips the frame if the field has been cleared while the animation is still
                    // running.
                    if (borderView1 == null) {
                        return;
                    }

                    float animatedValue = (float) animation.getAnimatedValue();
                    borderView1.setX(animatedValue);
                }
            });
            animator.start();
        }else{
            // setImage
            float borderX = ScreenUtil.dp2px(78.0F);
            // Right border x is 78 dp for index 0 and 168 dp for index 1; any other index keeps 78
            // dp.
            switch (newIndex){
                case 0:
                    borderX = ScreenUtil.dp2px(78.0F);
                    break;
                case 1:
                    borderX = ScreenUtil.dp2px(168.0F);
                    break;
            }
            try {
                Drawable[] array = new Drawable[2];
                array[0] = rightDrawables.get(oldIndex);
                array[1] = rightDrawables.get(newIndex);
                TransitionDrawable transitionDrawable = new TransitionDrawable(array);
                imageView2.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(800);
            } catch (Throwable t) {
                Log.e(TAG, "changePicture: ", t);
            }

            // move border
            ValueAnimator animator = ValueAnimator.ofFloat(borderView2.getX(), borderX);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (borderView2 == null){
                        return;
                    }

                    float animatedValue = (float) animation.getAnimatedValue();
                    borderView2.setX(animatedValue);
                }
            });
            animator.start();
        }
    }

    /**
     * switchTime is the stamp this chain started with. Once a tap or restart writes a new
     * lastSwitchTime, the old chain ends at the first check. Each step advances the current page's
     * index cyclically: left 3 becomes (3 + 1) % 4 = 0 and right 1 becomes (1 + 1) % 2 = 0. The
     * step then posts itself again 1000 ms later through scheduleRotation, passing the same stamp.
     */
    private synchronized void rotatePictures(long switchTime){
        if(lastSwitchTime != switchTime){
            return;
        }

        if(scrollView == null) return;
        if(!autoPlayEnabled) return;

        if(currentPage == 0){
            int oldIndex = leftThumbIndex;
            leftThumbIndex = (leftThumbIndex + 1) % 4;
            changePicture(currentPage, leftThumbIndex, oldIndex);
        }else{
            int oldIndex = rightThumbIndex;
            rightThumbIndex = (rightThumbIndex + 1) % 2;
            changePicture(currentPage,rightThumbIndex, oldIndex);
        }

        if(autoPlayEnabled){
            scrollView.postDelayed(() -> scheduleRotation(switchTime), 1000L);
        }
    }

    private void loadBitmapsInBackground(){
        ThreadUtil.execute(() -> loadBitmaps());
    }

    /**
     * Runs once in onCreate after binding; each null or empty text hides its view.
     */
    private void setupViews(){
        if(message == null || message.length() == 0){
            tvTips.setVisibility(View.GONE);
        }else{
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText(message);
        }

        if(okText == null || okText.length() == 0){
            btnOk.setVisibility(View.GONE);
        }else{
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setText(okText);
        }

        if (cancelText == null || cancelText.length() == 0){
            btnCancel.setVisibility(View.GONE);
        }else {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelText);
        }

        // The listener only watches touches and decides the page on release.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the scroll view still handle the drag. On release, a drag
                // past 50 dp changes page and a shorter one snaps back. An offset of exactly 0
                // takes the second branch and stays on the current page.
                if(event.getActionMasked() == MotionEvent.ACTION_UP){
                    // If 50 dp equals 100 px, a drag from scroll 0 released at 140 px gives offset
                    // 140 and page 1, while release at 60 px snaps back to page 0.
                    int offset = scrollView.getScrollX() - touchDownScrollX;
                    Log.e(TAG, "onTouch: "+ offset );
                    if(offset > 0){
                        if(offset > ScreenUtil.dp2px(50.0F)){
                            switchPage(1);
                        }else{
                            switchPage(0);
                        }
                    }else{
                        if(Math.abs(offset) > ScreenUtil.dp2px(50.0F)){
                            switchPage(0);
                        }else{
                            switchPage(currentPage);
                        }
                    }
                }else if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
                    touchDownScrollX = scrollView.getScrollX();
                }
                return false;
            }
        });
    }

    private void scrollToStart(){
        scrollView.smoothScrollTo(0,0);
    }

    /**
     * Targets twice pageWidth. HorizontalScrollView.smoothScrollTo stops at the view's maximum
     * offset when that is smaller.
     */
    private void scrollToEnd(){
        scrollView.smoothScrollTo(pageWidth * 2,0);
    }

    /**
     * Forwards the unchanged stamp, so the delayed step belongs to the same chain.
     */
    private void scheduleRotation(long switchTime){
        rotatePictures(switchTime);
    }

    /**
     * Sets dismissed before recycling so that a loader still running sees the flag inside its lock
     * and recycles what it adds; restartAutoPlay also returns once the flag is set.
     */
    @Override
    public void dismiss(){
        autoPlayEnabled = false;
        dismissed = true;
        recycleBitmaps();
        super.dismiss();
    }

    /**
     * Views must be bound before setupViews touches them, and loading starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_interactive_tutorial);
        ButterKnife.bind(this);
        setupViews();
        loadBitmapsInBackground();
    }

    /**
     * Recycles each loaded bitmap that is not recycled yet, so a second call recycles nothing. The
     * lists are not cleared, and the drawables still wrap these bitmaps; drawing a recycled bitmap
     * throws.
     */
    synchronized public void recycleBitmaps(){
        for (int i = 0; i < leftBitmaps.size(); i++) {
            try {
                Bitmap b = leftBitmaps.get(i);
                if(b != null && !b.isRecycled()){
                    b.recycle();
                }
            }catch (Throwable t){
                Log.e(TAG, "destroyResources: ", t );
            }
        }
        for (int i = 0; i < rightBitmaps.size(); i++) {
            try {
                Bitmap b = rightBitmaps.get(i);
                if(b != null && !b.isRecycled()){
                    b.recycle();
                }
            }catch (Throwable t){
                Log.e(TAG, "destroyResources: ", t );
            }
        }
    }
}
