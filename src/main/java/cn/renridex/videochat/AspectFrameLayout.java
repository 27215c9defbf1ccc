package cn.renridex.videochat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps the aspect ratio set by setAspectRatio().
 */
public class AspectFrameLayout extends FrameLayout {
    private static final String TAG = "AFL";

    // 等比目标, set from outside
    private double mTargetAspect = -1.0;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    // Constructor called when view is inflated from XML.
    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //Sets the desired aspect ratio.  Value is (e.g.) width / height. 这里决定了宽高比, 每次变更都会重新执行计算并重绘的
    public void setAspectRatio(double aspectRatio) {
        // Zero is accepted and turns adjustment off, since onMeasure only acts when the target is
        // above 0.
        if (aspectRatio < 0) {
            throw new IllegalArgumentException();
        }
        // Relayout only when the value actually changes.
        if (mTargetAspect != aspectRatio) {
            mTargetAspect = aspectRatio;
            requestLayout();
        }
    }

    //Shrinks one side of the measured size so that the content area matches the target aspect ratio.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //只有设置过宽高比时才重新计算, 否则走默认实现
        if (mTargetAspect > 0) {
            int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
            int initialHeight = MeasureSpec.getSize(heightMeasureSpec);

            // padding
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            initialWidth -= horizontalPadding;
            initialHeight -= verticalPadding;

            // 可用区域的宽高比
            double viewAspectRatio = (double) initialWidth / initialHeight;
            // ratio compare
            double aspectDifference = mTargetAspect / viewAspectRatio - 1;

            //相等的情况下走默认
            if (Math.abs(aspectDifference) < 0.01) {
                // We're very close already.  We don't want to risk triggering the alignment process.
            } else {
                if (aspectDifference > 0) { // 目标比自己宽
                    // limited by narrow width; reduce height // 以width为准，重新计算height值
                    initialHeight = (int) (initialWidth / mTargetAspect);
                } else { // 目标比自己高
                    // limited by short height; restrict width // 以height为准，重新计算width值
                    initialWidth = (int) (initialHeight * mTargetAspect);
                }
                // The specs include padding, so it is added back after sizing the content area.
                initialWidth += horizontalPadding;
                initialHeight += verticalPadding;
                // both are EXACTLY mode, 这里重新标记一下精准模式, 所有边距和比例已经计算进来了
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY);
            }
        }

        // 这里父类实现内部会处理MeasureSpec.EXACTLY标记的值
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
