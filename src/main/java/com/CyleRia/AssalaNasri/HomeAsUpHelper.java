/*
 * Works out whether home-as-up applies on the first call, caches the answer and returns it
 * afterwards, ignoring later arguments.
 */
package com.CyleRia.AssalaNasri;

import android.app.Activity;

public final class HomeAsUpHelper
{
    private boolean homeAsUp;
    private boolean homeAsUpChecked;
    
    public final boolean shouldUseHomeAsUp(Activity activity, String label)
    {
        if (!homeAsUpChecked)
        {
            String s = "shouldUseHomeAsUp called from " + activity;
            // A null label also counts as not "none", so it turns home-as-up on; otherwise a
            // non-null ActionBarHelper.getParent result decides.
            homeAsUp = !"none".equals(label);
            
            if (!homeAsUp)
            {
                homeAsUp = ActionBarHelper.getParent(activity) != null;
            }
            
            homeAsUpChecked = true;
        }
        
        return homeAsUp;
    }
}
