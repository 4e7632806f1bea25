/*
 * Reports the device's language code and time zone ID, read from the JVM's current default Locale
 * and TimeZone.
 */
package app.device;

import java.util.Locale;
import java.util.TimeZone;

public class DeviceLocaleInfo implements LocaleTimeZoneProvider {

    @Override
    public String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }
}
