/*
 * Builds TranslateAnimation objects that move a view onto or off the screen, and uses listeners to
 * fix the view's real layout bounds and visibility around the motion. A TranslateAnimation only
 * shifts where the view is drawn. Each builder therefore pairs the motion with View.layout calls,
 * made either at build time (close slides) or in onAnimationEnd (pop-up and open slides), so the
 * drawn and real positions agree afterwards. The builders return the animation without starting
 * it. The caller must start it on the same view that was passed in, because the listeners act on
 * that captured view.
 */
package com.galratix.app.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

/**
 * 共通のアニメーションを提供するクラスです.
 */
public final class CommonAnimation {

    /**
     * アニメーションの時間.
     */
    private static final int DURATION = 800;

    /**
     * スライドアニメーションの時間.
     */
    private static final int SLIDE_DURATION = 200;


    /**
     * コンストラクタ.
     * インスタンス化出来ないように見せる
     */
    private CommonAnimation() {
    }


    /**
     * 下からせり上がってくるアニメーション
     *
     * @param view      ビュー
     * @param dispWidth 画面幅
     * @param dispHeight    画面高さ
     * @return アニメーション
     */
    public static Animation getPopUp(final View view, final int dispWidth, final int dispHeight) {
        // The Y delta runs from dispHeight to 0, so the view starts one full screen height below
        // its laid-out place and rises into it; with dispHeight 1920 the first frame is drawn 1920
        // pixels lower.
        Animation popup = new TranslateAnimation(0, 0, dispHeight, 0);
        popup.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationRepeat(final Animation paramAnimation) {
                // 処理なし
            }

            @Override
            public void onAnimationStart(final Animation paramAnimation) {
                // Bounds are set to the final place before the view becomes visible; the translation
                // already holds it one screen below, so it does not show there before the motion.
                view.layout(0, 0, dispWidth, dispHeight);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(final Animation paramAnimation) {
                // Once the motion has ended, this pins the real bounds to the full screen again
                // and detaches the finished animation from the view.
                view.layout(0, 0, dispWidth, dispHeight);
                view.setAnimation(null);
            }
        });
        // DURATION is in milliseconds, so the rise takes 800 ms.
        popup.setDuration(DURATION);

