// Runs Jetifier (jetifier-processor, from Maven Central) on the AARs named as arguments, in place, as the
// Android Gradle plugin's enableJetifier does: their references to the old support libraries become
// references to androidx. Launched as a single source file by build/aapt.sh.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        for (String aar : args) {
            File original = new File(aar);
            // Jetifier writes to a separate file, which then takes the AAR's name, so the AAR is
            // replaced only by a finished output.
            File jetified = new File(aar + ".jetified");
            processor.transform2(Set.of(new FileMapping(original, jetified)), true, false);
            // A failed rename stops the build rather than leaving the AAR unjetified.
            if (!jetified.renameTo(original)) throw new IllegalStateException("Cannot replace " + aar);
        }
    }
}
