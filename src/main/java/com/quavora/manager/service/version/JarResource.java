/*
 * Replaces versioned jar libraries in the application's lib directory during an update. update
 * flags a reboot and finds the existing jar whose name matches the new one once the version is
 * stripped. It hands that jar to RemoveJar, which backs it up, closes the class loader's handle on
 * it and repeatedly deletes it until the file is gone or five minutes pass. The new jar is then
 * copied from the update temp tree into the lib directory. The version helpers read a version from
 * the file name or, failing that, from the jar manifest.
 */
package com.quavora.manager.service.version;

import com.quavora.z1.core.util.ExceptionUtil;
import com.quavora.z1.core.util.FileUitls;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.Charsets;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.net.www.protocol.file.FileURLConnection;

public class JarResource extends VerionResourceBase {
    private static final Logger logger = LoggerFactory.getLogger(JarResource.class);

    public JarResource(VersionManager versionPack, String resUrl) {
        super(versionPack, resUrl );
        this.jsonKey = VersionResourceType.jar.Value();
        // getResourceFiles passes this suffix as the filter when walking the tree.
        this.filters = ".jar";
    }

    /**
     * The tree is read from the relative path ../ with the .jar filter, not from srcFile.
     */
    @Override
     public List<FileResourceItem> getResourceFiles() throws Exception{
        // 获取所有jar包
        return readDirTreeWithFilters("../", filters);
    }

    /**
     * Upper bound on RemoveJar's retry loop: 5 * 60 * 1000 = 300000 ms.
     */
    private static final long DEL_JAR_MAX_TIME = 5 * 60 *1000L;

    // jar包版本格式
    private static final String JAR_VERSION_REG = "\\d+(\\.\\d+)*\\.jar$";

    /**
     * Strips the trailing version and extension but keeps the separator before it.
     * commons-io-2.6.jar becomes commons-io-, so two versions of one library compare equal.
     */
    private String extractJarNameNoVersion(String jarFileName) {
        return jarFileName.replaceAll(JAR_VERSION_REG, "");
    }

    // 获取版本序号 - 文件名
    public String getJarVersion(String jarName) throws IllegalArgumentException, IOException {
        // Group 1 takes the dotted digits between a hyphen and a following dot or hyphen, so
        // foo-1.2.3.jar yields 1.2.3. When nothing matches, jarName is opened as a file path, and
        // a result that is still blank throws IllegalArgumentException.
        String VERSION_REGEX = "-((\\d+.)+\\d+)(\\.|-)";
        Pattern VERSION_PATTERN = Pattern.compile(VERSION_REGEX);
        Matcher matcher = VERSION_PATTERN.matcher(jarName);
        String versionNumber = "";
        if (matcher.find()) {
            versionNumber = matcher.group(1);
        }
        if (StringUtils.isBlank(versionNumber)) {
            // 再从jar文件里查询
            versionNumber = getJarVersionFromFile(jarName);
        }
        if (StringUtils.isBlank(versionNumber)) {
            throw new IllegalArgumentException(String.format("无法提取[%s]版本，请检查！", jarName));
        }

        return versionNumber;
    }

    // 获取版本序号 - 实际jar文件
    public String getJarVersionFromFile(String jarName) throws IllegalArgumentException, IOException {
        File file = new File(jarName);
        // The jar is closed in the finally block whether or not a version is found.
        JarFile jar = new JarFile(file);
        try {
            Manifest manifest = jar.getManifest();
            String versionNumber = "";
            if (manifest != null) {
                Attributes attributes = manifest.getMainAttributes();
                if (attributes != null) {
                    String keyword;
                    // The first main-manifest attribute named Implementation-Version or
                    // Bundle-Version wins. An absent manifest, or neither key, gives an empty
                    // string.
                    for (Iterator<?> it = attributes.keySet().iterator(); it.hasNext();) {
                        Attributes.Name key = (Attributes.Name) it.next();
                        keyword = key.toString();
                        if (keyword.equals("Implementation-Version")
                                || keyword.equals("Bundle-Version")) {
                            versionNumber = (String) attributes.get(key);
                            break;
                        }
                    }
                }
            }
            return versionNumber;
        } finally {
            jar.close();
        }
    }

    private String getJarFilenameNoVersion() {
        String jarFileName = FileUitls.extractFileNameWithExt(this.srcFile);
        String jarFileNameNoVersion = extractJarNameNoVersion(jarFileName);
        return jarFileNameNoVersion;
    }

