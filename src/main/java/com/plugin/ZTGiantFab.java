/*
 * Runs the floating ball as a single instance made of two overlay windows: a draggable bubble and
 * a menu row that a tap opens beside it. The windows, their layout params and two flags are static
 * and shared. isAdd tracks whether the bubble is attached and isTabshowing whether the menu is.
 * Five seconds after creation or after any release, the handler docks the bubble at half width on
 * the left edge, marked by an x of -1. The host calls onResume and onPause to attach and detach
 * the windows, and destory to remove them and drop the instance.
 */
package com.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;

public class ZTGiantFab  implements ZTFabTabView.ZTGiantFabCallback{

    private Context mContext = null;// 上下文句柄
    /**
     * Bubble window params; an x of -1 marks the half-hidden state that onClick and showAllView
     * test for.
     */
    private static WindowManager.LayoutParams mParams = null;// 系统窗口参数
    private static WindowManager.LayoutParams mMenuParams = null;// 系统窗口参数
    private static boolean isTabshowing = false;// 是否展示内容
    private static boolean isAdd = false;
    private static ZTFabImageTip mBubble;// 气泡图 view
    private static ZTFabTabView mFabTabView;// 内容容器

    private static ZTGiantFab mInstance = null;// 持有引用
    private static WindowManager winidowManager = null;
    /**
     * Base sizes in pixels for a density of 3. The constructor scales them by density / 3, so a
     * density of 2 turns FAB_STANDARD_HEIGHT 160 into (int) 106.67 = 106.
     */
    private static final int INIT_FAB_IMG_WIDTH = 154 ;
    private static final int INIT_FAB_IMG_HEIGHT = 140 ;
    private static final int INIT_FAB_STANDARD_WIDTH = 140;
    private static final int INIT_FAB_STANDARD_HEIGHT = 160;//气泡大小
    private static final int INIT_PADDING_STANDARD = 50 ;
    public static int FAB_IMG_WIDTH = INIT_FAB_IMG_WIDTH;
    public static int FAB_IMG_HEIGHT = INIT_FAB_IMG_HEIGHT;
    public static int FAB_STANDARD_WIDTH = INIT_FAB_STANDARD_WIDTH;
    public static int FAB_STANDARD_HEIGHT = INIT_FAB_STANDARD_HEIGHT;
    public static int PADDING_STANDARD = INIT_PADDING_STANDARD;
    public static int TIP_STANDARD = 70;
    /**
     * Delay in milliseconds before the bubble docks at half width.
     */
    private static final int hideHalfSeconds = 5 * 1000;

    /**
     * Builds the instance on the first call and again after destory; building it also attaches the
     * bubble window.
     */
    public static ZTGiantFab getInstance() {
        if (mInstance == null) {
            synchronized (ZTGiantFab.class) {
                if (mInstance == null) {
                    mInstance = new ZTGiantFab();
                }
            }
        }
        return mInstance;
    }

