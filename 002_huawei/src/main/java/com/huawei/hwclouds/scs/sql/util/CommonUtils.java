/*
 * Creates a file together with its parent folder, choosing the Windows or Linux permission helpers
 * from the os.name property. Failures are logged instead of thrown, and the caller learns the
 * outcome from the boolean result.
 */
package com.huawei.hwclouds.scs.sql.util;

import com.huawei.db.migration.exception.FileException;
import com.huawei.db.migration.util.SetFilePermission;

import java.io.File;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * File helpers shared by the converters.
 */
public final class CommonUtils {
	private static final Logger LOGGER = LogManager.getLogger(CommonUtils.class);

	private CommonUtils() {
	}

	/**
	 * Creates the file with owner-only permissions, creating its missing parent folders first.
	 *
	 * @param filePath file to create
	 * @param isLog true when the parent folder is a log folder, whose permissions are set
	 * @return true when the file exists afterwards, also when it existed before
	 */
	public static boolean createNewFile(String filePath, boolean isLog) {
		// The absolute form ensures that a bare file name such as out.sql still has a parent
		// folder to prepare.
		File file = new File(filePath).getAbsoluteFile();
		File parent = file.getParentFile();
		SetFilePermission permission = new SetFilePermission();
		boolean isWindows = System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("windows");
		try {
			// A log folder is always passed to the permission helper, even when it already exists,
			// so that its permissions are set; any other folder is handled only when it is
			// missing.
			if (parent != null && (isLog || !parent.isDirectory())) {
				if (isWindows) {
					// The folders above the target folder are created first, so the permission
					// helper only has to create the last level.
					parent.getParentFile().mkdirs();
					permission.createFolderWithPermissionInWin(parent.getPath(), isLog);
				} else {
					permission.createFolderWithPermissionInLinux(parent.getPath(), isLog);
				}
			}
			// An existing file is left as it is, so its content and permissions stay unchanged.
			if (!file.exists()) {
				if (isWindows) {
					permission.createFileWithPermissionInWin(file.getPath());
				} else {
					permission.createFileWithPermissionInLinux(file.getPath());
				}
			}
		} catch (FileException e) {
			LOGGER.error("Failed to create file {}", filePath, e);
		}
		// The file is checked again rather than trusting the helpers, so a path occupied by a
		// folder gives false.
		return file.isFile();
	}
}
