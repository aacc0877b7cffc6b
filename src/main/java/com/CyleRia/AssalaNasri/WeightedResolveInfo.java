/*
 * Pairs a ResolveInfo with a mutable float weight so a list of them can be sorted by weight,
 * heaviest first for non-negative weights. Equality and hashing use only the weight's bits, so
 * entries for different ResolveInfo objects with the same weight count as equal.
 */
package com.CyleRia.AssalaNasri;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable
{
    final g owner;
    public final ResolveInfo resolveInfo;
    /**
     * Changing weight while the object is in a sorted or hashed collection changes its order and
     * hash.
     */
    public float weight;

    public WeightedResolveInfo(final g model, final ResolveInfo resolveInfo)
    {
        super();
        this.owner = model;
        this.resolveInfo = resolveInfo;
    }

    public int compareTo(final Object o)
    {
        // Computes other minus this on the raw bits. For 2.0f (0x40000000) against 1.0f
        // (0x3F800000) the result is negative, so 2.0f sorts first.
        return Float.floatToIntBits(((WeightedResolveInfo)o).weight) - Float.floatToIntBits(this.weight);
    }

    public boolean equals(final Object o)
    {
        final boolean b = true;
        boolean b2;
        if (this == o)
        {
            b2 = b;
        }
        else
        {
            b2 = false;
            if (o != null)
            {
                if (this.getClass() != o.getClass())
                {
                    b2 = false;
                }
                else
                {
                    final WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo)o;
                    // Comparing bit patterns treats NaN as equal to NaN and 0.0f as different from
                    // -0.0f, unlike ==.
                    if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(weightedResolveInfo.weight))
                    {
                        b2 = false;
                    }
                    else
                    {
                        b2 = b;
                    }
                }
            }
        }
        return b2;
    }

    public int hashCode()
    {
        // Consistent with equals, since both read only the weight bits.
        return Float.floatToIntBits(this.weight) + 31;
    }

    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("resolveInfo:").append(this.resolveInfo.toString());
        // new BigDecimal(float) widens to double and prints the exact binary value, so 0.1f
        // appears as 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(this.weight));
        sb.append("]");
        return sb.toString();
    }
}
