/*
 * Serves a fixed set of fragments to a ViewPager by position.
 */
package com.mk.sign.utilities

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

/**
 * A [FragmentStatePagerAdapter] over a fixed list of fragments
 */
class UniversalTabsAdapter(manager: FragmentManager, vararg fragments: Fragment) :
    FragmentStatePagerAdapter(manager)
{
    private val fragments = fragments.toMutableList()

    override fun getItem(position: Int): Fragment?
    {
        // Returns the same instance each time a position is requested; an index past the end of
        // the list throws.
        return fragments[position]
    }

    override fun getCount(): Int
    {
        return fragments.count()
    }
}
