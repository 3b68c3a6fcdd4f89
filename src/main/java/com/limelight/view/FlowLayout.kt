/*
 * Lays children out left to right in rows, wrapping to a new row when the next child plus the
 * horizontal spacing would pass the content width, and hides children that would push the content
 * past maxHeight. onMeasure does all the placement work, filling lineViews, lineHeights and
 * lineWidths with one entry per row. onLayout only walks those lists, so it relies on a measure
 * pass having run first. The spacing and height setters call requestLayout so both passes rerun,
 * and each child's margins count toward its footprint.
 */
package com.limelight.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.limelight.R
import kotlin.math.max

/**
 * 自适应+自动换行 ViewGroup
 */
class FlowLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    // 默认间距（像素，可改）
    var horizontalSpacing = dp2px(8)
        set(value) {
            field = value
            // Changing the spacing changes where rows break, so a full measure and layout is
            // requested, not just a redraw.
            requestLayout()
        }
    var verticalSpacing = dp2px(8)
        set(value) {
            field = value
            requestLayout()
        }
    var maxHeight = Int.MAX_VALUE
        set(value) {
            // A negative value is treated as no limit.
            field = if (value < 0) Int.MAX_VALUE else value
            requestLayout()
        }

    init {
        // Each attribute falls back to the current property value, so XML overrides the 8 dp
        // defaults; assigning through the setters also calls requestLayout during construction.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout)
        horizontalSpacing =
            ta.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, horizontalSpacing)
        verticalSpacing =
            ta.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, verticalSpacing)
        maxHeight = ta.getDimensionPixelSize(R.styleable.FlowLayout_maxHeight, maxHeight)
        ta.recycle()
    }

    /**
     * Rounds to the nearest pixel: 8 dp at density 2.75 gives 22 + 0.5 = 22.5, truncated to 22.
     */
    private fun dp2px(dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Together with the generate overrides, this gives every child MarginLayoutParams, which
     * onMeasure and onLayout read for margins.
     */
    override fun checkLayoutParams(p: LayoutParams): Boolean = p is MarginLayoutParams

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams =
        MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams): LayoutParams = MarginLayoutParams(p)

    /**
     * Per-row results of the last onMeasure, kept index-aligned: entry i of each list describes
     * row i.
     */
    private val lineViews = mutableListOf<List<View>>()
    private val lineHeights = mutableListOf<Int>()
    private val lineWidths = mutableListOf<Int>()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The lists are cleared first so a repeated measure pass doesn't append rows to the
        // previous result.
        lineViews.clear(); lineHeights.clear(); lineWidths.clear()
        var currentLine = mutableListOf<View>()
        var lineHeight = 0
        var lineWidth = 0
        var totalHeight = 0
        val selfWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight

        for (child in children) {
            // The rows already finished are passed as used height, so each child is measured
            // against the height left below them; used width is 0 because rows wrap instead of
            // sharing width.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, totalHeight)
            val lp = child.layoutParams as? MarginLayoutParams
            val childWidth = child.measuredWidth + (lp?.leftMargin ?: 0) + (lp?.rightMargin ?: 0)
            val childHeight = child.measuredHeight + (lp?.topMargin ?: 0) + (lp?.bottomMargin ?: 0)

            // A row always takes its first child even when it is wider than the available width,
            // so an oversized child gets a row of its own instead of leaving an empty row. A later
            // child needs room for the spacing before it as well.
            if (lineWidth + horizontalSpacing + childWidth > selfWidth && currentLine.isNotEmpty()) {
                // 换行
                lineViews.add(currentLine.toMutableList())
                // Example: with 300 px available, 16 px spacing and a row already 200 px wide, a
                // 100 px child needs 316 px, so the row is closed here and the child starts the
                // next one.
                lineHeights.add(lineHeight)
                lineWidths.add(lineWidth)
                // totalHeight holds the finished rows plus the vertical gap after each, without
                // padding, and the maxHeight test below compares against it.
                totalHeight += lineHeight + verticalSpacing
                // currentLine is reused for the next row, which is why the finished row was copied
                // before it was stored.
                currentLine.clear()
                lineHeight = 0
                lineWidth = 0
            }

            // 检查加入本子段后是不是超过 maxHeight
            if (totalHeight + childHeight > maxHeight) {
                // 超过了直接隐藏该子 View
                child.visibility = GONE
                // A hidden child is left out of every row, so onLayout never positions it; later,
                // shorter children are still tested and may fit.
                continue
            }
            // A child hidden by an earlier pass is shown again once it fits.
            if (child.visibility == GONE) child.visibility = VISIBLE

            currentLine.add(child)
            // Spacing is added only between children, never before the first one in a row.
            lineWidth += childWidth + (if (currentLine.size > 1) horizontalSpacing else 0)
            lineHeight = max(lineHeight, childHeight)
        }
        // 处理最后一行
        if (currentLine.isNotEmpty()) {
            // No copy is needed here because currentLine is not touched again, and no trailing
            // vertical gap is added after the last row.
            lineViews.add(currentLine)
            lineHeights.add(lineHeight)
            lineWidths.add(lineWidth)
            totalHeight += lineHeight
        }

        // 计算自身高
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Example: rows totalling 500 px with 20 px of vertical padding give 520, which the
        // maxHeight cap reduces to 400 when maxHeight is 400.
        val height = totalHeight + paddingTop + paddingBottom
        // 限制最大高度
        val measuredHeight = minOf(height, maxHeight)
        // resolveSize lets the parent's spec win: EXACTLY uses the spec size, AT_MOST takes the
        // smaller of the two, and UNSPECIFIED keeps the computed value.
        setMeasuredDimension(
            resolveSize(width, widthMeasureSpec), resolveSize(measuredHeight, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Rows start at the top-left padding and are left-aligned; the l, t, r, b bounds are not
        // used because positions come from the measured rows.
        var curTop = paddingTop
        val startLeft = paddingLeft
        for ((index, line) in lineViews.withIndex()) {
            val lineHeight = lineHeights[index]
            var curLeft = startLeft

            for (child in line) {
                val lp = child.layoutParams as? MarginLayoutParams
                val leftMargin = lp?.leftMargin ?: 0
                val topMargin = lp?.topMargin ?: 0
                val rightMargin = lp?.rightMargin ?: 0

                val cl = curLeft + leftMargin
                val ct = curTop + topMargin
                val cr = cl + child.measuredWidth
                val cb = ct + child.measuredHeight

                child.layout(cl, ct, cr, cb)
                // The next child starts after this one's right margin plus the horizontal spacing,
                // matching the widths summed in onMeasure.
                curLeft = cr + rightMargin + horizontalSpacing
            }

            // Each row advances by its tallest footprint, so shorter children sit at the top of
            // their row.
            curTop += lineHeight + verticalSpacing
        }
    }
}
