/*
 * Static helpers for upload and class-path locations, file and directory handling, zip archives
 * and gzip strings. Paths are normalised with formatWebPath to forward slashes, and directory
 * roots such as uploadPath and getClassPath end with "/", so callers append relative paths
 * straight on. uploadPath is shared, mutable static state: it starts under the working directory
 * and setUploadPath replaces it for every caller. The zip writers go through addToZip, which walks
 * directories recursively, while unZip and readZipFile read archives back.
 */
package com.quavora.z1.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * 文件、路径工具
 */
public class FileUitls {
	public static final String SEPARATOR = "/";

	/** 上传根目录（绝对路径，以 / 结尾），由配置 quavora.upload-path 设置 */
	private static String uploadPath = formatWebPath(new File("upload").getAbsolutePath()) + SEPARATOR;

	public static void setUploadPath(String path) {
		// A relative path is resolved against the working directory, then normalised and given the
		// trailing "/".
		uploadPath = formatWebPath(new File(path).getAbsolutePath()) + SEPARATOR;
	}

	public static String getUploadPath() {
		return uploadPath;
	}

	public static String getRelativeUploadPath() {
		return uploadPath;
	}

	public static String getUploadDirRealPath(String path) {
		// uploadPath already ends with "/", so path should not start with one; a doubled slash
		// would be collapsed anyway, e.g. "files/a.txt" gives uploadPath + "files/a.txt".
		return formatWebPath(uploadPath + path);
	}

	public static String getUploadTempRealPath() {
		// No trailing "/" here, unlike uploadPath.
		return uploadPath + "temp";
	}

	/**
	 * 类路径根目录（以 / 结尾，static/、init/ 等相对于它）；在 jar 中运行时为 jar 所在的目录
	 */
	public static String getClassPath() {
		try {
			// Where this class was loaded from: a classes directory, a jar file, or a jar: URL for
			// a nested jar.
			String location = FileUitls.class.getProtectionDomain().getCodeSource().getLocation().toString();
			if (location.startsWith("jar:")) {
				// Keeps the part between "jar:" and the first "!/", e.g.
				// "jar:file:/srv/app.jar!/BOOT-INF/classes!/" becomes "file:/srv/app.jar".
				location = location.substring(4, location.indexOf("!/"));
			}
			File f = new File(new URI(location));
			// A jar file is not a directory, so its parent folder becomes the root; a classes
			// directory is used itself.
			return formatWebPath((f.isDirectory() ? f : f.getParentFile()).getAbsolutePath()) + SEPARATOR;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getClassRealPath(String path) {
		return formatWebPath(getClassPath() + path);
	}

	public static String getCanonicalPath(String path) throws IOException {
		return formatWebPath(new File(path).getCanonicalPath());
	}

	public static String formatWebPath(String path) {
		return path.replace('\\', '/').replaceAll("(?<!:)/{2,}", "/");
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	public static File createDir(String path) {
		File dir = new File(path);
		// mkdirs result is ignored; the File is returned whether or not the directory could be
		// made.
		dir.mkdirs();
		return dir;
	}

	public static File createFile(String path) throws IOException {
		File file = new File(path);
		// Parent folders are created first so createNewFile does not fail for a missing directory.
		file.getAbsoluteFile().getParentFile().mkdirs();
		// An existing file is left as it is; only a missing one is created empty.
		file.createNewFile();
		return file;
	}

	public static String createFileAndWrite(String path, String content) throws IOException {
		File file = createFile(path);
		// Replaces any existing content with content encoded as UTF-8.
		FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
		// Absolute path with the platform's separators, not passed through formatWebPath.
		return file.getAbsolutePath();
	}

	public static void deleteFile(String path) throws IOException {
		// deleteQuietly raises nothing, so a missing or locked file is ignored.
		FileUtils.deleteQuietly(new File(path));
	}

	public static void deleteDirectory(String path) throws IOException {
		// A missing directory returns without error; a failure while deleting throws IOException.
		FileUtils.deleteDirectory(new File(path));
	}

	public static void copy(File src, File dest) throws IOException {
		// A directory is copied with all its contents; a file is copied to dest as a file path.
		if (src.isDirectory()) {
			FileUtils.copyDirectory(src, dest);
		} else {
			FileUtils.copyFile(src, dest);
		}
	}

	public static void copy(String src, String dest) throws IOException {
		copy(new File(src), new File(dest));
	}

	public static void copyDir(File src, File dest) throws IOException {
		FileUtils.copyDirectory(src, dest);
	}

	public static void copyDir(String src, String dest) throws IOException {
		copyDir(new File(src), new File(dest));
	}

	/**
	 * 路径去掉扩展名，如 /u/updates/x.zip 得到 /u/updates/x
	 */
	public static String extractFileNamePath(String path) {
		return FilenameUtils.removeExtension(path);
	}

	public static String extractFileNameWithExt(String path) {
		// Last path part with extension, e.g. "/a/b/x.zip" gives "x.zip"; the next two give "x"
		// and "zip".
		return FilenameUtils.getName(path);
	}

	public static String extractFileNameWithNoExt(String path) {
		return FilenameUtils.getBaseName(path);
	}

	public static String getFileNameExt(String fileName) {
		return FilenameUtils.getExtension(fileName);
	}

	public static List<File> getFiles(String dir) {
		return getFiles(dir, ".*");
	}

	/**
	 * 目录下（含子目录）文件名匹配正则的文件
	 */
	public static List<File> getFiles(String dir, String regex) {
		File d = new File(dir);
		// A missing path or a plain file gives an empty list.
		if (!d.isDirectory()) {
			return new ArrayList<>();
		}
		// The pattern is wrapped in ".*" on both sides, so it matches anywhere in the file name:
		// "\.xml" also picks up "a.xml.bak". TrueFileFilter makes the search descend into every
		// subdirectory.
		Collection<File> files = FileUtils.listFiles(d, new RegexFileFilter(".*" + regex + ".*"), TrueFileFilter.INSTANCE);
		return new ArrayList<>(files);
	}

	public static String readFileContent(InputStream in) throws IOException {
		// The stream is owned here and closed after reading, even though the caller opened it.
		try (InputStream is = in) {
			return IOUtils.toString(is, StandardCharsets.UTF_8);
		}
	}

	public static String readFileContent(String path) throws IOException {
		return readFileContent(new FileInputStream(path));
	}

	/**
	 * zip中一个文件的文本，不存在时为null
	 */
	public static String readZipFile(String zipFile, String entryName) throws IOException {
		try (ZipFile zip = new ZipFile(zipFile)) {
			ZipEntry entry = zip.getEntry(entryName);
			// getEntry needs the full name inside the archive, e.g. "dir/a.txt"; the entry stream
			// is closed by readFileContent and the archive when this block ends.
			return entry == null ? null : readFileContent(zip.getInputStream(entry));
		}
	}

	public static void unZip(String zipFile, String destDir) throws IOException {
		File dest = new File(destDir);
		try (ZipFile zip = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are resolved under destDir, keeping the archive's folder structure.
				File out = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					// Parents are created for each file because an archive need not list its
					// directories as separate entries.
					out.getParentFile().mkdirs();
					try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
						IOUtils.copy(in, os);
					}
				}
			}
		}
	}

