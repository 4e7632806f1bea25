/*
 * Holds one ad item's name, value and optional extras and priority in public mutable fields, which
 * plain getters read back with no checks.
 */
package ads.core;

public class AdPayload {

    public String name;
    public String value;
    public String extra;
    public String extraTwo;
    public Integer priority;

    /**
     * This form leaves extra, extraTwo and priority null, so getPriority can return null.
     */
    public AdPayload(String name, String file) {
        this(name, file, null, null, null);
    }

    public AdPayload(String name, String file, String extra, String extraTwo, Integer priority) {
        this.name = name;
        this.value = file;
        this.extra = extra;
        this.extraTwo = extraTwo;
        this.priority = priority;
    }

    public Integer getPriority() {
        return priority;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getExtra() {
        return extra;
    }

    public String getExtraTwo() {
        return extraTwo;
    }
}
