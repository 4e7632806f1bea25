/*
 * Drives the reader opened from the shelf's first book: across a chapter end, through text size
 * and night mode, and back after leaving. setUp checks that the reader opens at the start of the
 * chapter titled Voices Under the Water. tearDown destroys the activities that startTracked kept.
 */
package com.tormelin.ereader.ui

import android.view.View
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.biz.AppBizHandlerManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader3.en.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class ReaderTest {

    private lateinit var reader: ReadBookActivity
    /**
     * A getter, so each use reads the page view of whichever activity reader holds now.
     */
    private val page get() = reader.pageView()

    /** From the app's start, the shelf's first book; the seeded history left it at its second chapter. */
    @Before
    fun setUp() {
        reader = launchForReading().openFirstShelfBook()
        assertEquals("Voices Under the Water", page.title())
        assertEquals(0, page.pageIndex)
    }

    @After
    fun tearDown() = closeActivities()

    /** Back across the chapter end: the first chapter at its last page. */
    private fun backToTheFirstChapter() {
        // A tap on the left of the first page turns back: the previous chapter loads and shows its
        // last page.
        page.tap(0.1f)
        reader.waitLoaded()
        waitFor { page.title() == "The Last Lantern" }
    }

    @Test
    fun turnsBackAndForwardAcrossAChapterEnd() {
        backToTheFirstChapter()
        // The earlier chapter opens at its last page.
        assertEquals(page.pages.size - 1, page.pageIndex)
        assertTrue(page.pages.last().text.contains("knew only half the words"))
        // turnForwardTo taps at most 40 times before it fails.
        reader.turnForwardTo("Voices Under the Water")
        assertEquals(0, page.pageIndex)
    }

    @Test
    fun textSizeAndNightModeLayThePagesOutAgain() {
        // A larger text size lays the lines out again further apart.
        val tops = page.pages.flatMap { it.lines }.map { it.top }
        val size = ReadBookControl.getInstance().textSize
        // Each tap adds 1 to the size, so 16 becomes 19.
        repeat(3) { reader.findViewById<View>(R.id.increaseTextSizeBtn).performClick() }
        assertEquals(size + 3, ReadBookControl.getInstance().textSize)
        // The larger size moves the lines' tops.
        assertNotEquals(tops, page.pages.flatMap { it.lines }.map { it.top })

        val laidOut = page.pages
        reader.findViewById<View>(R.id.dayNightThemeBtn).performClick()
        assertTrue(ReadBookControl.getInstance().isNight)
        // A different list object shows the pages were laid out again, even if their content is
        // equal.
        assertNotSame(laidOut, page.pages)
    }

    @Test
    fun reopensWhereTheReaderWasLeft() {
        // Leaving keeps the place (the first chapter's last page); opening the book again returns there.
        backToTheFirstChapter()
        val shownPage = page.pageIndex
        // leave finishes the reader and drives it to destroyed; the saved record is then polled
        // from the database.
        reader.leave()
        waitFor { runBlocking { ReadBookDataManager.getReadRecordFromDB("1001") }?.let { it.chapterIndex == 0 && it.chapterPageIndex == shownPage } == true }
        // The book opens again; startTracked picks up the activity the app asks to start.
        AppBizHandlerManager.openBook(reader, "1001", false)
        val again = startTracked<ReadBookActivity>()
        waitFor { again.pageView().title() == "The Last Lantern" }
        assertEquals(shownPage, again.pageView().pageIndex)
        // The server's newest history entry is book 1001.
        waitFor { StubServer.read { it.readHistory[it.newestUser().userId]?.firstOrNull()?.bookId } == 1001 }
    }
}
