/*
 * Builds an endless spin around the view's center at a steady pace. Example: turns 2 gives 720
 * degrees over 2000 ms, still one second per turn; the linear interpolator keeps the speed even
 * across each repeat.
 */
package com.telvitor.lande.oupai_no_login.utils;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationUtil {

    /**
     * 状态图标的无限旋转动画：绕中心转turns圈，每圈1秒，然后重复
     */
    public static Animation animTo(int turns) {
        RotateAnimation anim = new RotateAnimation(0, 360f * turns,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000L * turns);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        return anim;
    }
}
