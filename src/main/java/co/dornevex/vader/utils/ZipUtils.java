package co.dornevex.vader.utils;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

public class ZipUtils {

    private static final Logger _logger = LoggerFactory.getTrimmer(ZipUtils.class, "logging");

    /**
     * Writes a zip archive at zipPath holding the source file as its single entry, under the
     * file's own name. A failure is logged and leaves no usable archive.
     */
    public static void compressFile(String sourcePath, String zipPath) {
        File source = new File(sourcePath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            out.putNextEntry(new ZipEntry(source.getName()));
            Files.copy(source, out);
            out.closeEntry();
        } catch (IOException e) {
            _logger.warn("Unable to zip {} to {}", sourcePath, zipPath, e);
        }
    }
}
