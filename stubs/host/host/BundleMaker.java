/*
 * Makes the example project bundle from stubs/host/bundle/ (the README's example): each folder in
 * guis/ becomes guis/<name>.zip; controllers/ and guis/ go into the inner zip "content", encrypted
 * with the content password; "pid" and "content" go into the bundle, encrypted with the bundle
 * password. Both passwords are the placeholders that UpdateActivity holds, so this bundle opens
 * only with the placeholder build, never with a real one.
 * Run: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=host.BundleMaker
 * (writes target/example.bundle).
 */
package host;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FileUtils;

public class BundleMaker
{
    public static final File SOURCE = new File("stubs/host/bundle");

    public static void main(String[] args) throws Exception
    {
        make(new File(args.length > 0 ? args[0] : "target/example.bundle"), 8080);
    }

    /** Writes the bundle to out; the BC4 web server is named at 127.0.0.1:webPort. */
    public static File make(File out, int webPort) throws Exception
    {
        File work = Files.createTempDirectory("bundle").toFile();
        File stage = new File(work, "stage"), content = new File(work, "content");
        FileUtils.copyDirectory(new File(SOURCE, "controllers"), new File(stage, "controllers"));
        File xml = new File(stage, "controllers/controllers.xml");
        FileUtils.writeStringToFile(xml, FileUtils.readFileToString(xml, StandardCharsets.UTF_8)
                .replace("127.0.0.1:8080", "127.0.0.1:" + webPort), StandardCharsets.UTF_8);
        new File(stage, "guis").mkdirs();
        for (File gui : new File(SOURCE, "guis").listFiles())
            zipFolder(gui, new File(stage, "guis/" + gui.getName() + ".zip"));
        new ZipFile(content).addFolder(stage, parameters("<CONTENT_PASSWORD>"));
        zip(out, "<BUNDLE_PASSWORD>", new File(SOURCE, "pid"), content);
        FileUtils.deleteQuietly(work);
        return out;
    }

    /** Writes the files into a new zip at out, encrypted with password. */
    public static File zip(File out, String password, File... files) throws Exception
    {
        out.getAbsoluteFile().getParentFile().mkdirs();
        out.delete();
        new ZipFile(out).addFiles(new ArrayList<File>(Arrays.asList(files)), parameters(password));
        return out;
    }

    private static ZipParameters parameters(String password)
    {
        ZipParameters p = new ZipParameters();
        p.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        p.setEncryptFiles(true);
        p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        p.setPassword(password);
        p.setIncludeRootFolder(false);
        return p;
    }

    private static void zipFolder(File folder, File out) throws Exception
    {
        Path base = folder.toPath();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out)))
        {
            for (File f : FileUtils.listFiles(folder, null, true))
            {
                zip.putNextEntry(new ZipEntry(base.relativize(f.toPath()).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }
}
