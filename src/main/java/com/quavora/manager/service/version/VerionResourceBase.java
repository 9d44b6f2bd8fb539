/*
 * Lists, packs, backs up and restores the files behind one versioned resource, and writes
 * table-model data to JSON files. readDirTreeWithFilters walks the classpath into a flat list of
 * FileResourceItem nodes, optionally keeping only names that match a regex, then sorts them and
 * drops any that checkPackFile rejects. pack copies srcFile into the manager's pack temp directory
 * under a jsonKey subfolder. backup and restore map paths by string replacement between the
 * manager's update temp directory, the classpath and its timestamped backup folder. Instances
 * order by jsonKey through getSort and compareTo.
 */
package com.quavora.manager.service.version;

import com.google.common.collect.Lists;
import com.quavora.manager.entity.CoreTables;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.serialize.Serializer;
import com.quavora.z1.core.util.serialize.imp.FastJsonSerializeImp;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class VerionResourceBase implements VersionResource, Comparable<Object> {

	private static Logger logger = LoggerFactory.getLogger(VerionResourceBase.class);
	
	/**
	 * Source path given at construction; pack copies it, and backup and restore derive their
	 * target paths from it by prefix replacement.
	 */
	String srcFile = "";
	
	public String getSort() {
		return jsonKey;
	}
	
	/**
	 * Names the subfolder used under the manager's temp directories, and is the only sort key for
	 * compareTo and for the dependency manager's ordering.
	 */
	public String jsonKey = "";
	
	/**
	 * Regex applied to file names when listing; null, blank or "*.*" means every file is listed.
	 */
	String filters = null;
	
	public VersionManager manager;
	
	public VerionResourceBase(VersionManager manager,String resUrl){
		this.manager = manager;
		this.srcFile = resUrl;
	}
	
	@Override
	public List<FileResourceItem> getResourceFiles() throws Exception{
		return this.readDirTreeWithFilters(FileUitls.SEPARATOR, filters);
	}
	/**
	 * Hook run on every listed node id after sorting; returning false removes that node, and the
	 * default keeps all.
	 */
	protected Boolean checkPackFile(String filePath) throws Exception {
		return true;
	}
	@SuppressWarnings("unchecked")
	protected List<FileResourceItem> readDirTreeWithFilters( String relativePath, String type) throws Exception {
		long start = System.currentTimeMillis();
		List<FileResourceItem> list = Lists.newArrayList();
		
		// 设置根目录
		String readRootPath = "/"+ FileUitls.getCanonicalPath(FileUitls.getClassPath()+relativePath);
		File file = new File(readRootPath);
		FileResourceItem root = new FileResourceItem();
		// The root id has the classpath real root stripped from it, while child ids from getFiles
		// keep the formatted full path.
		String id = FileUitls.formatWebPath(file.getAbsolutePath()).replace(FileUitls.getClassRealPath("/"), "");
		root.setId(FileUitls.formatWebPath(id));
		root.setName(file.getName());
		root.setIsParent(true);
		root.setOpen(true);
		list.add(root);
		// A blank filter or "*.*" selects the unfiltered walk; any other value is compiled as a
		// regex.
		String fileName="*.*";
		List<FileResourceItem> subs =null;
		if( StringUtils.isNotBlank(filters) && !fileName.equalsIgnoreCase(filters) )
			subs = this.getFiles(file, FileUitls.getClassRealPath("/"),filters);
		else {
			subs = this.getFiles(file, FileUitls.getClassRealPath("/"));
		}
		if( null != subs ){
			if(subs.size() > 0)
				list.addAll(subs);
		}
		// sortTreeNodes returns null only for an empty list, and the root node is always present
		// here, so list is never null after this.
		list  = sortTreeNodes(list);
		// Removing through the iterator avoids the ConcurrentModificationException a for-each
		// removal would throw.
		Iterator<FileResourceItem> it = list.iterator();
		while (it.hasNext()) {
			FileResourceItem item = it.next();
			if (!checkPackFile(item.getId())) {
				it.remove();
			}
		}		
		long end = System.currentTimeMillis();
		logger.info("读取目录树dir = {},耗时cost = {}" ,readRootPath,end-start);
	    return list;
	}
	
	/**
	 * Nodes with isParent set (the root and directories) sort before nodes without it (files), and
	 * ids are ascending ignoring case within each group. For example, a directory "/z/Dir" comes
	 * before a file "/a.txt". The list is sorted in place and returned; null or empty input gives
	 * null.
	 */
	private List<FileResourceItem> sortTreeNodes(List<FileResourceItem> nodes){
		if( null != nodes && !nodes.isEmpty() ){
			Collections.sort(nodes, new Comparator<FileResourceItem>() {
				@Override
				public int compare(FileResourceItem o1, FileResourceItem o2) {
					String o1Id = o1.getId();
					String o2Id = o2.getId();
					if( o1.getIsParent() != null && o2.getIsParent() != null ){//按照ID升序排序 ignore Case
						return o1Id.compareToIgnoreCase(o2Id);
					}else if( o1.getIsParent() != null && o2.getIsParent() == null ){
						return -1;
					}else if( o1.getIsParent() == null && o2.getIsParent() != null ){
						return 1;
					}else{//按照ID升序排序 ignore Case
						return o1Id.compareToIgnoreCase(o2Id);
					}
				}
			});
			return nodes;
		}
		return null;
	}
	
	/**
	 * 递归返回目录下匹配过滤条件的文件及目录
	 * @param pFile
	 * @param rootPath
	 * @param filters
	 * @return
	 */
	
	private List<FileResourceItem> getFiles( File pFile, String rootPath,String filters ) throws Exception{
		rootPath = FileUitls.formatWebPath(rootPath);
		List<FileResourceItem> list = Lists.newArrayList();
		// Returns matching files, plus each directory that has at least one match below it, with
		// the directory placed just before its subtree entries. A missing or non-directory pFile
		// gives an empty list.
		if( null != pFile && pFile.isDirectory() ){
			File[] files = pFile.listFiles();
			if( null != files && files.length > 0 ){
				// The regex is compiled again on every recursive call. find() matches anywhere in
				// the name, so "\.xml" also keeps "a.xml.bak".
				Pattern pan = Pattern.compile(filters);
				for( File f : files ){
					List<FileResourceItem> subs = null;
					if( !f.isDirectory() ){
						Matcher m = pan.matcher(f.getName());
						if( !m.find() )
							continue;
					}else{
						subs = getFiles(f, rootPath,filters);
						// Directories with no matching descendants are skipped entirely.
						if( null==subs || subs.size() <= 0 )
							continue;
					}
					String id = FileUitls.formatWebPath(f.getAbsolutePath());
					String parentId = FileUitls.formatWebPath(f.getParent());
					String name = f.getName();
					FileResourceItem item = new FileResourceItem();
					item.setId(id);
					item.setParentId(parentId);
					item.setName(name);
					list.add(item);
					// Only directories get isParent; files leave it null, and sortTreeNodes relies
					// on that to put directories first.
					if( f.isDirectory() ){
						item.setIsParent(f.isDirectory());
						list.addAll(subs);
					}
				}
				return list;
			}else{
				return list;
			}
		}else{
			return list;
		}
	}
	
	/**
	 * 递归返回目录下的所有文件及目录
	 * @param pFile
	 * @param rootPath
	 * @return
	 */
	private List<FileResourceItem> getFiles( File pFile, String rootPath ) throws Exception{
		rootPath = FileUitls.formatWebPath(rootPath);
		List<FileResourceItem> list = Lists.newArrayList();
		// Depth-first listing of every file and directory, each directory followed by its whole
		// subtree. Unlike the filtered overload, empty directories are kept.
		if( null != pFile && pFile.isDirectory() ){
			File[] files = pFile.listFiles();
			if( null != files && files.length > 0 ){
				for( File f : files ){
					String id = FileUitls.formatWebPath(f.getAbsolutePath());
					String parentId = FileUitls.formatWebPath(f.getParent());
					String name = f.getName();
					FileResourceItem item = new FileResourceItem();
					item.setId(id);
					item.setParentId(parentId);
					item.setName(name);
					list.add(item);
					if( f.isDirectory() ){
						item.setIsParent(f.isDirectory());
						list.addAll(this.getFiles(f, rootPath));
					}
				}
				return list;
			}else{
				return list;
			}
		}else{
			return list;
		}
	}	
	@Override
	public void scan() throws Exception{
		
	} 
	@Override
	public void pack() throws Exception{
		// A missing source file is skipped silently, without a message or an error.
		if( !FileUitls.fileExists(srcFile) )
			return;
		String tempKeyDir = FileUitls.getCanonicalPath(this.manager.packTempdir+FileUitls.SEPARATOR+this.jsonKey);
		String descPath = tempKeyDir+FileUitls.SEPARATOR+FileUitls.extractFileNameWithExt(srcFile);
		// Throws instead of overwriting when two sources with the same jsonKey share a file name;
		// the message asks for one to be renamed first.
		if( FileUitls.fileExists(descPath) ){
			throw new Exception("打包["+this.jsonKey+"]文件时候存在同名的文件:"+srcFile+" 与 "+descPath+" ;必须先改名再打包");
		}
		manager.sendPackMessage("打包"+this.jsonKey+"文件:"+srcFile);
		FileUitls.copy(srcFile, descPath);
	}
	
	@Override
	public abstract void update(String path) throws Exception;

	@Override
	public void backup() throws Exception {
		// srcFile lies under updateTempdir/jsonKey, so swapping that prefix for the classpath
		// gives the live file the update will replace; for example, updateTempdir/k/x/y.class
		// becomes classDir/x/y.class.
		String tempKeyDir = FileUitls.getCanonicalPath(this.manager.updateTempdir+FileUitls.SEPARATOR+this.jsonKey);
		String classDir = FileUitls.getCanonicalPath(FileUitls.getClassPath());
		backup(StringUtils.replace(FileUitls.getCanonicalPath(this.srcFile), tempKeyDir, classDir));
	}

	/**
	 * 备份将被覆盖的文件 descPath
	 */
	protected void backup(String descPath) throws Exception {
		// The copy keeps srcFile's path below updateTempdir, including the jsonKey folder, under
		// the backup root. Only existing regular files are copied; missing paths and directories
		// are skipped.
		String descBackupFileName = srcFile.replace(this.manager.updateTempdir, this.manager.getBackupRootDir());
		if( FileUitls.fileExists(descPath) && !new File(descPath).isDirectory()){
			manager.sendUpdateMessage("备份文件:"+descPath);
			FileUitls.copy(descPath, descBackupFileName);
		}
	}
	@Override
	public void restore() throws Exception {
		// The backup root includes the manager's timestamp, so restore finds the copy only when it
		// runs on the same manager that made the backup.
		String descBackupFileName = srcFile.replace(this.manager.updateTempdir, this.manager.getBackupRootDir());
		// The restore target is the classpath plus the backup copy's path below the backup root.
		String descFile =descBackupFileName.replace(this.manager.getBackupRootDir(), FileUitls.getClassPath());
		manager.sendUpdateMessage("还原备份文件:"+descBackupFileName);
		FileUitls.copy(descBackupFileName, descFile);
	}
	
	public List<CoreTables> getTableModelData(String tableId, String datafilter) throws Exception {
		return VersionServiceHelper.getTableModelData(tableId,datafilter,manager.tableModelPackTempdir);
	}

	public List<CoreTables> getTableModelData(List<CoreTables> tbs) throws Exception {
		return VersionServiceHelper.getTableModelData(tbs,manager.tableModelPackTempdir);
	}

	public List<CoreTables> tableModelQueryAnToFile(List<CoreTables> tbs) throws Exception{
		return tableModelQueryAnToFile(tbs,manager.tableModelPackTempdir);
	}
	 
	
	/**
	 * An empty input returns a new empty list without loading anything; otherwise every loaded
	 * table is also written to its own JSON file in targetDir. A null list throws
	 * NullPointerException.
	 */
	public List<CoreTables> tableModelQueryAnToFile(List<CoreTables> tbs,String targetDir) throws Exception{
		if( tbs.size()>0 ){
			List<CoreTables> lst = VersionServiceHelper.getTableModelData(tbs,targetDir);
			for(CoreTables tb:lst) {
				tableModelToFile(tb,targetDir);
			}
			return lst;
		}else{
			return Lists.newArrayList();
		}
	}

	/**
	 * A single static serializer is shared by all instances; dates are written in this pattern.
	 */
	private static Serializer GS = new FastJsonSerializeImp("yyyy-MM-dd HH:mm:ss");

	public String tableModelToFile(CoreTables tableModel) throws Exception {
		return tableModelToFile(tableModel,manager.tableModelPackTempdir);
	}

	public String tableModelToFile(CoreTables tableModel,String targetDir) throws Exception {
		// The file name is MX_BIANH plus MenuResource.SUFFIX, so two tables with the same MX_BIANH
		// map to the same path.
		String path = FileUitls.getCanonicalPath(targetDir+FileUitls.SEPARATOR+tableModel.getMX_BIANH()+MenuResource.SUFFIX);
		manager.sendPackMessage("打包tableModel文件:"+path+" 数据行数:"+ tableModel.getRows().size());
		File file = FileUitls.createFile(path);
		FileUtils.write(file, (String) GS.serialize(tableModel),"UTF-8");
		return path;
	}
	
	
	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException for any argument that is not a VerionResourceBase.
		VerionResourceBase p = (VerionResourceBase) o;
		return this.getSort().compareTo(p.getSort());
	}
	
}
