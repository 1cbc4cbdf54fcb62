package com.huawei.db.migration.util;

import com.huawei.db.migration.exception.FileException;
import com.huawei.db.migration.interfaces.ISetFilePermission;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Alter file permission and create files/folders with permissions
 *
 */
public class SetFilePermission implements ISetFilePermission {
    /**
     * Operating system name
     */
    private final String osName = toLower(System.getProperty("os.name"));
    
    /**
     * To limit max recursion depth
     */
    private static final int SIMLINK_DEPTH = 5;

    /**
     * Implements the createFileWithPermissionInWin in ISetFilePermission
     *
     * @param path to create a file
     * @throws FileException
     */
    @Override
    public boolean createFileWithPermissionInWin(String path) throws FileException {
        // Creation proceeds only when the check fails; a nonexistent path fails it because reading
        // its owner throws. An existing path that passes returns false untouched.
        if (!isInSecureDir(Paths.get(path))) {
            Set<AclEntryPermission> userChosenPermissions = WINDOWS_PERMISSIONS;
            Path newPath = Paths.get(path);
            if (newPath != null) {
                // If the file appears between this check and createFile, createFile throws and a
                // FileException results.
                boolean fileExists = Files.exists(newPath);
                // Passed to createFile so the ACL applies as the file is created rather than
                // afterwards.
                FileAttribute<List<AclEntry>> fileAttributes = new MigrationFileAttributes(userChosenPermissions);
                try {
                    if (!fileExists) {
                        Files.createFile(newPath, fileAttributes);
                        newPath.toFile().setExecutable(false);
                    }
                } catch (IOException e) {
                    throw new FileException(
                            "IOException: Setting file permission/Creating file  " + path + " failed in Windows env");
                }
            }
            // An existing file is left unchanged and still reported as true.
            return newPath != null ? true : false;
        }
        return false;
    }

    /**
     * Implements the createFolderWithPermissionInWin in ISetFilePermission
     *
     * @param path to create a created Folder in win env
     * @param isLog true for log folder else false
     * @throws FileException
     */
    @Override
    public boolean createFolderWithPermissionInWin(String path, boolean isLog) throws FileException {
        // Copied because EXECUTE is added below; adding to the shared constant would change it for
        // every caller.
        Set<AclEntryPermission> userChosenPermissions = EnumSet.copyOf(WINDOWS_PERMISSIONS);
        boolean isCreated = false;
        if (!isInSecureDir(Paths.get(path))) {
            Path newPath = Paths.get(path);
            userChosenPermissions.add(AclEntryPermission.EXECUTE);
            FileAttribute<List<AclEntry>> fileAttributes = new MigrationFileAttributes(userChosenPermissions);

            try {
                if (!isLog) {
                    if (!newPath.toFile().isDirectory()) {
                        // createDirectory needs the parent to exist, unlike mkdirs in the Linux
                        // variant.
                        Files.createDirectory(newPath, fileAttributes);
                    }
                } else {
                    // Log folders are not created here; the existing path's ACL is replaced.
                    changeFileOrFolPermissionsWin(newPath, userChosenPermissions);
                }
                // True also when the directory already existed.
                isCreated = true;
            } catch (IOException e) {
                throw new FileException(
                        "IOException: Creating folder with permission at " + path + " failed in Windows env");
            }
        }
        return isCreated;
    }

    /**
     * Implements the createFileWithPermissionInLinux in ISetFilePermission
     *
     * @param path to create a file
     * @throws FileException
     */
    @Override
    public boolean createFileWithPermissionInLinux(String path) throws FileException {
        if (!isInSecureDir(Paths.get(path))) {
            Set<PosixFilePermission> userChosenPermissions = LINUX_PERMISSIONS;
            boolean isCreated = false;
            Path newPath = Paths.get(path);
            if (newPath != null) {
                boolean fileExists = Files.exists(newPath);
                try {
                    if (!fileExists) {
                        // Permissions are set after creation, to owner read and write only (0600).
                        isCreated = newPath.toFile().createNewFile();
                        Files.setPosixFilePermissions(newPath, userChosenPermissions);
                        newPath.toFile().setExecutable(false);
                    }
                } catch (IOException e) {
                    throw new FileException(
                            "IOException: Setting file permission/Creating file  " + path + " failed in Linux env ");
                }
            }
            // False when the file already existed, unlike the Windows variant.
            return isCreated;
        }
        return false;
    }

    /**
     * Implements the createFolderWithPermissionInLinux in ISetFilePermission
     *
     * @param path to create a folder
     * @param isLog true for log folder else false
     * @throws FileException
     */
    @Override
    public boolean createFolderWithPermissionInLinux(String path, boolean isLog) throws FileException {
        if (!isInSecureDir(Paths.get(path))) {
            Path newPath = Paths.get(path);
            Set<PosixFilePermission> userFolPermissions = LINUX_PERMISSIONS_FOL;
            boolean isCreated = false;

            try {
                if (!isLog) {
                    if (!newPath.toFile().isDirectory()) {
                        // mkdirs also creates missing parents; only the final directory gets 0700
                        // below. If mkdirs fails, setting permissions throws and a FileException
                        // results.
                        isCreated = newPath.toFile().mkdirs();
                        Files.setPosixFilePermissions(newPath, userFolPermissions);
                    }
                } else {
                    // Log folders are not created; the existing path is set to 0700.
                    Files.setPosixFilePermissions(newPath, userFolPermissions);
                }
            } catch (IOException e) {
                throw new FileException(
                        "IOException: Creating folder with permissions at  " + path + " failed in Linux env ");
            }
            // True only when mkdirs created the directory in this call.
            return isCreated;
        }
        return false;
    }