    @Override
    public void update(String descDir) throws Exception {
        if (!FileUitls.fileExists(srcFile)) {
            manager.sendUpdateMessage("更新jar文件:"+srcFile+"不存在");
            throw new Exception("更新jar文件:"+srcFile+"不存在");
        }
        // 需要重启标记
        VersionManager.needReBoot.set(true);
        // 更新临时目录下的jar目录
        String srcRootDir = this.getUpdateTempJarDir();

        // 在生产环境的classpath
        String classPathjarDir = this.getClassPathLibDir();

        // 找到原有的jar文件,删除之
        List<File> oldVersionJars = getOldVersinJarFiles();
        // Each matching old jar is backed up and deleted before the new one is copied, so the lib
        // directory does not end up holding both versions.
        for(File jar:oldVersionJars) {
            RemoveJar(jar);
        }

        String siPath = FileUitls.getCanonicalPath(srcFile);
        // The target is the source path with the update temp jar dir replaced by the lib dir. The
        // copy happens only when that yields a path containing the lib dir.
        String descPath = StringUtils.replace(siPath,srcRootDir,classPathjarDir);
        if (descPath.contains(classPathjarDir)) {
            // quavora-app.jar is placed one level up, beside the lib directory, instead of inside
            // it.
            if (FileUitls.extractFileNameWithExt(srcFile).equalsIgnoreCase("quavora-app.jar")){
                descPath = FileUitls.getCanonicalPath(classPathjarDir + "/../quavora-app.jar");
            }

            manager.sendUpdateMessage("更新jar文件:"+srcFile+"=>" + descPath);
            FileUitls.copy(srcFile, descPath);
        }

    }

    /**
     * Finds lib-directory jars whose version-stripped name matches the source jar's, ignoring
     * case. The loop stops at the first hit, so the list holds at most one file.
     */
    public List<File> getOldVersinJarFiles() throws Exception{
        String jarFileNameNoVersion = getJarFilenameNoVersion();
        String classPathjarDir = this.getClassPathLibDir();
        List<File>  ret = new ArrayList<File>();

        List<File> jarlibs = FileUitls.getFiles(classPathjarDir, ".jar");
        for(File file:jarlibs) {
            String jarFileName = FileUitls.extractFileNameWithExt(file.getAbsolutePath());
            String jarNameNV = extractJarNameNoVersion(jarFileName);
            if (jarNameNV.equalsIgnoreCase(jarFileNameNoVersion)) {
                ret.add(file);
                break;
            }
        }
        return ret;
    }

    /**
     * Instance fields written by RemoveJar's loop: cost is the elapsed ms since the first attempt
     * and decides when retries stop.
     */
    private long cost = 0L;
    private long start = 0L;
    @Override
    public void backup() throws Exception {
        // 将lib目录中将被替换的jar（可能是另一版本）拷贝到备份目录
        String descBackupDir = new File(this.srcFile.replace(this.manager.updateTempdir, this.manager.getBackupRootDir())).getParent();
        for (File jar : getOldVersinJarFiles()) {
            manager.sendUpdateMessage("备份文件:"+jar.getAbsolutePath());
            FileUitls.copy(jar.getAbsolutePath(), descBackupDir + FileUitls.SEPARATOR + jar.getName());
        }

    }

