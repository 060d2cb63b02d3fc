package unnamed;

/** An {@link IntValidator} that accepts values found by {@link FieldRegistry.Field}. */
public final class EnumFieldValidator implements IntValidator {

  public static final IntValidator INSTANCE = new EnumFieldValidator();

  @Override
  public final boolean isValid(int field) {
    return FieldRegistry.Field.lookup(field) != null;
  }
}