    /**
     * Implements the changeFilePermissionInWin in ISetFilePermission
     *
     * @param path to change file permission
     * @throws FileException
     */
    @Override
    public boolean changeFilePermissionInWin(String path) throws FileException {
        Set<AclEntryPermission> userChosenPermissions = WINDOWS_PERMISSIONS;
        Path newPath = Paths.get(path);

        try {
            // Null when the path is not a directory or cannot be read; then nothing changes and
            // true is returned.
            File[] listOfFiles = newPath.toFile().listFiles();

            if (listOfFiles != null) {
                for (File logFiles : listOfFiles) {
                    // Only direct children are changed, with no recursion.
                    changeFileOrFolPermissionsWin(logFiles.toPath(), userChosenPermissions);
                    logFiles.setExecutable(false);
                }
            }

        } catch (FileException e) {
            throw new FileException("FileException: Setting/Changing file permission " + path + " failed in Windows ");
        }

        return true;
    }

    /**
     * Implements the changeFilePermissionInLinux in ISetFilePermission
     *
     * @param path to change file permission
     * @throws FileException
     */
    @Override
    public boolean changeFilePermissionInLinux(String path) throws FileException {
        Set<PosixFilePermission> userChosenPermissions = LINUX_PERMISSIONS;
        Path newPath = Paths.get(path);
        if (newPath != null) {
            // Only direct children are changed, each to 0600, subdirectories included, which
            // leaves them without owner execute.
            File[] listOfFiles = newPath.toFile().listFiles();

            try {
                if (listOfFiles != null) {
                    for (File files : listOfFiles) {
                        // Entries removed after listing are skipped.
                        if (files.exists()) {
                            Files.setPosixFilePermissions(files.toPath(), userChosenPermissions);
                            files.setExecutable(false);
                        }
                    }
                }

            } catch (IOException e) {
                throw new FileException(
                        "IOException: Setting file permission/Creating file  " + path + " failed in Linux env ");
            }
        }

        return true;
    }

    /**
     * Defines the file/folder permissions for user to access.
     *
     * @param logFile to change file permission
     * @param userChosenPermissions List of permissions
     * @return true once the ACL is set
     * @throws FileException
     */
    private boolean changeFileOrFolPermissionsWin(Path logFile, Set<AclEntryPermission> userChosenPermissions)
            throws FileException {
        FileSystem fileSystem = logFile.getFileSystem();
        UserPrincipalLookupService upls = fileSystem.getUserPrincipalLookupService();
        try {
            // The lookup throws if no principal has this name, which becomes a FileException.
            UserPrincipal user = upls.lookupPrincipalByName(System.getProperty("user.name"));
            AclEntry.Builder builder = AclEntry.newBuilder();
            builder.setPermissions(userChosenPermissions);
            builder.setPrincipal(user);
            builder.setType(AclEntryType.ALLOW);
            AclFileAttributeView aclAttr = Files.getFileAttributeView(logFile, AclFileAttributeView.class);
            // setAcl replaces the whole ACL, so every other entry, including inherited ones and
            // Administrators, is dropped; only the process user keeps access.
            aclAttr.setAcl(Collections.singletonList(builder.build()));
        } catch (IOException e) {
            // user lookup or ACL update failed
            throw new FileException("IOException: Setting/Changing file/folder permissions failed in Windows env ");
        }
        return true;
    }

    /**
     * Validate System File
     *
     * @param file path to check
     * @return true if it is system file, false if not
     */
    public boolean isInSecureDir(Path file) {
        // A null user means ownership is checked against the process user and the root principal.
        return isInSecureDir(file, null);
    }

    /**
     * Validate System File for the given user
     *
     * @param file path to check
     * @param userName user to check ownership against, or null for the process user
     * @return true if it is system file, false if not
     */
    public boolean isInSecureDir(Path file, UserPrincipal userName) {
        return isInSecureDir(file, userName, SIMLINK_DEPTH);
    }

