/*
 * Hosts a two-page ViewPager2 of HomeGameFragment instances with two tab headers, whose text size,
 * padding and underline mark the selected page. Tab clicks and the GamePlayed event only move the
 * pager. The pager's onPageSelected callback then calls setCurrentItem with click false, which
 * records currentItem and restyles the headers. When page 1 becomes selected, or the fragment
 * resumes on page 1 while visible, that page is told to reload its played games, so currentItem is
 * the state both paths depend on.
 */
package com.limelight.ui.home.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.limelight.base.BaseFragment
import com.limelight.bean.EventBusBean
import com.limelight.databinding.FragmentHomeBinding
import com.limelight.utils.EventConstants

class HomeFragment : BaseFragment<FragmentHomeBinding>() {
    private val listFragment = mutableListOf<HomeGameFragment>()

    override fun onCreateViewBinding(inflater: LayoutInflater?, parent: ViewGroup?): FragmentHomeBinding =
        FragmentHomeBinding.inflate(inflater!!, parent, false)

    override fun initData() {

    }

    override fun initView(view: View?) {
        initViewPager()
    }

    private fun initViewPager() {
        // This padding matches the page-0 styling, because the first onPageSelected(0) returns
        // early in setCurrentItem and never applies it.
        mBinding.tv2.setPadding(0, 0, 0, 4)
        // The fragments are created once, and their list order defines the page positions that
        // createFragment returns.
        listFragment.add(HomeGameFragment.newInstance(0))
        listFragment.add(HomeGameFragment.newInstance(1))
        mBinding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return listFragment[position]
            }

            override fun getItemCount(): Int {
                return listFragment.size
            }

        }
        mBinding.viewPager.isUserInputEnabled = true
        mBinding.viewPager.currentItem = 0
        mBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                setCurrentItem(position, false)
            }
        })
    }

    /**
     * Holds the last page that was restyled. It starts at 0 to match the initial pager item.
     */
    private var currentItem = 0

    // A click only moves the pager; the tab styling is applied from onPageSelected.
    private fun setCurrentItem(position: Int, click: Boolean = true) {
        // Clicking ll2 on page 0 passes this check (0 != 1) and moves the pager. onPageSelected(1)
        // then re-enters with click false, sets currentItem to 1, enlarges tv2 to 20f, shows line2
        // and refreshes page 1.
        if (currentItem == position) return
        if (click) {
            mBinding.viewPager.currentItem = position
        } else {
            currentItem = position
            if (currentItem == 0) {
                mBinding.tv1.textSize = 20f
                mBinding.tv2.textSize = 14f
                mBinding.tv1.setPadding(0, 0, 0, 1)
                mBinding.tv2.setPadding(0, 0, 0, 4)
                mBinding.line1.visibility = View.VISIBLE
                mBinding.line2.visibility = View.INVISIBLE
            } else {
                mBinding.tv1.textSize = 14f
                mBinding.tv2.textSize = 20f
                mBinding.tv1.setPadding(0, 0, 0, 4)
                mBinding.tv2.setPadding(0, 0, 0, 1)
                mBinding.line1.visibility = View.INVISIBLE
                mBinding.line2.visibility = View.VISIBLE
            }
            try {
                // The isVisible check skips the refresh while the fragment is hidden. onResume
                // repeats the same refresh when the fragment comes back on page 1.
                if (currentItem == 1 && isVisible) {
                    listFragment[1].apply {
                        setPageIndex(1)
                        getGamePlayed()
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    override fun addListener() {
        mBinding.ll1.setOnClickListener {
            setCurrentItem(0)
        }
        mBinding.ll2.setOnClickListener {
            setCurrentItem(1)
        }
    }

    override fun eventBusData(eventBusBean: EventBusBean) {
        super.eventBusData(eventBusBean)
        if (EventConstants.GamePlayed == eventBusBean.event) {
            // Going through the click path lets onPageSelected do the restyling and refresh. If
            // page 1 is already current, nothing happens.
            setCurrentItem(1)
        }
    }

    override fun needEventBus(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        try {
            // This is the same refresh as in setCurrentItem, so returning to this screen on page 1
            // reloads the played list. Errors from it are swallowed.
            if (currentItem == 1 && isVisible) {
                listFragment[1].apply {
                    setPageIndex(1)
                    getGamePlayed()
                }
            }
        } catch (_: Exception) {
        }
    }

}
