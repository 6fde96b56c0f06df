/*
 * Builds a full-screen splash overlay in code. It layers a gradient background, a GlowLayer of
 * drifting radial blobs, a centered stack with the RingView comet ring and a white rounded logo
 * card, a text block and a LoaderBar. The constructor puts every animated view into its hidden
 * starting state, and play() then runs staggered entry animators and starts the ring and glow
 * loops. Leaving needs two flags: introFinished, set 1500 ms after play(), and pageReady, set by
 * pageReady() or by a 6000 ms fallback. maybeLeave() checks both flags plus a leaving guard, then
 * fades the view out, stops the loops, detaches the view and calls the Done callback.
 */
package com.galnebex.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Intro splash drawn natively:
 *
 *  - gradient backdrop + slowly drifting glow blobs
 *  - logo fades, scales and rotates in, starting blurred on API 31+
 *  - a rotating comet ring orbits the mark
 *  - staggered fade-in for app name + tagline
 *  - a slim shimmering loading bar
 *  - then the whole thing fades and scales out (blurring on API 31+)
 */
final class IntroView extends FrameLayout {

    /**
     * Callback run after the exit animation ends and the overlay has removed itself from its
     * parent.
     */
    interface Done { void onDone(); }

    private final FrameLayout logoBox;
    private final RingView ring;
    private final LinearLayout texts;
    private final View loader;
    private final GlowLayer glow;
    /**
     * Set by play(); the end listener checks it for null, so exiting without a callback does not
     * throw.
     */
    private Done done;
    /**
     * Becomes true 1500 ms after play(); it is one of the two conditions maybeLeave() requires.
     */
    private boolean introFinished = false;
    private boolean pageReady = false;
    /**
     * Set the first time maybeLeave() passes its check, so later calls start no second exit. Such
     * calls come from the 6000 ms fallback after an early pageReady(), or from repeated
     * pageReady() calls.
     */
    private boolean leaving = false;