    /**
     * Validate System File Step:1 - Get the file and converts the absolute path to start the path validation if file is
     * null or blank, then return false step:2 - check the root path of the taken file step:3 - checks the user name and
     * the root name have exist in the system
     *
     * @param fileIn path to check
     * @param userNameIn user to check ownership against
     * @param symlinkDepth remaining symbolic link depth
     * @return true if it is system file, false if not
     */
    private boolean isInSecureDir(Path fileIn, UserPrincipal userNameIn, int symlinkDepth) {
        Path file = fileIn;
        UserPrincipal userName = userNameIn;
        if (file == null) {
            return false;
        }
        try {
            // Relative paths resolve against the working directory; a SecurityException there
            // counts as not secure.
            file = getFileAbsPath(file);
        } catch (SecurityException s) {
            return false;
        }

        // Step 1: check the root path of the taken file
        if (symlinkDepth <= 0 || file == null) {
            return false;
        }

        // Principal lookup failure yields two nulls, which ends the check with false.
        UserPrincipal[] result = parseFilePath(null, file, userName);
        userName = result.length > 0 ? result[0] : null;

        UserPrincipal root = result.length > 1 ? result[1] : null;
        if (userName == null && root == null) {
            return false;
        }

        // Step2: check owner and permissions of the file path
        return parseParentPath(root, file, userName, symlinkDepth);
    }

    /**
     * Returns the absolute path of the taken file if it is not absolute
     *
     * @param file path to resolve
     *
     * @return absolute path of the taken file
     */
    private Path getFileAbsPath(Path file) {
        if (!file.isAbsolute()) {
            return file.toAbsolutePath();
        }
        return file;
    }

    /**
     * Returns the root Principle and user Name
     *
     * @param rootIn initial root principal
     * @param file path whose file system is used for the lookup
     * @param userNameIn user principal, or null to look up the process user
     *
     * @return array of objects which has root Principle object and userPrinciple object
     */
    private UserPrincipal[] parseFilePath(UserPrincipal rootIn, Path file, UserPrincipal userNameIn) {
        UserPrincipal root = rootIn;
        UserPrincipal userName = userNameIn;
        try {
            Path path = file.getRoot();
            if (path != null) {
                FileSystem fileSystem = Paths.get(path.toString()).getFileSystem();
                if (fileSystem != null) {
                    UserPrincipalLookupService upls = fileSystem.getUserPrincipalLookupService();
                    if (upls != null) {
                        // Get the root user name
                        if (!osName.contains("win")) {
                            // Owner accepted besides the user: root on non-Windows systems, the
                            // Administrators group on Windows.
                            root = upls.lookupPrincipalByName("root");
                        } else {
                            root = upls.lookupPrincipalByName("Administrators");
                        }
                        // look up the process user
                        if (userName == null) {
                            // The user is looked up only when none was given; the pair returns at
                            // once.
                            userName = upls.lookupPrincipalByName(System.getProperty("user.name"));
                            return new UserPrincipal[] { userName, root };
                        }
                    }
                }
                // if either the root or the process user is not present,
                // replace both with null.
                if (root == null || userName == null) {
                    return new UserPrincipal[] { null, null };
                }
            }
        } catch (UnsupportedOperationException a) {
            // principal lookup is not supported by this file system
            return new UserPrincipal[] { null, null };
        } catch (IOException x) {
            // Includes the exception thrown when a principal name does not exist.
            return new UserPrincipal[] { null, null };
        }

        // Return if we could retrieve valid root and user name
        return new UserPrincipal[] { userName, root };
    }

    /**
     * Validates the input file path
     *
     * @param root root principal
     * @param file path to check
     * @param userName user principal
     * @param symlinkDepth remaining symbolic link depth
     * @return boolean
     */
    private boolean parseParentPath(UserPrincipal root, Path file, UserPrincipal userName, int symlinkDepth) {
        Path partialPath = Paths.get(file.toString());
        try {
            // Only the path itself is examined, not its ancestors. A link is not owner-checked
            // itself; its target is checked with one less depth.
            if (Files.isSymbolicLink(partialPath)) {
                if (!isInSecureDir(Files.readSymbolicLink(partialPath), userName, symlinkDepth - 1)) {
                    return false;
                }
            } else {
                UserPrincipal owner = Files.getOwner(partialPath);
                // The owner must equal the user or root; a null principal accepts any owner.
                if ((userName == null || userName.equals(owner)) || (root == null || root.equals(owner))) {
                    // On Windows the permission check is skipped.
                    if (!osName.contains("win")) {
                        PosixFileAttributes attr = Files.readAttributes(partialPath, PosixFileAttributes.class);
                        Set<PosixFilePermission> perms = attr.permissions();
                        // if group or other have write access, then return
                        // incorrect file permission
                        if (perms != null && (perms.contains(PosixFilePermission.GROUP_WRITE)
                                || perms.contains(PosixFilePermission.OTHERS_WRITE))) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }

        } catch (IOException x) {
            // A missing file lands here, so a nonexistent path returns false.
            return false;
        }

        // respective folder permission check completed
        return true;
    }

    /**
     * Returns an string whose characters are all converted to lowercase using the rules of the root locale. Null
     * tolerant.
     *
     * @param input string to convert
     * @return lowercase string, or null if input is null
     */
    private String toLower(String input) {
        // Null stays null here, unlike CommandInjectionChecker.toLower, which returns an empty
        // string.
        String inputString = input;
        if (input != null) {
            inputString = input.toLowerCase(Locale.ROOT);
        }

        return inputString;
    }

}
