/*
 * Holds one FileSystem instance, created with the service and returned on every call.
 */
package com.quavora.z1.core.filesystem;

/**
 * 文件存储服务
 */
public class FileSystemService {
	private final FileSystem fileSystem = new FileSystem();

	public FileSystem getFileSystem() {
		return fileSystem;
	}
}
