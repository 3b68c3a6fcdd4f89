/*
 * Shows two payment-record pages, FragmentPayRecord instances built with arguments 1 and 2, in a
 * ViewPager2, and keeps the two tab headers (rl4090 and rl5090) in step with the pager. A tab
 * click calls setCurrentItem with fromClick true, which only moves the pager. The pager's
 * onPageSelected callback then calls setCurrentItem with fromClick false, which records
 * currentItem and switches the indicator images and the selected text. So the header look changes
 * only when a page is selected, whether by swipe or by click.
 */
package com.limelight.ui.pay

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.limelight.BaseActivity
import com.limelight.R
import com.limelight.databinding.ActivityPayRecordBinding

class PayRecordActivity : BaseActivity<ActivityPayRecordBinding>(){
    override fun getLayoutView(): Int {
        return R.layout.activity_pay_record
    }

    override fun initView() {
        setTitleAndBack("充值记录")
        initViewPager()
    }

    override fun isTransparentForWindow(): Boolean {
        return true
    }

    override fun initData() {
    }

    /**
     * Because this starts at 0, a selection of page 0 returns early in setCurrentItem, so the
     * first tab's header look must come from the layout.
     */
    private var currentItem = 0
    /**
     * List order is page order: index 0 holds the fragment built with 1, index 1 the one built
     * with 2.
     */
    private val listFragment: MutableList<FragmentPayRecord> = ArrayList()
    private fun initViewPager() {
        listFragment.add(FragmentPayRecord.newInstance(1))
        listFragment.add(FragmentPayRecord.newInstance(2))
        binding.vp.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                // Returns the stored instance instead of building a new fragment, so the adapter
                // hands out the same objects kept in listFragment.
                return listFragment[position]
            }

            override fun getItemCount(): Int {
                return listFragment.size
            }
        }
        //设置是否可以滑动
        binding.vp.isUserInputEnabled = true
        //设置初始显示页面，可将position换成想显示的页面下标
        binding.vp.setCurrentItem(0)
        //给viewpager注册页面切换监听
        binding.vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            /**
             * 页面滑动状态改变：0空闲，1拖动中，2自动滑向最终位置
             * @param state
             */
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            /**
             * 滑动过程中
             * @param position 当前显示的第一个页面的位置索引
             * @param positionOffset 相对于position页面的偏移百分比（0-1）
             * @param positionOffsetPixels 相对于position页面的像素偏移
             */
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            /**
             * 某一页面被选中，（可根据被选中的页面做自己的业务逻辑）
             * @param position 当前页面所在的位置索引（第1页开始为0，……）
             */
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Passing false makes setCurrentItem update the headers instead of driving the
                // pager again, which would loop back into this callback.
                setCurrentItem(position, false)
            }
        })
    }

    private fun setCurrentItem(currentItem: Int, fromClick: Boolean = true) {
        // Repeated selections do nothing, for example tapping the second tab while page 1 is
        // already shown.
        if (this.currentItem == currentItem) return
        if (fromClick) {
            // currentItem is not changed here; it is set once the pager reports the new page
            // through onPageSelected.
            binding.vp.setCurrentItem(currentItem)
        } else {
            this.currentItem = currentItem
            // Any index other than 0 is treated as the second tab.
            if (currentItem == 0) {
                binding.iv4090.visibility = View.VISIBLE
                binding.iv5090.visibility = View.GONE
                binding.tv4090.isSelected = true
                binding.tv5090.isSelected = false
            } else {
                binding.iv5090.visibility = View.VISIBLE
                binding.iv4090.visibility = View.GONE
                binding.tv5090.isSelected = true
                binding.tv4090.isSelected = false
            }
        }
    }

    override fun addListener() {
        binding.rl4090.setOnClickListener {
            setCurrentItem(0)
        }
        binding.rl5090.setOnClickListener {
            setCurrentItem(1)
        }
    }
}
