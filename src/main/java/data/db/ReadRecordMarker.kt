package data.db

/**
 * Marker interface for read records.
 */
interface ReadRecordMarker
