/*
 * Lets the user reorder grid items after the first fixedCount positions by long-pressing and
 * dragging them. A touch-down recorded in onInterceptTouchEvent installs a long-click listener
 * that snapshots the pressed item, shows the snapshot in a floating WindowManager window and calls
 * beginDrag on the adapter. While that window exists, onTouchEvent moves it on each move event. It
 * also slides the items between the origin and the touched cell with TranslateAnimations, and the
 * end of the animation on the target cell calls reorder. Up or cancel removes the window, commits
 * and ends the drag on the adapter and notifies the DragChangeListener. The adapter must be a
 * BaseDragAdapter and the context an Activity.
 */
package com.lorletor.draggridview.draggridview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorletor.draggridview.AppResources;
import com.lorletor.draggridview.ExplosionField.ExplosionField;
import com.lorletor.draggridview.adapter.BaseDragAdapter;
import com.lorletor.draggridview.util.ResourceUtil;

public class DragGridView extends GridView {
    private static final String TAG = DragGridView.class.getSimpleName();
    private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#f5f5f5");

    private View dragView = null;
    private ViewGroup dragItem;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams dragLayoutParams = null;
    private int horizontalGap = 1;
    private int verticalGap = 1;
    public int touchDownX;
    public int touchDownY;
    public int touchStartX;
    public int touchStartY;
    private int touchOffsetX;
    private int touchOffsetY;
    int dragOffsetX;
    int dragOffsetY;
    private int itemWidth;
    private int itemHeight;

    private Vibrator vibrator;
    private DragChangeListener dragListener;
    private ExplosionField explosionField;

    public int dragPosition; //当前拖动的position
    private int sourcePosition;
    private int targetPosition;
    private int animPosition; //当前执行移动动画的position
    private boolean animating = false; //动画执行中不再触发新的移动
    private String lastAnimationId;

    private int columnCount;
    private double scale;
    private int fixedCount;
    private int itemBackgroundColor;
    private boolean dragEnabled = true;
    private boolean firstMove = true;

    public DragGridView(Context context) {
        this(context , null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs , 0);
    }

