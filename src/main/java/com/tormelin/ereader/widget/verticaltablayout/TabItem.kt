package com.tormelin.ereader.widget.verticaltablayout

/**
 * A tab's title with its selected and normal colours and its size (sp).
 */
class TabItem private constructor(val title: String, val selectedColor: Int, val normalColor: Int, val textSize: Int) {

    class Builder {
        private var title = ""
        private var selectedColor = 0
        private var normalColor = 0
        private var textSize = 14

        fun setTitle(title: String) = apply { this.title = title }

        fun setTextColor(selectedColor: Int, normalColor: Int) = apply {
            this.selectedColor = selectedColor
            this.normalColor = normalColor
        }

        fun setTextSize(textSize: Int) = apply { this.textSize = textSize }

        fun build() = TabItem(title, selectedColor, normalColor, textSize)
    }
}