	public static void zip(File[] files, File zipFile) throws IOException {
		// The parent folder of the archive is created first so the output stream can be opened.
		zipFile.getAbsoluteFile().getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (File f : files) {
				// Each given file or directory sits at the archive's top level under its own name.
				addToZip(out, f, f.getName());
			}
		}
	}

	/**
	 * 压缩目录为同名的 .zip
	 */
	public static void zip(String dir) throws IOException {
		File d = new File(dir);
		// The archive is written beside the directory, e.g. "/u/x" becomes "/u/x.zip" with entries
		// relative to x, so the directory itself is not an entry.
		zip(d.listFiles(), new File(d.getAbsolutePath() + ".zip"));
	}

	/**
	 * 压缩 srcDir 的内容（条目相对于 srcDir）为 outDir/fileName
	 */
	public static void zip(String srcDir, String outDir, String fileName) throws IOException {
		File[] files = new File(srcDir).listFiles();
		// A missing or unreadable srcDir still produces an archive, just an empty one.
		zip(files == null ? new File[0] : files, new File(outDir, fileName));
	}

	private static void addToZip(ZipOutputStream out, File f, String name) throws IOException {
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			// An entry whose name ends in "/" marks a directory in the archive, so empty folders
			// are kept.
			out.putNextEntry(new ZipEntry(name + SEPARATOR));
			out.closeEntry();
			for (File c : children == null ? new File[0] : children) {
				// Children are named below their parent, e.g. "x/sub/a.txt", walking depth-first.
				addToZip(out, c, name + SEPARATOR + c.getName());
			}
		} else {
			out.putNextEntry(new ZipEntry(name));
			FileUtils.copyFile(f, out);
			out.closeEntry();
		}
	}

	public static String gzipStr(String text) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The gzip stream must be closed before reading bos, because closing writes the final
		// compressed data.
		try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
			gz.write(text.getBytes(StandardCharsets.UTF_8));
		}
		// Base64 turns the compressed bytes into plain text.
		return Base64.getEncoder().encodeToString(bos.toByteArray());
	}

	public static String unGzipStr(String text) throws IOException {
		// The reverse of gzipStr: Base64 decode, gunzip, then read as UTF-8; the stream is closed
		// by readFileContent.
		return readFileContent(new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text))));
	}
}
