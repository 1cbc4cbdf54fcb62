/*
 * As a SimpleFileVisitor it is driven by a file tree walk. Each folder is created in the range
 * tree before its files are visited, so the map never points into a folder that could not be
 * created. The result is read with getFilesMap after the walk.
 */
package com.huawei.db.migration.splitter;

import com.huawei.db.migration.exception.FileException;
import com.huawei.db.migration.util.QueryConversionUtility;
import com.huawei.db.migration.util.SetFilePermission;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Walks the output folder: maps each regular file to the file of the same relative path under the
 * range folder, and creates that folder tree (owner-only permissions) on the way, since the split
 * tasks create only the files.
 */
public class DirWalker extends SimpleFileVisitor<Path> {

	private static final Logger logger = LogManager.getLogger(DirWalker.class);

	private final Path inPath;

	private final Path outPath;

	private final Map<Path, Path> filesMap = new LinkedHashMap<Path, Path>(10);

	public DirWalker(Path inPath, Path outPath) {
		this.inPath = inPath;
		this.outPath = outPath;
	}

	/**
	 * A folder that can't be created is logged and its files are left out.
	 */
	@Override
	public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
		// Relativizing against the walk root maps the root itself to outPath, and inPath/a/b to
		// outPath/a/b.
		String targetDir = this.outPath.resolve(this.inPath.relativize(dir)).toString();
		SetFilePermission filePer = new SetFilePermission();
		try {
			// The OS name picks which SetFilePermission call creates the folder.
			if (QueryConversionUtility.containsCheck(System.getProperty("os.name"), "win")) {
				filePer.createFolderWithPermissionInWin(targetDir, false);
			} else {
				filePer.createFolderWithPermissionInLinux(targetDir, false);
			}
		} catch (FileException e) {
			logger.error("Unable to create the folder {}, exception is: {}", targetDir, e.getMessage());
			// Skipping the subtree keeps files whose range folder is missing out of the map.
			return FileVisitResult.SKIP_SUBTREE;
		}
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
		// Only regular files get a range file; other entries the walk reports are ignored.
		if (attrs.isRegularFile()) {
			this.filesMap.put(file, this.outPath.resolve(this.inPath.relativize(file)));
		}
		return FileVisitResult.CONTINUE;
	}

	/**
	 * @return each file under the walked folder with its range file, in walk order
	 */
	public Map<Path, Path> getFilesMap() {
		// The map itself is returned, so changes made by the caller show in this walker.
		return this.filesMap;
	}
}
