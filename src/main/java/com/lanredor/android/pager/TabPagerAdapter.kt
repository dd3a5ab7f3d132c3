/*
 * Feeds a fragment pager from two parallel lists that addFragment fills together, so each fragment
 * and its title share an index. getCount, getItem and getPageTitle read only these lists, so pages
 * must be added before the pager queries them.
 */
package com.lanredor.android.pager

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Passing a null FragmentManager throws at construction through the non-null assertion.
 */
class TabPagerAdapter(fm: FragmentManager?, private val context: Context) :
    FragmentPagerAdapter(fm!!) {
    private val fragments: MutableList<Fragment> = ArrayList()
    private val titles: MutableList<String> = ArrayList()
    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles.get(position)
    }
}