    /**
     * init runs before the attributes are read, so it cannot depend on columnCount, scale,
     * fixedCount or the background color.
     */
    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleables.DragGridView, defStyleAttr, 0);
        columnCount = a.getInt(AppResources.Styleables.DragGridView_columnscount, 0);
        // A column count of 0 (unset), 1 or 2 throws IllegalAccessError from the constructor.
        if (columnCount <= 2) {
            throw new IllegalAccessError("you need set columnscount or columnscount should > 2");
        }
        // Defaults are a snapshot scale of 1.2 and two fixed leading positions.
        scale = a.getFloat(AppResources.Styleables.DragGridView_scale_num, 1.2f);
        itemBackgroundColor = a.getColor(AppResources.Styleables.DragGridView_item_background_color, DEFAULT_BACKGROUND_COLOR);
        fixedCount = a.getInt(AppResources.Styleables.DragGridView_fixed_num, 2);
        a.recycle();

    }

    /**
     * 移除拖动的View
     */
    private void removeDragView() {
        // Clearing dragView also switches off drag handling in onTouchEvent, which requires a
        // non-null dragView.
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The floating image lives in its own window, so it is removed here to keep it from
        // outliving the grid.
        removeDragView();
        super.onDetachedFromWindow();
    }
    /**
     * 根据当前触摸的坐标，计算拖动到哪个位置
     * @param x
     * @param y
     */
    private void updatePosition(int x, int y) {
        // pointToPosition returns -1 when the point is not over an item. Such a value, or a fixed
        // item's position, is not stored as the target.
        int tempPosition = pointToPosition(x, y);
        // With fixedCount 2, releasing over position 0 or 1 leaves targetPosition at its previous
        // value.
        if (tempPosition > fixedCount - 1 && tempPosition != AdapterView.INVALID_POSITION) {
            targetPosition = tempPosition;
        }
        ((BaseDragAdapter)getAdapter()).notifyDataSetChanged();
    }

    /**
     * 拖动View
     * @param x
     * @param y
     * @param rawX
     * @param rawY
     */
    private void moveDragView(int x, int y , int rawX, int rawY) {
        if (dragView != null && dragEnabled) {
            dragLayoutParams.alpha = 1f;
            // Subtracting the grab offset keeps the finger at the same point inside the image; a
            // touch offset of 30 with rawX 400 places the window at x 370.
            dragLayoutParams.x = rawX - touchOffsetX;
            dragLayoutParams.y = rawY - touchOffsetY;
            windowManager.updateViewLayout(dragView, dragLayoutParams);
        }
    }


    private void init(Context context) {
        vibrator =(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        horizontalGap = ResourceUtil.resolveInt(context , horizontalGap);
        // The cast fails with ClassCastException unless the context is an Activity, and a particle
        // overlay is attached to that activity on every construction.
        explosionField = ExplosionField.attachTo((Activity)context);
    }

    /**
     * 拖动时获取当前点到达的position 并移动其间的item
     *
     * @param x
     * @param y
     */
    private void animateReorder(int x, int y) {
        // pointToPosition 取得当前触摸的点是 子view 的position
        int position = pointToPosition(x, y);
        // Fixed positions, points off any item and the cell already being dragged start no
        // animation.
        if (position > fixedCount - 1 && position != AdapterView.INVALID_POSITION && position != dragPosition) {
            targetPosition = position;
            if (dragPosition != sourcePosition) {
                // Offsets are always computed from sourcePosition, the slot the dragged item
                // occupies after the last completed reorder.
                dragPosition = sourcePosition;
            }
            if (dragPosition == sourcePosition || dragPosition != targetPosition){
                int num = targetPosition - dragPosition; //当前前进的方向
                int distance = Math.abs(num);
                if (position == dragPosition) {

                } else {
                    // Translations are in item sizes, so one step is one cell plus the gap; a gap
                    // of 1 on a 100 px item gives 1.01.
                    float x_value = 1 + (float) horizontalGap / itemWidth;
                    float y_value = 1 + (float) verticalGap / itemHeight;
                    Log.d("x_vlaue" , "x_vlaue = " + x_value);
                    // Moving forward, each item between the origin and the target slides one cell
                    // left, and an item starting a row wraps to the last column of the row above.
                    // With 4 columns and a drag from 2 to 5: item 3 moves to x -1, item 4 (4 % 4
                    // == 0) moves to x +3 and y -1, and item 5 moves to x -1.
                    for (int i = 0; i < distance; i++) {
                        float x_to = 0;
                        float y_to = 0;
                        if (num > 0) {
                            animPosition = dragPosition + i + 1;
                            if (dragPosition / columnCount == animPosition / columnCount) {
                                x_to = -x_value;
                                y_to = 0;
                            } else {
                                if (animPosition % columnCount == 0) {
                                    x_to = (columnCount - 1) * x_value;
                                    y_to = -y_value;
                                } else {
                                    x_to = -x_value;
                                    y_to = 0;
                                }
                            }

                        } else {
                            // Moving backward mirrors this: items slide one cell right, and an
                            // item ending a row moves to the first column of the row below.
                            animPosition = dragPosition - i - 1;
                            if (dragPosition / columnCount == animPosition / columnCount) {
                                x_to = x_value;
                                y_to = 0;

                            } else {
                                if ((animPosition + 1) % columnCount == 0) {
                                    x_to = -(columnCount - 1) * x_value;
                                    y_to = y_value;
                                } else {
                                    x_to = x_value;
                                    y_to = 0;
                                }
                            }
                        }
                        // The adapter position is used directly as a child index, which lines up
                        // only while the first visible position is 0.
                        ViewGroup moveView = (ViewGroup) getChildAt(animPosition);
                        Animation moveAnimation = createMoveAnimation(x_to, y_to);
                        moveView.startAnimation(moveAnimation);
                        // Only the target cell's animation is remembered, keyed by its toString
                        // value.
                        if (animPosition == targetPosition) {
                            lastAnimationId = moveAnimation.toString();
                        }
                        moveAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Any started animation sets this flag, which stops onTouchEvent
                                // from starting another reorder.
                                animating = true;
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Only the end of the target cell's animation reorders the adapter
                                // and moves the source and drag positions to the target. A drag
                                // spanning several cells therefore results in a single reorder
                                // call.
                                if (animation.toString().equalsIgnoreCase(lastAnimationId)) {
                                    ((BaseDragAdapter)getAdapter()).reorder(sourcePosition, targetPosition);
                                    sourcePosition = targetPosition;
                                    dragPosition = targetPosition;
                                    animating = false;
                                }
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * create move animation
     *
     * @param x_to
     * @param y_to
     * @return
     */
    public Animation createMoveAnimation(float x_to, float y_to) {
        // RELATIVE_TO_SELF makes 1 equal one width or height of the animated view.
        Animation moveAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, x_to,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, y_to);
        // Fill-after keeps the view at its shifted spot after the 300 ms run instead of snapping
        // back.
        moveAnimation.setFillAfter(true);
        moveAnimation.setDuration(300);
        return moveAnimation;
    }

    /**
     * @param bitmap   View截图
     * @param screenX X轴位置
     * @param screenY Y轴位置
     */
    public void startDrag(Bitmap bitmap, int screenX, int screenY) {
        // Removing any previous floating image first keeps at most one on screen.
        removeDragView();
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // 截图左上角位置到视图左上角的位置
        dragLayoutParams.x = screenX - touchOffsetX;
        dragLayoutParams.y = screenY - touchOffsetY;
        // The window is enlarged by scale; a 200 px wide snapshot with scale 1.2 becomes 240 px.
        dragLayoutParams.width = (int) (scale * bitmap.getWidth());
        dragLayoutParams.height = (int) (scale * bitmap.getHeight());
        // The not-focusable and not-touchable flags let touch events keep reaching the grid
        // beneath the floating image.
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;


        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);
        windowManager =(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(imageView, dragLayoutParams);
        dragView = imageView;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawing after the children puts the separator lines on top of them: a right edge and a
        // bottom edge for every visible child.
        if (getChildAt(0) != null) {
            int count = getChildCount();
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(Color.parseColor("#e5e5e5"));
            for (int i=0; i<count; i++) {
                View child = getChildAt(i);
                canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), paint);
                canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
            }
        }
    }


    /**
     * 拦截长按事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Long-click callbacks carry no coordinates, so each touch-down records its point and
        // installs a fresh listener capturing this event.
        if(dragEnabled && ev.getAction() == MotionEvent.ACTION_DOWN ){
            touchDownX = (int) ev.getX();
            touchDownY = (int) ev.getY();
            touchStartX = (int) ev.getX();
            touchStartY = (int) ev.getY();
            setOnItemClickListener(ev);
        }
        // The parent decides interception; this method only records state.
        return super.onInterceptTouchEvent(ev);
    }

    // 高度按内容全部展开
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits the size bits of a MeasureSpec, and AT_MOST lets the grid
        // grow to the full height of all its rows.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * 处理点击和移动事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling applies only after a long press has created the floating view.
        if (dragEnabled && dragView != null && dragPosition != AdapterView.INVALID_POSITION) {
            // 处理点击事件
            boolean handled = super.onTouchEvent(ev);
            // 处理拖动
            int x = (int) ev.getX();
            int y = (int)ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = (int) ev.getX();
                    touchDownY = (int) ev.getY();
                    touchStartX = (int) ev.getX();
                    touchStartY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // firstMove makes onDragStart fire once per drag; the up or cancel branch
                    // resets it.
                    if (firstMove) {
                        firstMove = false;
                        if (dragListener != null) dragListener.onDragStart();
                    }
                    moveDragView(x, y, (int)ev.getRawX() , (int) ev.getRawY());
                    // While slide animations run, no new reorder is started, but the floating
                    // image still follows the finger.
                    if (!animating) {
                        animateReorder(x, y);
                    }
                    int position = pointToPosition(x,  y);
                    if (position != GridView.INVALID_POSITION) {

                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Order on release: hide the image, take the final target, commit then end the
                    // drag on the adapter, reset firstMove, notify, and let parents intercept
                    // again.
                    removeDragView();
                    updatePosition(x, y);
                    ((BaseDragAdapter)getAdapter()).commitDrag();
                    ((BaseDragAdapter)getAdapter()).endDrag();
                    firstMove = true;
                    if (dragListener != null) {
                        dragListener.onDragEnd();
                    }
                    requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return handled;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 是否开启拖动
     * @param isOpen
     */
    public void setIsOpenDrag(boolean isOpen) {
        dragEnabled = isOpen;
        // Disabling also hides a floating image already shown.
        if (!isOpen) {
            removeDragView();
        }
    }

    public void setOnDragChangeListener(DragChangeListener listener) {
        this.dragListener = listener;
    }

    public void setOnItemClickListener(final MotionEvent ev) {
        // The down coordinates are copied into finals so the long-click callback below can use
        // them later.
        final int downX = (int) ev.getX();
        final int downY = (int) ev.getY();
        final float downRawX = ev.getRawX();
        final float downRawY = ev.getRawY();
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (dragEnabled) {
                    int x = downX;
                    int y = downY;
                    sourcePosition = position;
                    dragPosition = position;
                    // A long press on a fixed position returns false without starting a drag.
                    if (sourcePosition < fixedCount) return false;

                    // Subtracting the first visible position turns the adapter position into a
                    // child index.
                    dragItem  = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());

                    itemHeight = dragItem.getHeight();
                    itemWidth = dragItem.getWidth();
                    if (dragPosition != AdapterView.INVALID_POSITION) {
                        // touchOffset is where the finger sits inside the item; dragOffset is the
                        // difference between screen and view coordinates.
                        touchOffsetX = touchStartX - dragItem.getLeft();
                        touchOffsetY = touchStartY - dragItem.getTop();
                        dragOffsetX = (int) (downRawX - x);
                        dragOffsetY = (int) (downRawY - y);

                        // The cache is destroyed and re-enabled, and the background is set before
                        // capture, so the snapshot reflects the item's current look on an opaque
                        // background.
                        dragItem.destroyDrawingCache();
                        dragItem.setDrawingCacheEnabled(true);
                        dragItem.setBackgroundColor(itemBackgroundColor);
                        //截取CacheBitmap
                        Bitmap bm = Bitmap.createBitmap(dragItem.getDrawingCache());
                        vibrator.vibrate(50);
                        startDrag(bm, (int) downRawX, (int) downRawY);
                        ((BaseDragAdapter)getAdapter()).beginDrag(position);
                        animating = false;
                        // Stops parent views from taking over the following move events while the
                        // drag runs.
                        requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * onDragStart fires on the first move of a drag, and onDragEnd fires on up or cancel.
     */
    public interface DragChangeListener {
        void onDragStart();
        void onDragEnd();
    }
}
