package com.quabevan.codybones;

import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

/**
 * Finds the largest font size at which testString fits the container, caching the result until a
 * setter marks needsRecalc.
 */
public class JrFontSizer {

    // - members

    // dependencies
        int containerWidth = -1;        // measuredwidth from last layout; -1 means width is not checked
        int containerHeight = -1;       // measuredheight from last layout; -1 means height is not checked
        String testString = "";
        float min_fontsize = 6;
        float max_fontsize=999;
        boolean flag_fitHeight=false;       // if true, the text must also fit the container height

    // state
        boolean needsRecalc = true;
        /**
         * Holds -1 until the first calcFontsizeForTextView run with needsRecalc set.
         */
        float fontsize=-1;


    // - public interface
        public JrFontSizer() {
            // default constructor
        }

        /**
         * flag_fitHeight is set after testString, and its setter never marks needsRecalc, so
         * changing it later needs an explicit set_needsRecalc(true).
         */
        public JrFontSizer(String testString, boolean flag_fitHeight) {
            this.set_testString(testString);
            this.set_flag_fitHeight(flag_fitHeight);
        }

        public void set_containerWidth(int set_containerWidth) {
            if (containerWidth == set_containerWidth) {
                return;
            }
            containerWidth = set_containerWidth;
            set_needsRecalc(true);
        }

        public void set_containerHeight(int set_containerHeight) {
            if (containerHeight == set_containerHeight) {
                return;
            }
            containerHeight = set_containerHeight;
            set_needsRecalc(true);
        }

        public void set_testString(String set_testString) {
            // testString starts as "" and a null argument returns false here, so the value is
            // stored.
            if (testString.equals(set_testString)) {
                return;
            }
            testString = set_testString;
            set_needsRecalc(true);
        }

        public void set_min_fontsize(float set_min_fontsize) {
            if (min_fontsize == set_min_fontsize) {
                return;
            }
            min_fontsize = set_min_fontsize;
            set_needsRecalc(true);
        }

        public void set_max_fontsize(float set_max_fontsize) {
            if (max_fontsize == set_max_fontsize) {
                return;
            }
            max_fontsize = set_max_fontsize;
            set_needsRecalc(true);
        }

        public void set_flag_fitHeight(boolean set_flag_fitHeight) {
            // note this does not mark needsRecalc
            flag_fitHeight = set_flag_fitHeight;
        }

        public boolean get_needsRecalc() {
            return needsRecalc;
        }
        public void set_needsRecalc(boolean set_needsRecalc) {
            // note we do not start a recalc here; we only record that one is needed
            needsRecalc = set_needsRecalc;
        }

    // - calcFontsizeForTextView
        // helpers
        public void set_containerDimensionsFromView(View view, boolean inc_height) {
            // The setters mark needsRecalc when the size changed.
            set_containerWidth(view.getMeasuredWidth());
            if (inc_height) {
                set_containerHeight(view.getMeasuredHeight());
            }
        }

        // calc
        public float calcFontsizeForTextView(TextView scanTextView) {
            // binary search between min and max fontsize for the largest size at which the test string fits the container
            if (get_needsRecalc() == true) {
                // The bounds of the search; maxratio shrinks on each failure and minratio grows on
                // each fit.
                float minratio = min_fontsize;
                float maxratio = max_fontsize;
                final float threshold_finalsizediff = 1;
                // The search starts from the view's current text size, not from the middle of the
                // range.
                float fontsize_tried = scanTextView.getTextSize();
                float fontsize_next;

                Rect bounds = new Rect();
                float width_actual;
                float height_actual;
                for(;;) {
                    // The view's own text size is left at the last size tried, not at the returned
                    // result.
                    scanTextView.setTextSize(fontsize_tried);
                    TextPaint paint = scanTextView.getPaint();
                    paint.getTextBounds(testString, 0, testString.length(), bounds);
                    scanTextView.measure(0, 0);
                    width_actual = (float) (bounds.right - bounds.left);
                    height_actual = (float) (bounds.bottom - bounds.top);

                    // Width is checked first; a width failure takes the shrink branch even when
                    // height also fails.
                    if ((containerWidth > -1) && (width_actual > containerWidth)) {
                        // scale shrink down
                        maxratio = fontsize_tried; // don't retry anything this big or higher, we know it fails
                        // Halves toward the largest size known to fit, e.g. tried 40, minratio 6
                        // gives 23.
                        fontsize_next = (fontsize_tried + minratio) / 2;
                    } else if (flag_fitHeight && containerHeight > -1 && height_actual > containerHeight) {
                        maxratio = fontsize_tried; // don't retry anything this big or higher, we know it fails
                        fontsize_next = (fontsize_tried + minratio) / 2;
                    } else if ((containerWidth <= -1 || width_actual < containerWidth)
                            && (! flag_fitHeight || containerHeight <= -1 || height_actual < containerHeight)) {
                        // it fits
                        minratio = fontsize_tried;    // current may be one too small, but we will try bigger on next iteration
                        // Halves toward the smallest size known to fail, e.g. minratio 23,
                        // maxratio 40 gives 31.5.
                        fontsize_next = (maxratio + fontsize_tried) / 2;
                    } else {
                        // exactly fills the container
                        fontsize_next = fontsize_tried;
                    }

                    // Stops once the step is under 1, or the next size drops below 1; the smaller
                    // of the two sizes is floored, e.g. 31.5 and 31.2 give 31.
                    if (fontsize_next < 1 ||
                            (Math.abs(fontsize_tried-fontsize_next) < threshold_finalsizediff)) {
                        fontsize = Math.min(fontsize_next, fontsize_tried);
                        fontsize = (float) Math.floor(fontsize);
                        break;
                    }

                    fontsize_tried = fontsize_next;
                }
            }
            // Cleared even when no search ran, so repeat calls return the cached fontsize.
            set_needsRecalc(false);
            return fontsize;
        }
} // class JrFontSizer
