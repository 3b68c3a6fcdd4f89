/*
 * Runs a seven-page guide overlay that is inflated from a layout and added to the given
 * FrameLayout. A 1-based page counter picks the one visible page. Every next button moves the
 * counter forward, and moving past the last page hides the whole overlay. The skip button hides
 * the overlay at once. Entering some pages starts a fade animation on an image on that page.
 */
package com.limelight.ui.game

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.limelight.R
import com.limelight.view.ViewFadeAnimator

class GuideLayoutController( layout: FrameLayout, context: Context) {

    /**
     * pageList and nextList follow the layout's page1..page7 and next1..next7 order, and pageNo
     * selects pageList[pageNo - 1].
     */
    private val pageList = mutableListOf<View>()
    private val nextList = mutableListOf<View>()
    private var pageNo = 1
    /**
     * This must equal the number of pages in pageList, or nextPage hides the overlay too early or
     * too late.
     */
    private var pageSize = 7

    private var guideView: View? = null
    private var guide2: ImageView? = null
    private var guide4: ImageView? = null
    private var guide5: ImageView? = null
    private var guide6: ImageView? = null
    private var skip: TextView? = null //跳过

    init {
        val inflater = LayoutInflater.from(context)
        guideView = inflater.inflate(R.layout.guide_view, null)
        pageList.add( guideView!!.findViewById<View>(R.id.page1))
        pageList.add( guideView!!.findViewById<View>(R.id.page2))
        pageList.add( guideView!!.findViewById<View>(R.id.page3))
        pageList.add( guideView!!.findViewById<View>(R.id.page4))
        pageList.add( guideView!!.findViewById<View>(R.id.page5))
        pageList.add( guideView!!.findViewById<View>(R.id.page6))
        pageList.add( guideView!!.findViewById<View>(R.id.page7))

        nextList.add( guideView!!.findViewById<View>(R.id.next1))
        nextList.add( guideView!!.findViewById<View>(R.id.next2))
        nextList.add( guideView!!.findViewById<View>(R.id.next3))
        nextList.add( guideView!!.findViewById<View>(R.id.next4))
        nextList.add( guideView!!.findViewById<View>(R.id.next5))
        nextList.add( guideView!!.findViewById<View>(R.id.next6))
        nextList.add( guideView!!.findViewById<View>(R.id.next7))

        guide2 = guideView!!.findViewById(R.id.guide2)
        guide4 = guideView!!.findViewById(R.id.guide4)
        guide5 = guideView!!.findViewById(R.id.guide5)
        guide6 = guideView!!.findViewById(R.id.guide6)

        layout.addView(guideView)
        // pageNo is still 1 here, so only page1 is shown and no fade starts.
        setPages()
        initListener()
    }

    private fun initListener() {
        skip = guideView?.findViewById(R.id.tvSkip)
        // Skipping only hides the overlay and leaves pageNo where it was.
        skip?.setOnClickListener {
            guideView?.visibility = View.GONE
        }
        // Each next button advances by one page, whichever page it sits on.
        nextList.forEach {
            it.setOnClickListener {
                nextPage()
            }
        }
        // The empty listener makes the overlay clickable, so it takes taps that would otherwise
        // reach the views underneath it.
        guideView?.setOnClickListener{ }
    }

    private fun nextPage(){
        // For example, on page 7 pageNo becomes 8, which is more than 7, so the overlay is hidden
        // and setPages is skipped.
        pageNo++
        if (pageNo> pageSize){
            guideView?.visibility = View.GONE
            return
        }
        setPages()
    }

    private fun setPages(){
        // Only the page whose 1-based position equals pageNo becomes VISIBLE, and every other page
        // becomes GONE.
        pageList.forEachIndexed { index, view ->
            view.visibility = if (pageNo==index+1) View.VISIBLE else View.GONE
        }

        // Entering pages 2, 4, 5 or 6 fades that page's image, and page 7 hides the skip button;
        // pages 1 and 3 only switch visibility.
        when(pageNo){
            2 -> ViewFadeAnimator.fadeAlpha(guide2!!)
            4 -> ViewFadeAnimator.fadeAlpha(guide4!!)
            5 -> ViewFadeAnimator.fadeAlpha(guide5!!)
            6 -> ViewFadeAnimator.fadeAlpha(guide6!!)
            7 -> guideView?.findViewById<TextView>(R.id.tvSkip)?.visibility = View.GONE
        }

    }

    /**
     * These toggle only the skip button, so showSkip after page 7 makes it visible again.
     */
    fun hideSkip(){
        skip?.visibility = View.GONE
    }

    fun showSkip(){
        skip?.visibility = View.VISIBLE
    }
}