    /**
     * Backup and unloading come first, so the old jar is saved and the class loader's open handle
     * is closed before any delete attempt.
     */
    private void RemoveJar(File jarFile) throws Exception {

        // 备份
        this.backup();

        unloadOldVersionJar(jarFile);

        String fullFilePath = FileUitls.getCanonicalPath(jarFile.getAbsolutePath());

        String[] cmd = null;
        Charset charset = null;
        // Windows needs backslashes, a cmd /C wrapper and gb2312 output decoding. On Linux the
        // path goes to rm as its own argument. Any other OS throws before anything is deleted.
        if (SystemUtils.IS_OS_WINDOWS) {
            String delCmd = "del /F /Q \"" + StringUtils.replace(fullFilePath, FileUitls.SEPARATOR, "\\") + "\"";
            cmd = new String[] { "cmd", "/C", delCmd };
            charset = Charset.forName("gb2312");
        } else if (SystemUtils.IS_OS_LINUX) {
            // 路径作为独立参数传入，不经过shell解析
            cmd = new String[] { "rm", "-f", fullFilePath };
            charset = Charsets.UTF_8;
        } else {
            throw new Exception("暂未支持的服务器操作系统:" + SystemUtils.OS_NAME);
        }

        logger.info("删除jar命令：cmd = {}", StringUtils.join(cmd,  " "));
        boolean bExists = true;
        start = System.currentTimeMillis();
        try {
            // Each pass calls System.gc and returns as soon as the file is gone. Otherwise it runs
            // the delete command, waits 500 ms and falls back to FileUtils.deleteQuietly. Passes
            // repeat until cost exceeds DEL_JAR_MAX_TIME.
            do {
                if (!bExists)
                    return;
                System.gc();
                // 文件是否仍存在
                File f = new File(fullFilePath);
                bExists = f.exists();
                if (!bExists) {
                    manager.sendUpdateMessage("更新jar文件-移除旧版本:"+f.getAbsolutePath());
                    return;
                }

                Process process = Runtime.getRuntime().exec(cmd);
                // The error-stream processor is started before waitFor, using the charset chosen
                // above.
                OutputProcessor error = new OutputProcessor(process.getErrorStream(), "error", charset);
                error.start();
                int nRet = process.waitFor();
                logger.info("nRet = {}",nRet) ;

                Thread.sleep(500);

                System.gc(); // gc

                // 删除文件
                bExists = f.exists();
                if (bExists) {
                    bExists = !FileUtils.deleteQuietly(f);
                }

                // 结束时间
                long end = System.currentTimeMillis();
                cost = end - start;
            }
            // 超时后,不继续尝试
            while (cost <= DEL_JAR_MAX_TIME);
            // A file still present after the time limit counts as a failure. This and any other
            // exception is logged, reported through two update messages and rethrown to update.
            if (bExists)
                throw new Exception("删除jar超时:" + fullFilePath);
        } catch (Exception e) {
            logger.error("删除jar包发生异常：jar = {}",fullFilePath , e);
            this.manager.sendUpdateMessage("更新jar文件-移除旧版本失败:"+ jarFile.getAbsolutePath());
            this.manager.sendUpdateMessage("更新jar文件-移除旧版本失败:"+ ExceptionUtil.getStackMsg(e));
            throw e;
        }

    }

    private void unloadOldVersionJar(File oldJarFile) throws IOException {
        // 关闭ClassLoader中原有jar包的文件连接
         URL oldjarUrl = null;
        // Only a URLClassLoader exposes its URLs; with any other loader nothing is closed.
        ClassLoader classLoader = this.getClass().getClassLoader();
        if (classLoader instanceof URLClassLoader) {
            URLClassLoader urlClassLoader = (URLClassLoader) classLoader;
            URL[] urls = urlClassLoader.getURLs();
            // The last URL whose file path equals the old jar's absolute path is kept.
            for (URL url :urls) {
                File file = FileUtils.toFile(url);
                if (file.getAbsolutePath().equals(oldJarFile.getAbsolutePath()))
                {
                    oldjarUrl = url;
                }
            }
            if (null != oldjarUrl) {
                URLConnection uc = oldjarUrl.openConnection();
                // Closing the JarFile of a jar: connection, or a file: connection itself, releases
                // the loader's hold on the file.
                if (uc instanceof JarURLConnection) {
                    JarURLConnection jarURLConn = (JarURLConnection) uc;
                    JarFile jarFile = jarURLConn.getJarFile();
                    jarFile.close();
                }
                else if (uc instanceof FileURLConnection) {
                    FileURLConnection fileUrlConn = (FileURLConnection) uc;
                    fileUrlConn.close();
                }
            }
        }

    }

    String getUpdateTempJarDir() throws IOException {
        return FileUitls.getCanonicalPath( manager.updateTempdir+FileUitls.SEPARATOR+VersionResourceType.jar.Value());
    }

    String getClassPathLibDir() throws IOException {
        // The lib directory is the sibling of the classpath directory, named after the jar
        // resource type.
        return FileUitls.getCanonicalPath(FileUitls.getClassPath() + "/../" + VersionResourceType.jar.Value());
    }

    String getBackupJarDir() throws IOException{
        return this.manager.getBackupRootDir()+FileUitls.SEPARATOR+VersionResourceType.jar.Value();
    }
}
