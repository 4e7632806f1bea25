package flag

/**
 * Flags of the running app.
 */
object AppFlags {

    /** Whether a book detail page was opened in this run. */
    @Volatile
    private var bookDetailVisited = false

    fun setBookDetailVisited(visited: Boolean) {
        bookDetailVisited = visited
    }
}