    IntroView(Context c) {
        super(c);
        // Clickable, so touches landing on the overlay are consumed here and do not reach the
        // views beneath it.
        setClickable(true);

        setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{Color.parseColor("#0B1530"), Color.parseColor("#141F4A"), Color.parseColor("#0B1530")}));

        // animated drifting glow blobs (drawn behind everything)
        glow = new GlowLayer(c);
        addView(glow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // --- center stack ---
        FrameLayout stack = new FrameLayout(c);
        // FrameLayout offsets a centered child by topMargin minus bottomMargin, so this 220 dp
        // square sits 70 dp above center and the text block sits 150 dp below it.
        LayoutParams sp = new LayoutParams(dp(220), dp(220));
        sp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        sp.bottomMargin = dp(70);
        addView(stack, sp);

        ring = new RingView(c);
        // The ring fills the stack, so its radius follows the 220 dp square: 110 - 14 = 96 dp.
        stack.addView(ring, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        logoBox = new FrameLayout(c);
        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.WHITE);
        box.setCornerRadius(dp(36));
        logoBox.setBackground(box);
        // The elevation shadow is tinted only on API 28+, where the outline shadow color setters
        // exist.
        logoBox.setElevation(dp(18));
        if (Build.VERSION.SDK_INT >= 28) {
            logoBox.setOutlineAmbientShadowColor(Color.parseColor("#635BFF"));
            logoBox.setOutlineSpotShadowColor(Color.parseColor("#635BFF"));
        }
        ImageView logo = new ImageView(c);
        logo.setImageResource(R.drawable.splash_square);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoBox.addView(logo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The 132 dp card has a 66 dp half-width, which keeps it inside the ring's 87 dp inner
        // track once it settles at scale 1.
        LayoutParams lp = new LayoutParams(dp(132), dp(132));
        lp.gravity = Gravity.CENTER;
        stack.addView(logoBox, lp);

        // --- text block ---
        texts = new LinearLayout(c);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView name = new TextView(c);
        name.setText(R.string.app_name);
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setLetterSpacing(0.02f);
        name.setShadowLayer(dp(12), 0, 0, Color.argb(140, 120, 110, 255));
        texts.addView(name);

        TextView tag = new TextView(c);
        // The tagline is set from an escaped literal here, not from a string resource like the
        // name above.
        tag.setText("\u0985\u09b0\u09cd\u09a1\u09be\u09b0 \u09ae\u09cd\u09af\u09be\u09a8\u09c7\u099c\u09ae\u09c7\u09a8\u09cd\u099f");
        tag.setTextColor(Color.argb(190, 255, 255, 255));
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tag.setLetterSpacing(0.08f);
        texts.addView(tag);

        LayoutParams tp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tp.gravity = Gravity.CENTER;
        tp.topMargin = dp(150);
        addView(texts, tp);

        // --- thin loader at the bottom ---
        loader = new LoaderBar(c);
        LayoutParams bp = new LayoutParams(dp(120), dp(4));
        bp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        bp.bottomMargin = dp(72);
        addView(loader, bp);

        // initial hidden states
        logoBox.setAlpha(0f);
        logoBox.setScaleX(0.55f);
        logoBox.setScaleY(0.55f);
        logoBox.setRotation(-8f);
        ring.setAlpha(0f);
        texts.setAlpha(0f);
        texts.setTranslationY(dp(18));
        // Only the loader's alpha is hidden; its progress animator already runs from its
        // constructor.
        loader.setAlpha(0f);

        // start the logo blurred on API 31+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The blur is applied before play(), so the logo first appears blurred. RenderEffect
            // exists only from API 31 (S).
            logoBox.setRenderEffect(RenderEffect.createBlurEffect(dp(14), dp(14), Shader.TileMode.DECAL));
        }
    }

    /**
     * Stores the callback and starts every entry animation in the same call, staggered only by
     * start delays. Timings: logo 0–720 ms, ring 260–760, texts 420–980, loader 800–1200,
     * breathing from 900 onward. Each call starts a fresh set of animators and posts another pair
     * of timers.
     */
    void play(Done cb) {
        this.done = cb;

        // An ease-out curve shared by the logo blur and the text entry.
        TimeInterpolator soft = new PathInterpolator(0.2f, 0.8f, 0.2f, 1f);

        // logo bloom-in (blur -> sharp, scale up, settle)
        ObjectAnimator la = ObjectAnimator.ofFloat(logoBox, View.ALPHA, 0f, 1f);
        ObjectAnimator ls = ObjectAnimator.ofFloat(logoBox, View.SCALE_X, 0.55f, 1f);
        ObjectAnimator lsy = ObjectAnimator.ofFloat(logoBox, View.SCALE_Y, 0.55f, 1f);
        ObjectAnimator lr = ObjectAnimator.ofFloat(logoBox, View.ROTATION, -8f, 0f);
        // Overshoot on scale and rotation carries the card past 1.0 and 0° before it settles. The
        // alpha animation gets plain deceleration instead.
        for (ObjectAnimator o : new ObjectAnimator[]{ls, lsy, lr})
            o.setInterpolator(new OvershootInterpolator(1.6f));
        la.setInterpolator(new DecelerateInterpolator());
        AnimatorSet logoIn = new AnimatorSet();
        logoIn.playTogether(la, ls, lsy, lr);
        logoIn.setDuration(720);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The radius runs from 14 dp down to 0.01, not to 0. Below 0.5 px the effect is
            // cleared instead of set: at 1.2 px a blur is still applied, at 0.4 px the logo draws
            // without any RenderEffect.
            ValueAnimator blur = ValueAnimator.ofFloat(dp(14), 0.01f);
            blur.setDuration(600);
            blur.setInterpolator(soft);
            blur.addUpdateListener(a -> {
                float r = (float) a.getAnimatedValue();
                if (r < 0.5f) logoBox.setRenderEffect(null);
                else logoBox.setRenderEffect(RenderEffect.createBlurEffect(r, r, Shader.TileMode.DECAL));
            });
            blur.start();
        }

        // ring
        ObjectAnimator ra = ObjectAnimator.ofFloat(ring, View.ALPHA, 0f, 1f);
        // Only the fade is delayed; ring.start() below begins the rotation at once, so the ring is
        // already spinning while it is invisible.
        ra.setStartDelay(260);
        ra.setDuration(500);

        // texts
        ObjectAnimator ta = ObjectAnimator.ofFloat(texts, View.ALPHA, 0f, 1f);
        ObjectAnimator tt = ObjectAnimator.ofFloat(texts, View.TRANSLATION_Y, dp(18), 0f);
        AnimatorSet txIn = new AnimatorSet();
        txIn.playTogether(ta, tt);
        // Delay, duration and interpolator set on the AnimatorSet apply to both the alpha and the
        // translation child.
        txIn.setStartDelay(420);
        txIn.setDuration(560);
        txIn.setInterpolator(soft);

        // loader
        ObjectAnimator loa = ObjectAnimator.ofFloat(loader, View.ALPHA, 0f, 1f);
        loa.setStartDelay(800);
        loa.setDuration(400);

        // gentle breathing float on the logo
        ObjectAnimator breathe = ObjectAnimator.ofFloat(logoBox, View.TRANSLATION_Y, 0f, -dp(5), 0f);
        breathe.setStartDelay(900);
        breathe.setDuration(1800);
        breathe.setRepeatCount(ValueAnimator.INFINITE);

        // All of these start in the same frame; their visible order comes only from the start
        // delays above.
        logoIn.start();
        ra.start();
        txIn.start();
        loa.start();
        breathe.start();
        ring.start();
        glow.start();

        // introFinished = animation sequence done; pageReady = page reported ready.
        // Both are required before leaving.
        postDelayed(() -> { introFinished = true; maybeLeave(); }, 1500);
        // timeout fallback: leave even if the page never reports ready
        postDelayed(() -> { pageReady = true; maybeLeave(); }, 6000);
    }

    /** Marks the page as ready; the intro leaves once its own sequence is done too. */
    void pageReady() { pageReady = true; maybeLeave(); }

    /**
     * The only path to the exit. Both flags must be true and leaving false, so whichever of the
     * two timers or pageReady() arrives last triggers it, exactly once.
     */
    private void maybeLeave() {
        if (introFinished && pageReady && !leaving) {
            leaving = true;
            TimeInterpolator out = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
            // fade + slight scale out
            AnimatorSet all = new AnimatorSet();
            // The whole overlay fades to 0 while scaling up 12% around its pivot, which defaults
            // to the view center.
            all.playTogether(
                    ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f),
                    ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 1.12f),
                    ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f, 1.12f));
            all.setDuration(520);
            all.setInterpolator(out);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Runs beside the set rather than inside it. With the same 520 ms duration, the
                // blur to 24 dp ends together with the fade; CLAMP extends edge pixels into the
                // blur.
                ValueAnimator blur = ValueAnimator.ofFloat(0.01f, dp(24));
                blur.setDuration(520);
                blur.addUpdateListener(a -> {
                    float r = (float) a.getAnimatedValue();
                    setRenderEffect(RenderEffect.createBlurEffect(r, r, Shader.TileMode.CLAMP));
                });
                blur.start();
            }
            // The infinite ring and glow animators are cancelled here. The LoaderBar stops its own
            // animator in onDetachedFromWindow when the removal below detaches it.
            all.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator a) {
                    ring.stop();
                    glow.stop();
                    setVisibility(GONE);
                    if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(IntroView.this);
                    // The callback runs last, so the callee sees the overlay already hidden and
                    // removed.
                    if (done != null) done.onDone();
                }
            });
            all.start();
        }
    }

    /**
     * True before play() and during the entry; it turns false as soon as the exit animation
     * starts, not when it finishes.
     */
    boolean isShowing() { return !leaving; }

    /**
     * The int cast truncates: 14 dp at density 2.625 is 36.75, which gives 36 px.
     */
    private int dp(float d) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, d, getResources().getDisplayMetrics());
    }

    // ======================= comet ring =======================
    private static final class RingView extends View {
        /**
         * Both paints are reused every frame. arc draws both the comet and the inner track, so
         * onDraw resets its color and shader between the two.
         */
        private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint halo = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF box = new RectF();
        /**
         * The angle runs 0–360 degrees from the animator; pulse is derived from it in the update
         * listener.
         */
        private float angle = 0f;
        private float pulse = 0f;
        private ValueAnimator anim;

        RingView(Context c) {
            super(c);
            setLayerType(LAYER_TYPE_SOFTWARE, null); // blur mask filters need sw layer
            arc.setStyle(Paint.Style.STROKE);
            arc.setStrokeCap(Paint.Cap.ROUND);
            halo.setStyle(Paint.Style.STROKE);
        }

        void start() {
            // One linear turn every 1600 ms, so the speed is constant and the wrap from 360 back
            // to 0 looks continuous.
            anim = ValueAnimator.ofFloat(0f, 360f);
            anim.setDuration(1600);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.setInterpolator(new LinearInterpolator());
            anim.addUpdateListener(a -> {
                angle = (float) a.getAnimatedValue();
                // Stays in 0..1 and peaks twice per turn. At angle 45 the sine of 90° gives pulse
                // 1; at angle 135 the sine of 270° gives pulse 0.
                pulse = (float) (0.5 + 0.5 * Math.sin(Math.toRadians(angle * 2)));
                invalidate();
            });
            anim.start();
        }

        /**
         * The null check covers stop() being called before start().
         */
        void stop() { if (anim != null) anim.cancel(); }

        @Override protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            float cx = w / 2f, cy = h / 2f;
            float dp = getResources().getDisplayMetrics().density;
            // A 14 dp inset from the smaller side: in the 220 dp stack, r = 110 - 14 = 96 dp.
            float r = Math.min(w, h) / 2f - 14 * dp;
            box.set(cx - r, cy - r, cx + r, cy + r);

            // soft outer halo
            halo.setStrokeWidth(10 * dp);
            // Pulse maps the halo alpha from 60 (pulse 0) to 120 (pulse 1).
            halo.setColor(Color.argb((int) (60 + 60 * pulse), 120, 110, 255));
            // A BlurMaskFilter; the software layer set in the constructor is there for this.
            halo.setMaskFilter(new BlurMaskFilter(14 * dp, BlurMaskFilter.Blur.NORMAL));
            canvas.drawCircle(cx, cy, r, halo);

            // comet arc with gradient (blue -> amber fading out)
            arc.setStrokeWidth(3.5f * dp);
            // Opaque again: the paint's alpha scales the shader, and the inner track leaves it at 40.
            arc.setColor(Color.WHITE);
            // Around the center, the sweep is transparent at 0°, violet at 45%, amber at 70% and
            // transparent again at 100%. The 300° arc ends near 83% of the circle, so both of its
            // ends fade.
            SweepGradient g = new SweepGradient(cx, cy,
                    new int[]{0x00000000, Color.parseColor("#8B85FF"), Color.parseColor("#F59E0B"), 0x00000000},
                    new float[]{0f, 0.45f, 0.70f, 1f});
            arc.setShader(g);
            canvas.save();
            // The canvas is rotated instead of the arc's start angle, so the gradient turns with
            // the arc and its fade stays at the comet's tail.
            canvas.rotate(angle, cx, cy);
            canvas.drawArc(box, 0, 300, false, arc);
            canvas.restore();
            // The shader is cleared so the inner track draws in its flat translucent color.
            arc.setShader(null);

            // faint inner track
            arc.setStrokeWidth(1f * dp);
            arc.setColor(Color.argb(40, 255, 255, 255));
            // The track is 9 dp inside the comet, 87 dp in the 220 dp stack.
            canvas.drawCircle(cx, cy, r - 9 * dp, arc);
        }
    }

    // ======================= glowing loader bar =======================
    private static final class LoaderBar extends View {
        private final Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fg = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rr = new RectF();
        private float progress = 0f;
        /**
         * Started in the constructor and infinite, so the bar animates from creation until it is
         * detached.
         */
        private final ValueAnimator progressAnimator;

        LoaderBar(Context c) {
            super(c);
            bg.setColor(Color.argb(45, 255, 255, 255));
            progressAnimator = ValueAnimator.ofFloat(0f, 1f);
            progressAnimator.setDuration(1100);
            progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
            progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            progressAnimator.addUpdateListener(a -> { progress = (float) a.getAnimatedValue(); invalidate(); });
            progressAnimator.start();
        }

        /**
         * Cancelling on detach stops the infinite animator from invalidating after the intro
         * removes itself.
         */
        @Override protected void onDetachedFromWindow() {
            progressAnimator.cancel();
            super.onDetachedFromWindow();
        }

        @Override protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            rr.set(0, 0, w, h);
            canvas.drawRoundRect(rr, h / 2f, h / 2f, bg);

            // A segment 38% of the width sweeps from fully left of the bar (left = -segW at
            // progress 0) to fully right of it (left = w at progress 1). With w = 120 px, segW is
            // 45.6 and progress 0.5 gives left = -45.6 + 165.6 × 0.5 = 37.2.
            float segW = w * 0.38f;
            float left = -segW + (w + segW) * progress;
            // The gradient spans the unclipped segment, so its colors stay fixed to the moving
            // segment even while part of it lies outside the bar.
            fg.setShader(new LinearGradient(left, 0, left + segW, 0,
                    new int[]{0x008B85FF, Color.parseColor("#B4AEFF"), 0x00F59E0B},
                    null, Shader.TileMode.CLAMP));
            // The drawn rect is clamped to the track; while the segment crosses an edge, its
            // rounded end sits at the clamp.
            float l = Math.max(0, left), r = Math.min(w, left + segW);
            rr.set(l, 0, r, h);
            canvas.drawRoundRect(rr, h / 2f, h / 2f, fg);
        }
    }

    // ======================= drifting glow blobs =======================
    private static final class GlowLayer extends View {
        private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        private ValueAnimator anim;
        /**
         * Goes 0 → 1 → 0 over 12 s because the repeat mode is REVERSE, so the blobs drift back and
         * forth without a jump.
         */
        private float t = 0f;

        GlowLayer(Context c) {
            super(c);
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }

        void start() {
            anim = ValueAnimator.ofFloat(0f, 1f);
            anim.setDuration(6000);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.setRepeatMode(ValueAnimator.REVERSE);
            anim.addUpdateListener(a -> { t = (float) a.getAnimatedValue(); invalidate(); });
            anim.start();
        }

        void stop() { if (anim != null) anim.cancel(); }

        /**
         * Fades from the color to the same RGB at alpha 0 at radius r, so each blob has no hard
         * edge.
         */
        private void blob(Canvas canvas, float cx, float cy, float r, int color) {
            p.setShader(new RadialGradient(cx, cy, r,
                    new int[]{color, Color.argb(0, Color.red(color), Color.green(color), Color.blue(color))},
                    null, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, r, p);
        }

        @Override protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            // Radii use the longer side, so the blobs scale with the screen's larger dimension.
            float m = Math.max(w, h);
            // three drifting blobs: indigo, amber, cyan
            blob(canvas, w * 0.15f + 0.12f * w * t, h * 0.18f + 0.06f * h * t, m * 0.55f, Color.argb(150, 99, 91, 255));
            blob(canvas, w * 0.92f - 0.1f * w * t, h * 0.82f - 0.08f * h * t, m * 0.5f, Color.argb(95, 245, 158, 11));
            blob(canvas, w * 0.8f - 0.2f * w * t, h * 0.25f + 0.1f * h * t, m * 0.35f, Color.argb(80, 14, 165, 233));
            // center soft violet
            blob(canvas, w * 0.5f, h * 0.42f, m * 0.3f, Color.argb(70, 139, 92, 246));
        }
    }
}
