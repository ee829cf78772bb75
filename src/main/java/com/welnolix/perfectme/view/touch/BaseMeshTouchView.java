/*
 * Turns touch gestures into panning, pinch-zoom and an edge bounce of a TargetMeshView, and maps
 * face rectangles and landmark points from image coordinates into this view's coordinates.
 * onTouchEvent routes DOWN, MOVE, POINTER_DOWN, POINTER_UP and UP events to dragMesh,
 * startPinch/updatePinch/applyZoom and snapToBounds, then hands them to the abstract hooks that
 * subclasses implement. When originTargetMeshView is set, it gets the same pinch translation and
 * scale and the same bounce as the main mesh. targetMeshView must be set before touch or landmark
 * input arrives, because most paths read its verts, margins, scale and translation directly.
 */
package com.welnolix.perfectme.view.touch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnolix.perfectme.detect.FaceDetectManager;
import com.welnolix.perfectme.util.TickTimer;
import com.welnolix.perfectme.util.Vector2;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.cerdillac.phototoom.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//触屏控制相关
public abstract class BaseMeshTouchView extends View {
    /**
     * Milliseconds; onTouchEvent rejects a DOWN that arrives sooner than this after the last UP.
     */
    private final int tapTimeout = 200;

    /**
     * Landmark points as flat x,y pairs. After setLandmark runs they are in view coordinates with
     * the mesh margins added.
     */
    public int[] landmarks;
    /**
     * Keys are positions in landmarks; values are the indices into targetMeshView.verts of the
     * mesh vertex nearest that coordinate, clamped by setLandmark.
     */
    public Map<Integer, Integer> landmarkIndexMap;
    public Map<Integer, float[]> landmarkCoords = new HashMap<>();

    public List<FaceInfoBean> faces;
    /**
     * getDetectOnlineCenter creates this lazily as an empty Point, so that getter never returns
     * null.
     */
    private Point detectOnlineCenter;
    /**
     * updateCenter sets this to half the view size, and each ACTION_UP overwrites it with the
     * finger-up position.
     */
    public float centerX;
    public float centerY;
    public Bitmap detectBitmap;

    public TargetMeshView targetMeshView;
    /**
     * Optional second mesh that follows the main mesh in pinch and bounce; every use is guarded by
     * a null check.
     */
    public TargetMeshView originTargetMeshView;
    private Bitmap step1Icon;
    private Bitmap searchIcon;
    private Bitmap step2Icon;
    private int rotateAngle;
    /**
     * Last finger position used by dragMesh; reset on DOWN and advanced only when a drag actually
     * moves the mesh.
     */
    float downX, downY;

    public boolean panEnabled = true;
    /**
     * When false, a single-finger MOVE skips dragMesh, and ACTION_UP bounces only if a pinch
     * happened in the gesture.
     */
    public boolean dragEnabled = true;
    /**
     * Makes snapToBounds return at once, so no bounce runs.
     */
    public boolean animationLocked = false;
    /**
     * A pinch still pans the meshes, but applyZoom leaves their scale untouched.
     */
    public boolean scaleLocked = false;

    /**
     * saveOffset writes the offsets at the start of snapToBounds; originalScale keeps the mesh
     * scale from before setLandmark resets it to 1.
     */
    public float savedOffsetX, savedOffsetY, originalScale;

    // 方法方便拓展调用使用
    protected abstract void onDragPosition( float x, float y );
    /**
     * Called on every bounce animation frame with the mesh translation that was just applied.
     */
    protected abstract void onBounceOffset( float x, float y );

    protected abstract void onMoveTouch( float x, float y );

    /**
     * Its result becomes the return value for ACTION_DOWN; returning false stops Android from
     * sending the rest of the gesture to this view.
     */
    protected abstract boolean onDownTouch( float x, float y );

    /**
     * Runs on ACTION_UP only while the gesture is active, and also straight after onPointerUp when
     * a second finger lifts.
     */
    protected abstract void onTouchEnd( float x, float y );

    protected abstract void onPointerUp( float x, float y );

    // =====================================================================
    // 手势检测关键参数
    // =====================================================================

    /** ACTION_UP 时间戳，200ms 内的后续 DOWN 算快速点击 */
    private long lastUpTime;
    /** true 表示当前不处理触屏操作（DOWN 后置为 false） */
    private boolean inactive = true;
    /** 当前忽略 snapToBounds 弹回 */
    public boolean skipBounce = false;

