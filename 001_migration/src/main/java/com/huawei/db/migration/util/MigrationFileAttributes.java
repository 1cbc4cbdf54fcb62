/*
 * Builds one ACL entry that allows the given permissions to the principal named by the user.name
 * system property. It offers that entry as the acl:acl attribute that NIO creation methods take,
 * so a new file or folder grants access to that user alone. The entry is fixed in the constructor
 * and only read afterwards through value().
 */
package com.huawei.db.migration.util;

import com.huawei.db.migration.exception.FileException;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.UserPrincipal;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * ACL file attribute used to create files and folders in Windows env with permissions for the current user only
 *
 */
public class MigrationFileAttributes implements FileAttribute<List<AclEntry>> {
    /**
     * ACL entries applied when the file or folder is created
     */
    private final List<AclEntry> aclEntries;

    /**
     * Constructor with the permissions granted to the process user
     *
     * @param permissions permissions of the process user
     * @throws FileException when the user can not be looked up
     */
    public MigrationFileAttributes(Set<AclEntryPermission> permissions) throws FileException {
        try {
            // A lookup error and a file system without a lookup service both end in a
            // FileException, which carries no cause.
            UserPrincipal user = FileSystems.getDefault().getUserPrincipalLookupService()
                    .lookupPrincipalByName(System.getProperty("user.name"));
            AclEntry.Builder builder = AclEntry.newBuilder();
            builder.setPermissions(permissions);
            builder.setPrincipal(user);
            builder.setType(AclEntryType.ALLOW);
            // singletonList is unmodifiable, so value() can hand out the same list without copying
            // it.
            aclEntries = Collections.singletonList(builder.build());
        } catch (IOException | UnsupportedOperationException e) {
            throw new FileException("IOException: Looking up the user for file permissions failed in Windows env");
        }
    }

    @Override
    public String name() {
        // The view name and attribute name that NIO uses to pick the ACL view.
        return "acl:acl";
    }

    @Override
    public List<AclEntry> value() {
        return aclEntries;
    }
}
