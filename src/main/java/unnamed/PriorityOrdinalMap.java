/*
 * Fills a table sized to MethodToInvoke.values(), storing 1 through 7 at the slot for each listed
 * constant minus one. Each store has its own NoSuchFieldError catch. If a constant is missing at
 * run time, only its slot is skipped and the later stores still run. Any slot never assigned keeps
 * the int array default of 0.
 */
package unnamed;

public final class PriorityOrdinalMap {
   public static final int[] ordinalMap = new int[ProtoMessage.MethodToInvoke.values().length];

   static {
      try {
         ordinalMap[ProtoMessage.MethodToInvoke.NEW_MUTABLE_INSTANCE - 1] = 1;
      } catch (NoSuchFieldError noSuchFieldError) {}

      try {
         ordinalMap[ProtoMessage.MethodToInvoke.NEW_BUILDER - 1] = 2;
      } catch (NoSuchFieldError noSuchFieldError) {}

      try {
         ordinalMap[ProtoMessage.MethodToInvoke.BUILD_MESSAGE_INFO - 1] = 3;
      } catch (NoSuchFieldError ex) {
      }

      try {
         ordinalMap[ProtoMessage.MethodToInvoke.GET_DEFAULT_INSTANCE - 1] = 4;
      } catch (NoSuchFieldError noSuchFieldError) {}

      try {
         ordinalMap[ProtoMessage.MethodToInvoke.GET_PARSER - 1] = 5;
      } catch (NoSuchFieldError noSuchFieldError) {}

      try {
         ordinalMap[ProtoMessage.MethodToInvoke.GET_MEMOIZED_IS_INITIALIZED - 1] = 6;
      } catch (NoSuchFieldError noSuchFieldError) {}

      try {
         ordinalMap[ProtoMessage.MethodToInvoke.SET_MEMOIZED_IS_INITIALIZED - 1] = 7;
      } catch (NoSuchFieldError noSuchFieldError) {}

   }
}
