// Stand-in for the platform's language enum, with the current thread's language.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US, zh_TW;

    private static final ThreadLocal<Lang> CURRENT = new ThreadLocal<>();

    /** The current thread's language, zh_CN when none was set. */
    public static Lang get() {
        Lang lang = CURRENT.get();
        return lang == null ? zh_CN : lang;
    }

    /** Sets the current thread's language; null resets it. */
    public static void set(Lang lang) {
        CURRENT.set(lang);
    }
}
