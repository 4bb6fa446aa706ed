package com.pridevel.pridevel.sceneMakeQuestion;

import android.text.InputFilter;
import android.text.Spanned;

public class RangeInputFilter implements InputFilter
{
    private int min, max;

    /**
     * Bounds are parsed once here, so non-numeric strings throw NumberFormatException from the
     * constructor.
     */
    public RangeInputFilter(String min, String max)
    {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        try
        {
            // Returning null keeps the edit and returning "" drops it. The number checked is the
            // text the edit would leave: with bounds 1 and 10, typing "5" after "1" gives 15 and is
            // rejected.
            final int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if (isInRange(min, max, input))
                return null;
        }
        catch (NumberFormatException nfe)
        {
            nfe.printStackTrace();
        }
        return "";
    }

    private boolean isInRange(int min, int max, int value) {
        // Bounds may be given in either order, and both ends are inclusive.
        return max > min ? value >= min && value <= max : value >= max && value <= min;
    }

}