    private ZTGiantFab() {
        // Sizes are scaled before the views are built because initFabTabTip sizes the bubble from
        // FAB_STANDARD_HEIGHT.
        mContext = IZTLibBase.getInstance().getContext();
        mDesity = DeviceUtil.getDesity(mContext);
        FAB_IMG_WIDTH = (int) (INIT_FAB_IMG_WIDTH*mDesity);
        FAB_IMG_HEIGHT = (int) (INIT_FAB_IMG_HEIGHT* mDesity);
        FAB_STANDARD_WIDTH = (int) (INIT_FAB_STANDARD_WIDTH*mDesity);
        FAB_STANDARD_HEIGHT = (int)(INIT_FAB_STANDARD_HEIGHT*mDesity);
        PADDING_STANDARD = (int)(INIT_PADDING_STANDARD * mDesity);
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm) ;
            mScreenW = dm.widthPixels;
            mScreenH = dm.heightPixels;
        }catch (Exception e){
            ZTGiantCommonUtils.ZTLog.e("ZTGiantFab","ZTGiantFab :"+e.toString());
        }

        initFabTabView();// 初始化内容容器
        initFabTabTip();// 初始化气泡图
        // Starts the first half-hide countdown.
        handler.sendEmptyMessageDelayed(1,hideHalfSeconds);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the instance; message
     * 1 is the only one acted on.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    hideHalfView();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 隐藏半边
    private void hideHalfView() {
        // Docks only while the bubble is attached and the menu is closed: x becomes -1, with half
        // width and the hide icon.
        if (mInstance != null && !isTabshowing && isAdd) {
            mParams.x = -1;
            switchBackground(false,true);
            updateViewLayoutTip();
        }
    }

    // 展示全部
    private void showAllView(){
        // Skips a half-hidden bubble (x of -1). Otherwise it moves the bubble to x 0 at full
        // width, so a drag released at x 300 ends at the left edge.
        if (mInstance != null && ! isTabshowing && isAdd && mParams.x>=0){
            mParams.x = 0;
            switchBackground(false,false);
            updateViewLayoutTip();
        }
    }
    private float mDesity=0.0f;
    private int mScreenW = 0;
    private int mScreenH = 0;
    /**
     * 供游戏恢复时候调用
     */
    public static void onResume() {
        Log.d("giant", "ZTGiantFab-onResume");
        try {
            // getInstance rebuilds a destroyed ball, and its constructor already attaches the
            // bubble and sets isAdd, so the branch then does nothing more.
            if (ZTGiantFab.getInstance() != null && ! isAdd) {
                // The hide countdown restarts before the bubble is attached again.
                mInstance.handler.sendEmptyMessageDelayed(1,hideHalfSeconds);
                winidowManager.addView(mBubble, mParams);
                isAdd = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 供游戏暂停时候调用
     */
    public static void onPause() {
        Log.d("giant", "ZTGiantFab-onPause");
        try {
            // Pending hides are dropped, and the menu is removed before the bubble with
            // isTabshowing cleared, so a resumed bubble starts with the menu closed.
            if (mInstance != null && isAdd) {
                mInstance.handler.removeCallbacksAndMessages(null);
                if (isTabshowing) {
                    isTabshowing = false;
                    winidowManager.removeView(mFabTabView);
                }
                winidowManager.removeView(mBubble);
                isAdd = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 供游戏退出的时候调用 清理工作
     */
    public static void destory() {
        ZTGiantCommonUtils.ZTLog.d("destory", "悬浮球销毁 : " + mInstance);
        try {
            if (mInstance != null) {
                mInstance.handler.removeCallbacksAndMessages(null);
                // The bubble is removed only while it has a parent, so a paused ball is not
                // removed a second time.
                if (mBubble != null && mBubble.getParent() != null) {
                    winidowManager.removeView(mBubble);
                }
                if (isTabshowing) {
                    isTabshowing = false;
                    winidowManager.removeView(mFabTabView);
                }
                // Dropping the instance makes hideHalfView and showAllView do nothing and lets
                // getInstance build a new ball.
                mInstance = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 初始化内容容器
     */
    @SuppressLint("NewApi")
    public void initFabTabView() {
        // FLAG_NOT_TOUCH_MODAL lets touches outside the menu reach windows behind it, and
        // FLAG_NOT_FOCUSABLE keeps key input away from it. Width and height are set only when the
        // menu is shown.
        mMenuParams = new LayoutParams();
        mMenuParams.type = LayoutParams.TYPE_PHONE;
        mMenuParams.format = PixelFormat.RGBA_8888;

        mMenuParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE;

        mMenuParams.x = 0;
        mMenuParams.y = 0;
        mMenuParams.gravity = Gravity.TOP | Gravity.LEFT;

        mFabTabView =new ZTFabTabView(mContext);
        // Lets the menu buttons close the menu through closeMenu.
        mFabTabView.setZTGiantFabCallback(this);

    }

    private boolean isBubbleRight = false;
    /**
     * 初始化气泡图
     */
    public void initFabTabTip() {
        //获取WindowManager
        winidowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // 设置LayoutParams
        mParams = new LayoutParams();
        mParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        mParams.format = PixelFormat.RGBA_8888;

        mParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE;

        mParams.x = 0;
        mParams.y = 0;

        // The bubble window is square, with both sides taken from FAB_STANDARD_HEIGHT.
        mParams.width=FAB_STANDARD_HEIGHT; // 就是气泡的直径
        mParams.height =FAB_STANDARD_HEIGHT;

        mParams.gravity = Gravity.TOP | Gravity.LEFT;

        try {

            mBubble = new ZTFabImageTip(mContext, "");

            switchBackground(true,true);

            mBubble.setIZTActionListener(new ZTFabImageTip.IZTActionListener() {
                @Override
                public void onClick(MotionEvent motionEvent) {
                    // A tap on a half-hidden bubble only brings it back in full; any other tap
                    // toggles the menu.
                    if (mParams.x < 0){
                        mParams.x = 0;
                        switchBackground(true,true);
                        updateViewLayoutTip();
                    }else {
                        isTabshowing=!isTabshowing;
                        if (isTabshowing){
                            showTab();
                        }else {
                            hideTab();
                        }
                    }
                }
                @Override
                public void onMove(MotionEvent motionEvent) {
                    // While the menu is open a drag does not move the bubble. Otherwise the bubble
                    // centres under the finger: a raw x of 30 with width 106 gives 30 - 53 = -23,
                    // clamped to 0. The clamp keeps x from going negative, where onClick would
                    // take it for the half-hidden marker.
                    if(isTabshowing){
                        showAllView();
                    }else {
                        mParams.x =(int) motionEvent.getRawX() - mBubble.getMeasuredWidth() / 2;
                        mParams.y = (int) motionEvent.getRawY() - mBubble.getMeasuredHeight() / 2;
                        //左侧边缘处理
                        if (mParams.x < 0) {
                            mParams.x = 0;
                        }
                        switchBackground(true,true);
                        updateViewLayoutTip();
                    }
                }

                @SuppressLint("NewApi")
                @Override
                public void onActionUp(MotionEvent motionEvent) {
                    // Each release shows the bubble in full and restarts a single five-second hide
                    // countdown, removing older messages first.
                    showAllView();
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(1,hideHalfSeconds);
                }
            });

            // Attaching is inside the try, so on failure isAdd is left unchanged.
            winidowManager.addView(mBubble, mParams);
            isAdd = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the bubble icon at full size, then places and attaches the menu.
     */
    private void showTab(){
        if (mFabTabView!=null) {
            switchBackground(true, true);
            updateViewLayoutMenu();
        }
    }

    private void hideTab(){
        // Removes the menu only while it is attached, so a second close does nothing.
        if (mFabTabView!=null && mFabTabView.getParent()!=null){
            winidowManager.removeView(mFabTabView);
        }
    }

    private void updateViewLayoutTip(){
        winidowManager.updateViewLayout(mBubble, mParams);
    }

    /**
     * The menu is placed at the bubble's screen y. A bubble whose centre is past mid-screen, e.g.
     * x 600 plus 53 > 540 on a 1080 px screen, opens the menu to its left, 40 px further out.
     * Otherwise the menu starts 40 px before the bubble's right edge.
     */
    private void updateViewLayoutMenu() {
        int[] position = new int[2];
        // Screen coordinates are used because both windows are placed from the top-left corner.
        mBubble.getLocationOnScreen(position);
        int mBubblex = position[0];
        mMenuParams.y = position[1];

        // measure(0, 0) is unspecified on both axes and gives the row's natural width, which the
        // menu's x on the right side needs before its first showing.
        mFabTabView.measure(0, 0);
        isBubbleRight = mBubblex + mBubble.getMeasuredWidth()/2 > mScreenW/2;
        if (isBubbleRight) {
            mMenuParams.x = mBubblex - mFabTabView.getMeasuredWidth()-40;
            winidowManager.addView(mFabTabView, mMenuParams);
            mFabTabView.showR2LAnimation();
        } else {
            mMenuParams.x = mBubblex + mBubble.getMeasuredWidth()-40;
            winidowManager.addView(mFabTabView, mMenuParams);
            mFabTabView.showL2RAnimation();
        }

        // The window is then resized to that width and the bubble height.
        mMenuParams.width = mFabTabView.getMeasuredWidth() ;
        mMenuParams.height = FAB_STANDARD_HEIGHT ;

        winidowManager.updateViewLayout(mFabTabView, mMenuParams);
    }

    // 切换背景
    private void switchBackground(boolean isshowingOrHiding,boolean halfView){
        // Every call first resets the bubble to a full square. Only (false, true) halves the width
        // (106 becomes 53) and uses the hide icon; the other cases use the show icon.
        mParams.width =FAB_STANDARD_HEIGHT; // 就是气泡的直径
        mParams.height =FAB_STANDARD_HEIGHT;
        if (isshowingOrHiding){
            mBubble.setBackgroundResource(getDrawableId("ztgame_float_show_icon"));
        }else {
            if (halfView){
                mParams.width=FAB_STANDARD_HEIGHT/2; // 只显示半边
                mBubble.setBackgroundResource(getDrawableId("ztgame_float_hide_icon"));
            }else {
                mBubble.setBackgroundResource(getDrawableId("ztgame_float_show_icon"));
            }
        }
    }

    private int getDrawableId(String drawableName) {
        // Resolves a drawable by name in the app package; getIdentifier returns 0 when no such
        // drawable exists.
        return mContext.getResources().getIdentifier(drawableName, "drawable", mContext.getPackageName());
    }

    @Override
    public void closeMenu() {
        // The flag is cleared so the next tap on the bubble opens the menu again.
        isTabshowing = false;
        hideTab();
    }
}
