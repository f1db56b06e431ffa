/*
 * Moves a Cocos2d-x ResizeLayout up by a fixed number of pixels when an EditText would end up
 * under the soft keyboard, and animates it back later. moveUpToKeyboard asks isNeedMove, which
 * compares the field's bottom edge plus the bottom bar height and KEYBOARD_MOVE_DY against the
 * window height. A positive answer sets the static isNeedMove flag and starts the animation.
 * moveDownToKeyboard reads and clears that flag, so each shift is undone once.
 */
package com.belvalor;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;

import java.lang.reflect.Method;

import org.cocos2dx.lib.ResizeLayout;

public class KeyboardUtils {


    /**
     * 是否需要向上移
     */
    public static boolean isNeedMove = false;

    /**
     * 键盘弹出时页面向上移动的距离
     */
    public static int KEYBOARD_MOVE_DY = 70;

    /** 是否打开键盘向上的移动的功能*/
    private static boolean isOpenKeyboardMove = false;


    public static boolean isIsOpenKeyboardMove() {
        return isOpenKeyboardMove;
    }

    public static void setIsOpenKeyboardMove(boolean isOpenKeyboardMove) {
        KeyboardUtils.isOpenKeyboardMove = isOpenKeyboardMove;
    }

        /**
         * 是否需要向上移
         */
        public static boolean isNeedMove(EditText edit, Context context) {
            //当前界面视图的高度
            int windowHeight = getWindowHeight(context);

            //定义一个数组
            int[] location = new int[2];

            // With a null edit both stay 0, so the edit != null step below is skipped. The status
            // bar cap then makes the result false whenever the status bar height is above 0.
            int edittop = 0;

            int editbottom = 0;

            if (edit != null) {
                //获取输入框当前的location位置
                edit.getLocationOnScreen(location);
                edittop = location[1];

                //获取输入框当前的bottom的位置，距离顶部的高度
                editbottom = edittop + edit.getMeasuredHeight() ;
            }


            //底部虚拟按键栏的高度
            int bottomHeight = getBottomStatusHeight(context);

            //参数小于0为正常，大于0则需要进行偏移
            int dis = (editbottom + bottomHeight+  KEYBOARD_MOVE_DY)-windowHeight;

            int offset = KEYBOARD_MOVE_DY;
            // Example on a 1920 px window with no bottom bar: a 100 px field at top 1800 gives dis
            // = 1900 + 0 + 70 - 1920 = 50, which is below 70, so offset = 50. A field at top 1700
            // gives dis = -50. At dis 70 or more, dis becomes 0 and offset stays 70.
            if (dis < 0 || dis < offset) {
                offset = dis;
            } else {
                dis = 0;
            }

            // A positive offset replaces dis, so the 50 case returns true. The -50 case keeps its
            // negative value and returns false.
            if (edit != null && offset > 0) {
                dis = offset;
            }

            //与状态栏的距离
            int newDis = edittop - getStatusBarHeight();
            // The distance is capped by the edit's top minus getStatusBarHeight(). An edit near the
            // top therefore gives a negative result.
            dis = Math.min(newDis, dis);

            // A distance of exactly 0 still counts as needing a move.
            if (dis < 0) {
                return false;
            }
            return true;
        }



    //获取界面的高度
    public static int getWindowHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getHeight();
    }


    //返回状态栏的高度
    private static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
        // when it is missing, which leaves the height at 0.
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");

        int statusBarHeight = 0;
        if (resId != 0) {
            statusBarHeight = resources.getDimensionPixelSize(resId);
        }
        return statusBarHeight;
    }


    /**
     * 使页面向上移动
     */
    public static void moveUpToKeyboard(EditText editText, Context context, ResizeLayout layoutParent) {
        if (!isOpenKeyboardMove) {
            return;
        }
        // The layout always moves by the full KEYBOARD_MOVE_DY, not by the computed distance. The
        // flag records the active shift so moveDownToKeyboard can undo it.
        if (isNeedMove(editText, context)) {
            isNeedMove = true;
            // An OvershootInterpolator with tension 0 eases out without passing the target.
            layoutParent.animate().translationY(-KEYBOARD_MOVE_DY)
                    .setDuration(200L)
                    .setInterpolator(new OvershootInterpolator(0))
                    .start();
        }
    }





    /**
     * 还原
     */
    public static void moveDownToKeyboard(ResizeLayout layoutParent) {
        // A layout still shifted from an earlier move comes back even if moving is switched off.
        if (!isOpenKeyboardMove && !isNeedMove) {
            return;
        }
        if (isNeedMove) {
            isNeedMove = false;
            //恢复原位置
            layoutParent.animate()
                    .translationY(0)
                    .setDuration(200L)
                    .setInterpolator(new OvershootInterpolator(0)) //动画效果
                    .start();
        }
    }




    /*
     * 获取屏幕的真实高度（包含底部虚拟按键栏）。
     */
    public static int getRealScreenHeight(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int realHeight = 0;
        try {
            @SuppressWarnings({"rawtypes", "unchecked"})
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            realHeight = displayMetrics.heightPixels;
        }catch(Exception e){
            e.printStackTrace();
        }
        return realHeight;
    }




    /*
     * 获取不含底部虚拟按键栏的屏幕高度。
     */
    public static int getScreenHeight(Context context){
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }




    //底部虚拟按键栏高度 = 屏幕真实高度 - 可用高度
    public static int getBottomStatusHeight(Context context){
        int totalHeight = getRealScreenHeight(context);
        int contentHeight = getScreenHeight(context);
        // Example: a real height of 2340 and a usable height of 2208 give a 132 px bottom bar.
        // Without a bottom bar the two heights match and the result is 0.
        return totalHeight - contentHeight;
    }






}
