/*
 * Animates three dots appended to a TextView's text, each bobbing up and back down in turn. The
 * builder saves the view's current text, appends the dots with one span on each, and starts one
 * endlessly repeating animator per dot, staggered so they move one after another. On each frame an
 * animator writes its span's offset and redraws the view. stopJumping cancels the animators and
 * puts the saved text back, so if it is called after the view got new text, the old text returns.
 */
package com.wellelor.lib.utils;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Dots after a TextView's text that jump one after another until stopJumping, which also gives the
 * view its text back.
 */
public class JumpingBeans {
    private final TextView textView;
    /**
     * The text as it was at build time, without the dots; stopJumping sets it back.
     */
    private final CharSequence text;
    private final List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

    private JumpingBeans(TextView textView) {
        this.textView = textView;
        this.text = textView.getText();
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    public void stopJumping() {
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();
        textView.setText(text);
    }

    public static class Builder {
        private final TextView textView;
        private boolean dots;

        private Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder appendJumpingDots() {
            dots = true;
            return this;
        }

        public JumpingBeans build() {
            JumpingBeans beans = new JumpingBeans(textView);
            if (dots) {
                SpannableStringBuilder jumping = new SpannableStringBuilder(beans.text).append("...");
                // The highest rise is a quarter of the text size: 40 px text lifts each dot by 10
                // px.
                int height = (int) (textView.getTextSize() / 4);
                for (int i = 0; i < 3; i++) {
                    final JumpingSpan span = new JumpingSpan();
                    // The dots start right after the original text: for "Wait" (4 characters) the
                    // spans cover indices 4, 5 and 6.
                    int start = beans.text.length() + i;
                    jumping.setSpan(span, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Each 900 ms cycle goes from rest up by height and back down; negative values
                    // raise the dot.
                    ValueAnimator animator = ValueAnimator.ofInt(0, -height, 0);
                    animator.setDuration(900);
                    // Delays of 0, 150 and 300 ms make the dots rise one after another instead of
                    // together.
                    animator.setStartDelay(i * 150);
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The span reads shift when its character is drawn, so invalidate is
                            // needed for the new offset to show.
                            span.shift = (Integer) animation.getAnimatedValue();
                            textView.invalidate();
                        }
                    });
                    animator.start();
                    beans.animators.add(animator);
                }
                textView.setText(jumping);
            }
            return beans;
        }
    }

    /**
     * As a MetricAffectingSpan, it applies the offset both when the text is measured and when it
     * is drawn.
     */
    private static class JumpingSpan extends MetricAffectingSpan {
        private int shift;

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.baselineShift += shift;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.baselineShift += shift;
        }
    }
}
