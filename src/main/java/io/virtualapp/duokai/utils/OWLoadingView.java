/*
 * Loading indicator that draws a filled square over the middle half of the view. Once startAnim is
 * called, the square spins about its centre forever.
 */
package io.virtualapp.duokai.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

//加载动画：一个旋转的方块
public class OWLoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OWLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 200 by 200 view, the square spans 50 to 150 on both axes.
        canvas.drawRect(getWidth() / 4f, getHeight() / 4f, getWidth() * 3 / 4f, getHeight() * 3 / 4f, paint);
    }

    public void startAnim() {
        // Pivots are fractions of the view's own size, so 0.5 is the centre. One full turn takes
        // 1000 ms.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        startAnimation(animation);
    }
}
