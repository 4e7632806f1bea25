package kotlinx.android.synthetic.main.fragment_reward_gift_history

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.widget.MultiStateView
import com.tormelin.ereader3.en.R

// The views of layout fragment_reward_gift_history, as the old Kotlin Android Extensions named them.
val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)

val Fragment.stateView: MultiStateView get() = requireView().findViewById(R.id.stateView)
