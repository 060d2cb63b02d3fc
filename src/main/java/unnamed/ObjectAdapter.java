/*
 * Treats the argument as a DataSource, invokes its default action with null arguments, and returns
 * the result.
 */
package unnamed;

public final class ObjectAdapter implements ResultAdapter {

    @Override
    public final Object apply(Object object) {

        DataSource dataSource = (DataSource) object;

        return dataSource.invoke(DataSource.Action.DEFAULT, null, null);
    }
}