    /** 本轮手势出现过多指按下 */
    private boolean pinchStarted;

    /** 多指状态，DOWN=false，POINTER_DOWN=true，POINTER_UP 归 false */
    public boolean multiTouch = false;

    /** 两指距离基准（startPinch 时记录，applyZoom 用） */
    protected float baseDistance;
    /** 两指中点 X（drag 基准，减完得 deltaX 偏移量） */
    protected float pinchCenterX;
    /** 两指中点 Y（drag 基准） */
    protected float pinchCenterY;

    /** 弹性动画上次 X 偏移量（delta = animX - lastAnimX，累加到平移量，避免重复） */
    private float lastAnimX;
    /** 弹性动画上次 Y 偏移量 */
    private float lastAnimY;
    // =====================================================================

    public BaseMeshTouchView( Context context, AttributeSet attrs ) {
        super( context, attrs );

        // The icons are decoded once here, and each decode loads a full bitmap from resources.
        loadIcons(context);
    }

    /**
     * Scales image-space x,y pairs to the drawable area, which is the view size minus both
     * margins, and writes the results back into the same array. Example: view width 1080, marginX
     * 40 and meshBitmap width 2000 give a factor of 0.5, so x 600 becomes 300.
     */
    private int[] toViewCoords( int[] coords ) {
        for ( int i = 0; i < coords.length; i += 2 ) {
            float x = coords[i];
            x = x * ((float) (getWidth() - targetMeshView.marginX * 2) / (float) targetMeshView.meshBitmap.getWidth());
            coords[i] = Math.round( x );
            float y = coords[i + 1];
            y = y * ((float) (getHeight() - targetMeshView.marginY * 2) / (float) targetMeshView.meshBitmap.getHeight());
            coords[i + 1] = Math.round( y );
        }
        return coords;
    }


    private RectF mapRectToView( RectF rect ) {
        // Runs only while the detector reports the rect as not yet mapped, and changes the passed
        // rect in place.
        if ( !FaceDetectManager.getInstance().isRectMapped() && targetMeshView != null ) {
            // Zero margins count as an uninitialised mesh, so initMesh runs first to give the
            // scale factors real margins.
            if ( targetMeshView.marginY == 0 && targetMeshView.marginX == 0 ) {
                targetMeshView.initMesh();
            }

            // The detect bitmap from EditManager sets the source size here, not
            // targetMeshView.meshBitmap.
            rect.left = Math.round( rect.left * ((float) (getWidth() - targetMeshView.marginX * 2) / (float) EditManager.getInstance().getDetectBitmap().getWidth()) );
            rect.right = Math.round( rect.right * ((float) (getWidth() - targetMeshView.marginX * 2) / (float) EditManager.getInstance().getDetectBitmap().getWidth()) );

            rect.top = Math.round( rect.top * ((float) (getHeight() - targetMeshView.marginY * 2) / (float) EditManager.getInstance().getDetectBitmap().getHeight()) );
            rect.bottom = Math.round( rect.bottom * ((float) (getHeight() - targetMeshView.marginY * 2) / (float) EditManager.getInstance().getDetectBitmap().getHeight()) );
        }
        return rect;
    }


