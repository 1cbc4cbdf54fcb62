package com.huawei.db.migration.interfaces;

import com.huawei.db.migration.exception.FileException;

import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

/**
 * Interface For SetFilePermission
 *
 */
public interface ISetFilePermission {
    /**
     * Defines Windows specific file permissions for user.
     *
     */
    public static final Set<AclEntryPermission> WINDOWS_PERMISSIONS = EnumSet.of(AclEntryPermission.DELETE,
            AclEntryPermission.DELETE_CHILD, AclEntryPermission.WRITE_DATA, AclEntryPermission.WRITE_ATTRIBUTES,
            AclEntryPermission.WRITE_NAMED_ATTRS, AclEntryPermission.APPEND_DATA, AclEntryPermission.SYNCHRONIZE,
            AclEntryPermission.READ_ATTRIBUTES, AclEntryPermission.READ_DATA, AclEntryPermission.READ_NAMED_ATTRS,
            AclEntryPermission.READ_ACL);

    /**
     * Defines Linux specific file permissions for user.
     */
    public static final Set<PosixFilePermission> LINUX_PERMISSIONS = EnumSet.of(PosixFilePermission.OWNER_READ,
            PosixFilePermission.OWNER_WRITE);

    /**
     * Defines Linux specific folder permissions for user.
     */
    public static final Set<PosixFilePermission> LINUX_PERMISSIONS_FOL = EnumSet.of(PosixFilePermission.OWNER_READ,
            PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE);

    /**
     * Creates a file with default permissions in windows.
     *
     * @param path file path which we want to create a file
     * @return true if we create the file with permsissions.
     * @throws FileException if IO operation throws an IOException
     */
    public boolean createFileWithPermissionInWin(String path) throws FileException;

    /**
     * Creates a Folder with default permissions in windows.
     *
     * @param path file path which we want to create a Folder
     * @param isLog defines if the folder is log folder or not.
     * @return true if we create the Folder with permsissions.
     * @throws FileException if IO operation throws an IOException
     */
    public boolean createFolderWithPermissionInWin(String path, boolean isLog) throws FileException;

    /**
     * Creates a file with default permissions in linux.
     *
     * @param path file path which we want to create a file
     * @return true if we create the file with permsissions.
     * @throws FileException if IO operation throws an IOException
     */
    public boolean createFileWithPermissionInLinux(String path) throws FileException;

    /**
     * Creates a folder with default permissions in linux.
     *
     * @param path file path which we want to create a folder
     * @param isLog defines if the folder is log folder or not.
     * @return true if we create the folder with permsissions.
     * @throws FileException if IO operation throws an IOException
     */
    public boolean createFolderWithPermissionInLinux(String path, boolean isLog) throws FileException;

    /**
     * Change file permission in windows.
     *
     * @param path file path to change file permission
     * @return true if we change permission assigned
     * @throws FileException if IO operation throws an IOException
     */
    public boolean changeFilePermissionInWin(String path) throws FileException;

    /**
     * Change file permission in linux.
     *
     * @param path file path to change file permission
     * @return true if we change permission assigned
     * @throws FileException if IO operation throws an IOException
     */
    public boolean changeFilePermissionInLinux(String path) throws FileException;
}