        return popup;
    }


    /**
     * 下に降りていくアニメーション
     *
     * @param view      ビュー
     * @param dispWidth 画面幅
     * @param dispHeight    画面高さ
     * @return アニメーション
     */
    public static Animation getPupUpClose(final View view, final int dispWidth, final int dispHeight) {
        // This is the reverse of getPopUp: the view moves from its place down by dispHeight, so at
        // the last frame it lies fully below the visible area.
        Animation pupupClose = new TranslateAnimation(0, 0, 0, dispHeight);
        pupupClose.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationRepeat(final Animation paramAnimation) {
                // 処理なし
            }

            @Override
            public void onAnimationStart(final Animation paramAnimation) {
                // 処理なし
            }

            @Override
            public void onAnimationEnd(final Animation paramAnimation) {
                // No fillAfter is set, so the translation is dropped at the end and the view would
                // jump back. Moving the real bounds one screen down (top 1920 and bottom 3840 for
                // dispHeight 1920) and then setting GONE keeps it out of sight. A later getPopUp
                // lays it out at the top again in onAnimationStart.
                view.layout(0, dispHeight, dispWidth, dispHeight * 2);
                view.setAnimation(null);
                view.setVisibility(View.GONE);
            }
        });
        // Closing uses the same 800 ms as opening.
        pupupClose.setDuration(DURATION);

        return pupupClose;
    }


    /**
     * スライドアニメーション.
     *
     * @param view
     *            ビュー
     * @param currentX
     *            現在座標
     * @param scrollX
     *            オープン/クローズの移動距離
     * @param width
     *            表示画面幅
     * @param height
     *            表示画面高さ
     * @param opened
     *            true：オープン時、false：クローズ時
     *
     * @return アニメーション
     */
    public static Animation getSlideAnimation(
            final View view, final int currentX, final int scrollX, final int width, final int height, final boolean opened) {
        TranslateAnimation animation;
        // opened describes the current state: false means the view is closed and this call builds
        // the opening slide, while true builds the closing slide.
        if (!opened) {
            // オープン
            animation = new TranslateAnimation(0, scrollX, 0, 0);
            animation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(final Animation paramAnimation) {
                }

                @Override
                public void onAnimationRepeat(final Animation paramAnimation) {
                }

                @Override
                public void onAnimationEnd(final Animation paramAnimation) {
                    // The real left edge moves to currentX + scrollX while the right edge stays at
                    // width, so the view narrows; with currentX 0, scrollX 300 and width 1080 the
                    // final bounds are 300..1080. This runs only after the slide, so the real
                    // bounds change only when the drawn shift is over.
                    view.layout(currentX + scrollX, 0, width, height);
                    view.setAnimation(null);
                }
            });
            // Both directions of this overload last 200 ms.
            animation.setDuration(SLIDE_DURATION);
        } else {

            // クローズ
            view.layout(0, 0, width, height);
            // The layout just above restores full-width bounds at once, so the slide must start
            // from the open offset to hide that jump. returnX takes currentX when it is non-zero
            // and scrollX otherwise: currentX 0 with scrollX 300 starts the slide at 300, while
            // currentX 250 starts it at 250.
            final int returnX = currentX == 0 ? scrollX : currentX;
            animation = new TranslateAnimation(returnX, 0, 0, 0);
            animation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(final Animation paramAnimation) {
                }

                @Override
                public void onAnimationRepeat(final Animation paramAnimation) {
                }

                @Override
                public void onAnimationEnd(final Animation paramAnimation) {
                    // No layout is needed here because the bounds were already reset before the
                    // slide began.
                    view.setAnimation(null);
                }
            });
            animation.setDuration(SLIDE_DURATION);
        }

        // In the close case the bounds were changed at build time, so building this animation
        // without starting it leaves the view full width with no motion.
        return animation;
    }


    /** スライド倍率. */
    private static final double SLIDE_X = 1.2;
    /**
     * スライドアニメーション.
     *
     * @param view
     *            ビュー
     * @param width
     *            表示画面幅
     * @param height
     *            表示画面高さ
     * @param opened
     *            true：オープン時、false：クローズ時
     *
     * @return アニメーション
     */
    public static Animation getSlideAnimation(final View view, final int width, final int height, final boolean opened) {

        // The slide distance is width divided by 1.2 and truncated to int: width 1080 gives 900
        // and width 1000 gives 833. The open view is then left with a strip width minus slideX
        // wide, 180 pixels for width 1080.
        final int slideX = (int) (width / SLIDE_X);

        Animation animation;
        // This follows the same open and close flow as the overload above, but the distance comes
        // from width instead of currentX and scrollX, and both directions last 800 ms instead of
        // 200 ms.
        if (!opened) {

            // オープン
            animation = new TranslateAnimation(0, slideX, 0, 0);
            animation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(final Animation paramAnimation) {
                }

                @Override
                public void onAnimationRepeat(final Animation paramAnimation) {
                }

                @Override
                public void onAnimationEnd(final Animation paramAnimation) {
                    // The final open bounds are slideX..width, for example 900..1080.
                    view.layout(slideX, 0, width, height);
                    view.setAnimation(null);
                }
            });
            animation.setDuration(DURATION);
        } else {

            // クローズ
            view.layout(0, 0, width, height);
            // Closing always starts from slideX, after the bounds were reset to full width, so the
            // drawn view begins where the open layout left it.
            animation = new TranslateAnimation(slideX, 0, 0, 0);
            animation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(final Animation paramAnimation) {
                }

                @Override
                public void onAnimationRepeat(final Animation paramAnimation) {
                }

                @Override
                public void onAnimationEnd(final Animation paramAnimation) {
                    view.setAnimation(null);
                }
            });
            animation.setDuration(DURATION);
        }

        return animation;
    }


    /**
     * 下からこんにゃくゼリーが跳ね出てくるアニメーションを提供します.
     *
     * @param  showFlag 表示フラグ。<code>true</code>の場合は非表示にさせ、<code>false</code>の場合は表示させるアニメーションです
     * @param view      ビュー
     * @return 下からこんにゃくゼリーが跳ね出てくるアニメーション
     */
    public static TranslateAnimation getBottomUpAnimation(final Boolean showFlag, final View view) {
        TranslateAnimation showAction;

        // showFlag is a Boolean unboxed here, so null throws NullPointerException; true builds the
        // hiding motion and false the showing one.
        if (showFlag) {
            // Visibility is set to GONE when the animation is built, before the returned animation
            // is started, not in a listener.
            view.setVisibility(View.GONE);
            // RELATIVE_TO_SELF values are multiples of the view's own size: the Y shift runs from
            // -1 to 1, that is from one view height above its place to one height below.
            showAction = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    -1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    1.0f);
            showAction.setDuration(DURATION);
            // fillAfter keeps the final offset applied after the 800 ms end instead of snapping
            // back to the laid-out place.
            showAction.setFillAfter(true);
        } else {
            // Before showing, the bounds are set to a 1 by 1 box at the top-left corner and the
            // view is made visible; the Y shift then runs from one own height below (1) to one
            // above (-1).
            view.layout(0, 0, 1, 1);
            view.setVisibility(View.VISIBLE);
            showAction = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    -1.0f);
            showAction.setDuration(DURATION);
            showAction.setFillAfter(true);
            showAction.setAnimationListener(new AnimationListener() {
                public void onAnimationRepeat(final Animation animation) {
                    // 処理なし
                }
                public void onAnimationStart(final Animation animation) {
                    // 処理なし
                }

                public void onAnimationEnd(final Animation animation) {
                    // 処理なし
                }
            });
        }

        return showAction;
    }


    /**
     * 上から下に滑り落ちてくるアニメーションを提供します.
     *
     * @param  showFlag 表示フラグ。<code>true</code>の場合は非表示にさせ、<code>false</code>の場合は表示させるアニメーションです
     * @param view      ビュー
     * @return 上から下に滑り落ちてくるアニメーション
     */
    public static TranslateAnimation getDropDownAnimation(final Boolean showFlag, final View view) {
        TranslateAnimation showAction;
        if (showFlag) {
            // As in getBottomUpAnimation, true hides: the view goes GONE at build time, and the Y
            // shift runs from 0 to -1, up by its own height, where fillAfter holds it.
            view.setVisibility(View.GONE);
            showAction = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    -1.0f);
            showAction.setDuration(DURATION);
            showAction.setFillAfter(true);
        } else {
            // For showing, the view is made visible at once and slides from one own height above
            // (-1) down to its laid-out place (0).
            view.setVisibility(View.VISIBLE);
            showAction = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    -1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f);
            showAction.setDuration(DURATION);
            showAction.setFillAfter(true);
        }
        return showAction;
    }
}
