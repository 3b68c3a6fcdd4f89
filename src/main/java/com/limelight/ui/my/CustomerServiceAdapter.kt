/*
 * Renders a customer service chat as a list of messages in three row kinds: the user's own
 * messages, bot text replies with an optional detail button, and bot replies that list suggested
 * questions. The view type chosen for each item picks the layout and holder, and each holder binds
 * one message. Taps leave through the two constructor callbacks, except the expand toggle, which
 * copies the tapped message with isExpanded flipped and submits a new list so the diff rebinds
 * that row.
 */
package com.limelight.ui.my

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.limelight.R
import com.limelight.bean.QuestionGuessItem
import com.limelight.bean.QuestionMessageBean
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CustomerServiceAdapter(
    private val onQuestionClick: (question: String) -> Unit,
    private val onDetailClick: (item: QuestionMessageBean) -> Unit
) : ListAdapter<QuestionMessageBean, RecyclerView.ViewHolder>(DiffCallback) {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder;
     * onBindViewHolder dispatches on the holder class instead.
     */
    companion object {
        const val TYPE_USER = 1
        const val TYPE_BOT_TEXT = 2
        const val TYPE_BOT_GUESS = 3

        private object DiffCallback : DiffUtil.ItemCallback<QuestionMessageBean>() {
            override fun areItemsTheSame(oldItem: QuestionMessageBean, newItem: QuestionMessageBean): Boolean {
                // An id of 0 counts as no id, so such messages match only the very same instance:
                // two messages with id 7 are the same item, while two with id 0 are the same only
                // if they are one object.
                return if (oldItem.id != 0 && newItem.id != 0) {
                    oldItem.id == newItem.id
                } else {
                    oldItem === newItem
                }
            }

            override fun areContentsTheSame(oldItem: QuestionMessageBean, newItem: QuestionMessageBean): Boolean {
                // Structural data class equality, so a copy that differs only in isExpanded counts
                // as changed and its row is rebound.
                return oldItem == newItem
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when {
            // Order matters: a user message never becomes a guess list, even with desc_type 1. A
            // bot message with desc_type 1 but a null or empty guess_list falls through to the
            // plain text layout.
            item.user || item.user_type == "user" -> TYPE_USER
            item.desc_type == 1 && !item.guess_list.isNullOrEmpty() -> TYPE_BOT_GUESS
            else -> TYPE_BOT_TEXT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_USER -> {
                val view = inflater.inflate(R.layout.item_chat_user, parent, false)
                UserViewHolder(view)
            }
            TYPE_BOT_GUESS -> {
                val view = inflater.inflate(R.layout.item_chat_bot_guess, parent, false)
                // Toggle the expanded state of the item and resubmit the list
                BotGuessViewHolder(view, onQuestionClick) { position ->
                    if (position in 0 until itemCount) {
                        // Reached only for a position inside the list; a click after the row was
                        // removed reports NO_POSITION (-1) and is dropped.
                        val item = getItem(position)
                        // currentList is read-only and ListAdapter diffs only against a new list,
                        // so the item is copied into a fresh list; the unchanged id keeps the row
                        // in place while the changed contents rebind it.
                        val newItem = item.copy(isExpanded = !item.isExpanded)
                        val newList = currentList.toMutableList()
                        newList[position] = newItem
                        submitList(newList)
                    }
                }
            }
            else -> {
                val view = inflater.inflate(R.layout.item_chat_bot_text, parent, false)
                BotTextViewHolder(view, onDetailClick)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is UserViewHolder -> holder.bind(item)
            is BotTextViewHolder -> holder.bind(item)
            is BotGuessViewHolder -> holder.bind(item, position)
        }
    }

    private fun formatTime(timeStr: String): String {
        // An empty created_at shows the clock time at bind time as HH:mm, so it can change
        // whenever the row is rebound; any other string is shown as is, without parsing.
        return if (timeStr.isNotEmpty()) timeStr else SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
    }

    inner class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvUserMsg: TextView = itemView.findViewById(R.id.tvUserMsg)
        private val tvUserTime: TextView = itemView.findViewById(R.id.tvUserTime)

        fun bind(item: QuestionMessageBean) {
            // A non-empty desc takes priority over content.
            tvUserMsg.text = if (item.desc.isNotEmpty()) item.desc else item.content
            tvUserTime.text = formatTime(item.created_at)
        }
    }

    inner class BotTextViewHolder(
        itemView: View,
        private val onDetailClick: (QuestionMessageBean) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        private val tvBotName: TextView = itemView.findViewById(R.id.tvBotName)
        private val tvBotTime: TextView = itemView.findViewById(R.id.tvBotTime)
        private val tvBotMsg: TextView = itemView.findViewById(R.id.tvBotMsg)
        private val btnDetail: TextView = itemView.findViewById(R.id.btnDetail)

        fun bind(item: QuestionMessageBean) {
            tvBotName.text = "智能客服助手"
            tvBotTime.text = formatTime(item.created_at)

            val displayMsg = if (item.desc.isNotEmpty()) item.desc else item.content
            tvBotMsg.text = displayMsg

            // The detail button appears only when content is non-empty and differs from desc; with
            // an empty desc, content is both the shown text and what the button opens. The GONE
            // branch is needed because recycled holders keep their previous visibility.
            if (item.content.isNotEmpty() && item.content != item.desc) {
                btnDetail.visibility = View.VISIBLE
                btnDetail.setOnClickListener {
                    onDetailClick(item)
                }
            } else {
                btnDetail.visibility = View.GONE
            }
        }
    }

    inner class BotGuessViewHolder(
        itemView: View,
        private val onQuestionClick: (question: String) -> Unit,
        private val onExpandClick: (position: Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        private val tvBotName: TextView = itemView.findViewById(R.id.tvBotName)
        private val tvBotTime: TextView = itemView.findViewById(R.id.tvBotTime)
        private val tvGuessTitle: TextView = itemView.findViewById(R.id.tvGuessTitle)
        private val llGuessList: LinearLayout = itemView.findViewById(R.id.llGuessList)
        private val tvExpandMore: TextView = itemView.findViewById(R.id.tvExpandMore)

        fun bind(item: QuestionMessageBean, position: Int) {
            tvBotName.text = "智能客服助手"
            tvBotTime.text = formatTime(item.created_at)

            tvGuessTitle.text = if (item.desc.isNotEmpty()) item.desc else "猜你想问"

            // Recycled holders still contain rows from their previous message, so the list is
            // cleared first.
            llGuessList.removeAllViews()
            val optionList: List<QuestionGuessItem> = item.guess_list ?: emptyList()
            // Collapsed rows show at most five questions: with 8 suggestions, the collapsed row
            // shows 5 and the expanded row shows 8, and take copes with fewer than five.
            val displayCount = if (item.isExpanded) optionList.size else 5

            val displayList = optionList.take(displayCount)
            val inflater = LayoutInflater.from(itemView.context)

            for (questionItem in displayList) {
                val qView = inflater.inflate(R.layout.item_guess_question, llGuessList, false)
                val tvQuestionTitle = qView.findViewById<TextView>(R.id.tvQuestionTitle)
                tvQuestionTitle.text = questionItem.title

                qView.setOnClickListener {
                    // Taps on a question with an empty title are ignored.
                    if (questionItem.title.isNotEmpty()) {
                        onQuestionClick(questionItem.title)
                    }
                }
                llGuessList.addView(qView)
            }

            // The toggle appears only for more than five suggestions, so exactly five shows all of
            // them with no toggle.
            if (optionList.size > 5) {
                tvExpandMore.visibility = View.VISIBLE
                tvExpandMore.text = if (item.isExpanded) "收起" else "展开更多"
                tvExpandMore.setOnClickListener {
                    // Reads bindingAdapterPosition at click time rather than the bound position,
                    // so the row's current place is used if items shifted after binding.
                    onExpandClick(bindingAdapterPosition)
                }
            } else {
                tvExpandMore.visibility = View.GONE
            }
        }
    }
}
