package kotlinx.android.synthetic.main.activity_write_book_comment

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tormelin.ereader.widget.StarRatingView
import com.tormelin.ereader3.en.R

// The views of activity_write_book_comment, looked up by id.
val Activity.backBtn: View get() = findViewById(R.id.backBtn)
val Activity.sendBtn: TextView get() = findViewById(R.id.sendBtn)
val Activity.starView: StarRatingView get() = findViewById(R.id.starView)
val Activity.starTextView: TextView get() = findViewById(R.id.starTextView)
val Activity.inputCommentView: EditText get() = findViewById(R.id.inputCommentView)
