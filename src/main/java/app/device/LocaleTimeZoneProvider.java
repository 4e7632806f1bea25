/*
 * Declares a source for a language code and a time zone ID.
 */
package app.device;

public interface LocaleTimeZoneProvider {
    String getLanguage2();
    String getTimeZoneId();
}
