/*
 * Immutable value that pairs a component name with a time and a float weight, with value-based
 * equality and a readable string form. The String constructor parses a flattened component name
 * and hands it to the main constructor. equals and hashCode use the same three fields, so equal
 * instances hash alike and can serve as keys in hash collections.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeWeight
{
    public final ComponentName component;
    public final long time;
    public final float weight;
    public ComponentTimeWeight(final ComponentName component,
                               final long time,
                               final float weight)
    {
        this.component = component;
        this.time = time;
        this.weight = weight;
    }
    
    public ComponentTimeWeight(final String a_component,
                               final long a_time,
                               final float a_weight)
    {
        // Parsed with ComponentName.unflattenFromString, the inverse of
        // ComponentName.flattenToString.
        this(ComponentName.unflattenFromString(a_component),
             a_time, a_weight);
    }
    
    @Override
    public final boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (null == o)
        {
            return false;
        }
        if (getClass() != o.getClass())
        {
            return false;
        }
        final ComponentTimeWeight other = (ComponentTimeWeight) o;
        // A null component equals only another null component.
        if (this.component == null)
        {
            if (other.component != null)
            {
                return false;
            }
        }
        else if (!this.component.equals(other.component))
        {
            return false;
        }
        if (this.time != other.time)
        {
            return false;
        }
        // Weights compare by bit pattern, so NaN equals NaN while 0.0f and -0.0f differ, just as
        // hashCode treats them.
        if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) return false;
        return true;
    }
    
    @Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime *result + (this.component == null ? 0 :this.component.hashCode());
        // Folds the high 32 bits of the long into the low 32, as Long.hashCode does.
        result = prime *result + (int) (this.time ^ this.time >>> 32);
        result = prime *result + Float.floatToIntBits(this.weight);
        return result;
    }
    
    @Override
    public final String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("; activity:").append(this.component);
        sb.append("; time:").append(this.time);
        // BigDecimal prints the float's exact binary value; for example, 0.1f shows as
        // 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(this.weight));
        sb.append("]");
        return sb.toString();
    }
}
