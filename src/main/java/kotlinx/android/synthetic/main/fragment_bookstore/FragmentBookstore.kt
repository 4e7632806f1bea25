package kotlinx.android.synthetic.main.fragment_bookstore

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tormelin.component.widgets.lottie.AutoLottieAnimationView
import com.tormelin.ereader.widget.NoScrollableViewPager
import com.tormelin.ereader3.en.R
import net.lucode.hackware.magicindicator.MagicIndicator

// The views of layout fragment_bookstore, as properties of the fragment that shows it.

val Fragment.topBarContainer: LinearLayout get() = requireView().findViewById(R.id.topBarContainer)
val Fragment.toolbar: LinearLayout get() = requireView().findViewById(R.id.toolbar)
val Fragment.searchHintView: TextView get() = requireView().findViewById(R.id.searchHintView)
val Fragment.searchIconView: ImageView get() = requireView().findViewById(R.id.searchIconView)
val Fragment.bonusContainer: View get() = requireView().findViewById(R.id.bonusContainer)
val Fragment.bonusView: AutoLottieAnimationView get() = requireView().findViewById(R.id.bonusView)
val Fragment.bonusTipView: View get() = requireView().findViewById(R.id.bonusTipView)
val Fragment.bonusHintView: TextView get() = requireView().findViewById(R.id.bonusHintView)
val Fragment.viewPagerIndicator: MagicIndicator get() = requireView().findViewById(R.id.viewPagerIndicator)
val Fragment.viewPager: NoScrollableViewPager get() = requireView().findViewById(R.id.viewPager)
val Fragment.recentReadGroupView: LinearLayout get() = requireView().findViewById(R.id.recentReadGroupView)
val Fragment.recentReadBookCoverView: ImageView get() = requireView().findViewById(R.id.recentReadBookCoverView)
val Fragment.recentReadBookNameView: TextView get() = requireView().findViewById(R.id.recentReadBookNameView)
val Fragment.recentReadBookChapterView: TextView get() = requireView().findViewById(R.id.recentReadBookChapterView)
