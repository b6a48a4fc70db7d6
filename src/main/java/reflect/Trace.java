package reflect;

/** Systrace sections around the effects' work (android.os.Trace). */
public final class Trace {
    private Trace() {
    }

    public static void begin(String sectionName) {
        android.os.Trace.beginSection(sectionName);
    }

    public static void end() {
        android.os.Trace.endSection();
    }
}