    private void loadIcons( Context context ) {
        step1Icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_localization_step1_icon);
        searchIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_localization_step2_icon_search);
        step2Icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_localization_step2_icon);
    }

    public Bitmap getDetectBitmap() {
        return detectBitmap;
    }

    public Point getDetectOnlineCenter() {
        if ( detectOnlineCenter == null ) {
            setDetectOnlineCenter(new Point());
        }
        return detectOnlineCenter;
    }

    /**
     * Resets rotateAngle and starts a ticker. While face detection runs, each tick adds 10
     * degrees, wraps at 360 and redraws.
     */
    public void getRotateAngle() {
        rotateAngle = 0;
        TickTimer.getInstance().start(Integer.MAX_VALUE, 50, new TickTimer.Callback() {
            @Override
            public void onTick( long count ) {
                if ( FaceDetectManager.getInstance().isDetecting() ) {
                    rotateAngle = rotateAngle + 10;
                    if ( rotateAngle >= 360 ) {
                        rotateAngle %= 360;
                    }

                    invalidate();
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public void updateCenter() {
        centerY = getHeight() / 2.0f;
        centerX = getWidth() / 2.0f;
    }

    // 抬起时，超出画布边缘自动回弹
    public void snapToBounds() {
        if ( animationLocked ) return;
        if ( targetMeshView == null || targetMeshView.verts == null ) return;
        saveOffset();
        // Overshoot is measured from the first vertex against the near margins and from the last
        // vertex against the far edges; the left/top check is tested first. Example: marginX 40
        // and verts[0] 100 give dx = -60.
        float dx = 0, dy = 0;
        if ( targetMeshView.verts[0] > targetMeshView.marginX )
            dx = targetMeshView.marginX - targetMeshView.verts[0];
        else if ( (getWidth() - targetMeshView.marginX) > targetMeshView.verts[targetMeshView.verts.length - 2] )
            dx = (getWidth() - targetMeshView.marginX) - targetMeshView.verts[targetMeshView.verts.length - 2];
        if ( targetMeshView.verts[1] > targetMeshView.marginY )
            dy = targetMeshView.marginY - targetMeshView.verts[1];
        else if ( (getHeight() - targetMeshView.marginY) > targetMeshView.verts[targetMeshView.verts.length - 1] )
            dy = (getHeight() - targetMeshView.marginY) - targetMeshView.verts[targetMeshView.verts.length - 1];
        if ( dx != 0 || dy != 0 ) {
            // One animator runs along whichever axis is nonzero, and the other axis follows
            // through the dy/dx ratio so both finish together. Example: dx -60 and dy -30 animate
            // from 0 to -60, and y moves half of each x step.
            ValueAnimator animator = ValueAnimator.ofFloat(0, dx != 0 ? dx : dy);
            animator.setDuration(300);
            // Resetting these before start makes the first frame's delta equal its whole animated
            // value.
            lastAnimX = 0;
            lastAnimY = 0;
            float finalDx = dx, finalDy = dy;
            animator.addUpdateListener(animation -> {
                float animX, animY;
                if ( finalDx != 0 ) {
                    animX = (float) animation.getAnimatedValue();
                    animY = animX * (finalDy / finalDx);
                } else {
                    animY = (float) animation.getAnimatedValue();
                    animX = animY * (finalDx / finalDy);
                }
                //增量 = 当前动画值 - 上次动画值，累加到当前平移量
                float deltaX = animX - lastAnimX;
                float deltaY = animY - lastAnimY;
                // translate takes absolute values, so each frame adds only the step since the last
                // frame to the current translation, not the animated total.
                float newX = targetMeshView.meshTranslateX + deltaX;
                float newY = targetMeshView.meshTranslateY + deltaY;
                lastAnimX = animX;
                lastAnimY = animY;
                targetMeshView.translate(newX, newY);
                if ( originTargetMeshView != null ) {
                    originTargetMeshView.translate(newX, newY);
                }
                onBounceOffset(newX, newY);
            });
            animator.start();
        }
    }

    public void saveOffset() {
        savedOffsetX = targetMeshView.meshTranslateX;
        savedOffsetY = targetMeshView.meshTranslateY;
    }

    public void dragMesh( float x, float y ) {
        // Moves the mesh by the finger travel since the last applied move, but only when the scale
        // differs from 1 by more than 0.01. At scale 1 the mesh stays put and downX/downY keep the
        // DOWN point. onDragPosition sees the new translation before it is applied.
        float dx = x - downX;
        float dy = y - downY;
        float newX = targetMeshView.meshTranslateX + dx;
        float newY = targetMeshView.meshTranslateY + dy;
        if ( Math.abs(targetMeshView.meshScale - 1.0) > 0.01 ) {
            onDragPosition(newX, newY);
            targetMeshView.translate(newX, newY);
            downX = x;
            downY = y;
        }
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw(canvas);
    }


    // 触摸事件
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        super.onTouchEvent(event);
        switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
            case MotionEvent.ACTION_DOWN:
                // 快速点击，短期内不构成正常操作
                if ( System.currentTimeMillis() - lastUpTime < tapTimeout ) {
                    return false;   // 不消费，本轮后续事件不再传来
                }
                // Being active lets MOVE and UP reach the hooks. POINTER_UP clears it, so after a
                // second finger lifts, moves of the remaining finger are ignored until the next
                // DOWN.
                inactive = false;
                multiTouch = false;
                downX = event.getX();
                downY = event.getY();
                return onDownTouch(event.getX(), event.getY());
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                pinchStarted = true;  // 记录本轮出现过多指
                // The pinch baseline comes from the first two pointers; any further pointers are
                // ignored.
                startPinch(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起一指，结束本轮操作
                multiTouch = false;
                inactive = true;
                onPointerUp(event.getX(), event.getY());
                onTouchEnd(event.getX(), event.getY());
                return false;
            case MotionEvent.ACTION_MOVE:
                if ( !inactive ) {
                    if ( !multiTouch ) {
                        if ( dragEnabled ) {
                            dragMesh(event.getX(), event.getY());
                        }
                        onMoveTouch(event.getX(), event.getY());
                    } else {
                        updatePinch(event.getX(0), event.getY(0),
                                event.getX(1), event.getY(1));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The time is recorded on every UP, active or not, so the quick-tap window always
                // counts from the last lift.
                lastUpTime = System.currentTimeMillis();
                centerX = event.getX();
                centerY = event.getY();
                if ( !inactive ) {
                    onTouchEnd(event.getX(), event.getY());
                }
                // 两种情况触发弹回：
                // 1. 多指（pinch/drag）只要 pinchStarted=true
                // 2. dragEnabled=true 时
                if ( pinchStarted || dragEnabled ) {
                    // The bounce can run even when the gesture was inactive, as long as a pinch
                    // happened or dragging is enabled.
                    if ( !skipBounce ) snapToBounds();
                }
                // skipBounce 仅生效一次
                skipBounce = false;
                // 每轮手势结束后重置 pinchStarted，下次 DOWN 重新判断
                pinchStarted = false;
                break;
        }
        return true;
    }

    // 初始化
    @Override
    public void onWindowFocusChanged( boolean hasWindowFocus ) {
        super.onWindowFocusChanged(hasWindowFocus);
        if ( hasWindowFocus ) {
            // Sets the center only while both values are still zero, so a center already set by a
            // touch is kept.
            if ( centerX == 0.0f && centerY == 0.0f ) {
                updateCenter();
            }
        }
    }

    public void startPinch( float x1, float y1, float x2, float y2 ) {
        // Records both meshes' start state plus the starting finger midpoint and distance.
        // applyZoom measures every later update against these, so this must run before
        // updatePinch.
        if ( targetMeshView != null ) targetMeshView.saveStartState();
        if ( originTargetMeshView != null ) originTargetMeshView.saveStartState();
        pinchCenterX = (x1 + x2) / 2f;
        pinchCenterY = (y1 + y2) / 2f;
        baseDistance = new Vector2(x1, y1).distance(x2, y2);
    }

    public void updatePinch( float x1, float y1, float x2, float y2 ) {
        // 缩放被禁用时不响应双指缩放
        if ( FaceDetectManager.getInstance().isZoomDisabled() ) return;

        float midX = (x1 + x2) / 2f;
        float midY = (y1 + y2) / 2f;
        float newDistance = new Vector2(x1, y1).distance(x2, y2);

        applyZoom(midX, midY, newDistance);
        invalidate();
    }

    // 缩放，子类可重写
    public float applyZoom( float touchMidX, float touchMidY, float rawDistance ) {
        // Clamps the finger distance so that distance / baseDistance * startScale stays between 1
        // and 3, uses it for both meshes and returns it. Example: baseDistance 200, startScale 1.5
        // and raw 100 give 0.75, so distance becomes 133.3 and the scale 1. Raw 500 gives 3.75, so
        // distance becomes 400 and the scale 3.
        float distance = rawDistance;
        float oldScale = targetMeshView.startScale;

        // 限制最小缩放1
        float resultScale = (distance / baseDistance) * oldScale;
        if ( resultScale < 1.0f ) {
            distance = baseDistance / oldScale;
        }
        // 限制最大缩放
        resultScale = (distance / baseDistance) * oldScale;
        if ( resultScale > 3.0f ) {
            distance = baseDistance / oldScale * 3.0f;
        }

        //  首先平移
        // 按两指中点的位移设置平移量
        targetMeshView.translate(
                touchMidX - pinchCenterX + targetMeshView.startOffsetX,
                touchMidY - pinchCenterY + targetMeshView.startOffsetY);

        //  然后以起始两指中点为中心缩放
        if ( !scaleLocked ) {
            // The scale uses the clamped distance, so it stays within 1 to 3 even though the
            // translation follows the raw finger midpoint.
            float scale = (distance / baseDistance) * targetMeshView.startScale;
            targetMeshView.scaleAround(scale, pinchCenterX, pinchCenterY);
        }

        if ( originTargetMeshView != null ) {
            // The origin mesh gets the same finger deltas, applied from its own start offset and
            // start scale.
            originTargetMeshView.translate(
                    touchMidX - pinchCenterX + originTargetMeshView.startOffsetX,
                    touchMidY - pinchCenterY + originTargetMeshView.startOffsetY);
            if ( !scaleLocked ) {
                originTargetMeshView.scaleAround(
                        (distance / baseDistance) * originTargetMeshView.startScale,
                        pinchCenterX, pinchCenterY);
            }
        }
        return distance;
    }



    public void setDetectOnlineCenter( Point detectOnlineCenter ) {
        this.detectOnlineCenter = detectOnlineCenter;
    }

    public void setFaces( List<FaceInfoBean> faces ) {
        this.faces = faces;

        //将List<FaceInfoBean> 里的RectF从EditManager.getInstance().getDetectBitmap()的坐标系转换到getWidth()是0-getWidth()和getHeight()是0-getHeight()的坐标系。
        for ( FaceInfoBean face : faces ) {
            RectF rectF = face.getRectF();
            if ( rectF != null ) {
                rectF = mapRectToView(rectF);
                face.setRectF(rectF);
            }
        }

        invalidate();
    }


    public void setLandmark( int[] landmarks ) {
        try {
            // If the mesh has no usable verts, it is initialised and the method calls itself
            // again; with a null targetMeshView the landmarks are dropped. Any exception is
            // swallowed, leaving the fields as far as they got.
            if ( targetMeshView == null || targetMeshView.verts == null || targetMeshView.verts.length <= 9 ) {
                if ( targetMeshView != null ) {
                    targetMeshView.initMesh();
                    setLandmark(landmarks);
                }
            } else {
                // Cloning keeps toViewCoords from overwriting the caller's array.
                this.landmarks = landmarks.clone();
                landmarkIndexMap = new HashMap<>();
                // The scale is saved and reset to 1 so the vertex spacing read below is that of
                // the unscaled mesh.
                originalScale = targetMeshView.meshScale;
                targetMeshView.scaleTo(1f);
                if ( targetMeshView.verts == null ) {
                    targetMeshView.initMesh();
                }
                this.landmarks = toViewCoords(this.landmarks);

                // width is the x gap between the first two vertices and height a y difference read
                // from verts. Dividing a coordinate by them and rounding gives a column and row.
                // Example: width 9, height 16 and point (45, 32) give column 5, row 2 and index
                // 247, stored as verts positions 494 and 495.
                float width = targetMeshView.verts[2] - targetMeshView.verts[0];
                float height = targetMeshView.verts[245] - targetMeshView.verts[1];
                for ( int i = 0; i < this.landmarks.length; i += 2 ) {
                    float x = this.landmarks[i];
                    float y = this.landmarks[i + 1];

                    // The margins are added only after x and y were captured, so the index lookup
                    // uses coordinates relative to the mesh area.
                    this.landmarks[i] = this.landmarks[i] + targetMeshView.marginX;
                    this.landmarks[i + 1] = this.landmarks[i + 1] + targetMeshView.marginY;

                    // 网格每行 121 个顶点
                    int index = Math.round(x / width) + Math.round(y / height) * 121;
                    landmarkIndexMap.put(i, index * 2);
                    landmarkIndexMap.put(i + 1, index * 2 + 1);
                }
                // Indices below zero become 0, and indices above verts.length become the last
                // entry.
                for ( Integer key : landmarkIndexMap.keySet() ) {
                    if ( landmarkIndexMap.get(key) < 0 ) {
                        landmarkIndexMap.put(key, 0);
                    }
                    if ( landmarkIndexMap.get(key) > targetMeshView.verts.length ) {
                        landmarkIndexMap.put(key, targetMeshView.verts.length - 1);
                    }

                }
            }
        } catch ( Exception ignored ) {
        }
    }

    public void setOriginTargetMeshView( TargetMeshView origin ) {
        this.originTargetMeshView = origin;
    }

    public void setTargetMeshView( TargetMeshView targetMesh ) {
        // Must be called before touch or landmark input, since those paths read this mesh without
        // a null check.
        this.targetMeshView = targetMesh;
    }
}
