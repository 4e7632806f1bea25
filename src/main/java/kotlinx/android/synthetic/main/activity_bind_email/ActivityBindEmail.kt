package kotlinx.android.synthetic.main.activity_bind_email

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.tormelin.ereader3.en.R

// The views of activity_bind_email, looked up by id.
val Activity.backBtn: FrameLayout get() = findViewById(R.id.backBtn)
val Activity.titleView: TextView get() = findViewById(R.id.titleView)
val Activity.emailView: EditText get() = findViewById(R.id.emailView)
val Activity.bindEmailBtn: TextView get() = findViewById(R.id.bindEmailBtn)
