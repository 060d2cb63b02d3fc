/*
 * Maps an integer index to its enum value through IndexedEnum.forNumber.
 */
package unnamed;

public final class IndexedValueProvider implements EnumValueMap {
  @Override
  public final EnumValue getValue(int index) {
    return IndexedEnum.forNumber(index);
  }
}
