/*
 * Tests the reading engine without an activity. One test pages a fixed 30-paragraph text on a 480
 * by 800 ReadPageView. The other opens a chapter archive downloaded from the stub server with
 * BookChapterManager. Reader settings are reset before each test because ReadBookControl keeps one
 * instance for the process. The temporary folder holds the downloaded and extracted files.
 */
package com.tormelin.ereader.ui

import androidx.test.core.app.ApplicationProvider
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.page.ReadPageView
import com.tormelin.ereader3.en.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ReaderRulesTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() = resetReaderSettings()

    /**
     * Thirty paragraphs of one sentence each, joined by newlines.
     */
    private val text = (1..30).joinToString("\n") { n -> "Paragraph $n tells of the lantern, the sea and the long road home." }

    /**
     * Measured and laid out at 480 by 800 before setChapter, so the text is paged for that size.
     */
    private fun laidOut(): ReadPageView = ReadPageView(ApplicationProvider.getApplicationContext()).apply {
        measure(480, 800)
        layout(0, 0, 480, 800)
        setChapter("A Title", text, emptyList(), 0)
    }

    @Test
    fun pagesHoldTheWholeTextInOrderWithinTheirHeight() {
        val view = laidOut()
        assertTrue(view.pages.size > 1)
        // No line starts below the view's 800-pixel height.
        assertTrue(view.pages.flatMap { it.lines }.all { it.top < 800 })
        // Rebuilds the words from the non-title lines of every page, splitting on whitespace and
        // the ideographic space. They must equal the source's words in order: none lost, doubled
        // or reordered at a page break.
        val words = view.pages.flatMap { it.lines }.filter { !it.isTitle }.joinToString(" ") { it.text }.split(Regex("[\\s\u3000]+")).filter { it.isNotBlank() }
        assertEquals(text.split(Regex("\\s+")), words)

        // A larger text needs more pages; the page shown still holds the text that was shown.
        view.nextPage()
        // Text offset of the first line on the page shown after one turn.
        val shown = view.pages[view.pageIndex].lines.first().offset
        val before = view.pages.size
        // 24, up from the 16 set by resetReaderSettings.
        ReadBookControl.getInstance().textSize = 24
        view.relayout()
        assertTrue(view.pages.size > before)
        val page = view.pages[view.pageIndex]
        // The page shown after the relayout must still hold that offset: it starts at or before
        // it, and the next page starts after it. On the last page, Int.MAX_VALUE stands in for the
        // next start.
        assertTrue(page.startOffset <= shown && (view.pages.getOrNull(view.pageIndex + 1)?.startOffset ?: Int.MAX_VALUE) > shown)
    }

    @Test
    fun theServersChapterFileOpensWithTheArchiveKey() {
        startServerAndLogIn()
        val chapterId = StubServer.read { it.book(1001).chapters[0].id }
        val zip = File(folder.root, "$chapterId.zip")
        // Fetches the chapter's zip over HTTP from base_url plus its path and writes it into the
        // temporary folder.
        zip.writeBytes(URL(ApplicationProvider.getApplicationContext<android.content.Context>().getString(R.string.base_url) + "files/chapters/1001/$chapterId.zip").readBytes())

        val txt = BookChapterManager.unzipDownloadedChapter(zip.path, "$chapterId", "1001", "")!!
        // The text file is written beside the archive, named by the chapter id with .txt.
        assertEquals(File(folder.root, "$chapterId.txt").path, txt)
        assertTrue(BookChapterManager.readFileText(txt).contains("Her grandmother had sung for fifty years."))

        // A file that is not an encrypted archive gives no text.
        val broken = File(folder.root, "broken.zip").apply { writeText("not an archive") }
        // A plain-text file named .zip gives null instead of a path.
        assertNull(BookChapterManager.unzipDownloadedChapter(broken.path, "1", "1001", ""))
    }
}
