/*
 * Maps a class name to the text before its last dot. The result is bound as an SQL string
 * parameter or appended to a builder, and a null name or a name without a dot gives null.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

/**
 * Writes the package part of a class name.
 */
public final class PackageNameHandler implements ColumnType {
    
    public static String packageOf(String typeName) {
        if (typeName == null) {
            return null;
        }
        // For example, "a.b.C" has its last dot at index 3, so "a.b" is returned.
        int endIndex = typeName.lastIndexOf('.');
        if (endIndex == -1) {
            return null;
        }
        return typeName.substring(0, endIndex);
    }
    
    @Override
    public Collection<ClassType> supportedTypes() {
        return Collections.singleton(ClassType.CLASS);
    }
    
    @Override
    public void bindParameter(ClassHolder clazz, PreparedStatement ps, int parameterIndex)
        throws SQLException {
        // A class without a package binds null here.
        ps.setString(parameterIndex, packageOf(clazz.getName()));
    }
    
    @Override
    public void appendTo(ClassHolder clazz, StringBuilder b) {
        String packageName = packageOf(clazz.getName());
        // Nothing is appended for a class without a package.
        if (packageName != null) {
            b.append(packageName);
        }
    }
}
