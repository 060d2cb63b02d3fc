package unnamed;

public class SystemTimeSource implements TimeSource {
   public long now() {
      return System.currentTimeMillis();
   }

   // The wall clock in milliseconds: a reading starts and ends at the current time.
   @Override
   public long getStartTime() {
      return now();
   }

   @Override
   public long getEndTime() {
      return now();
   }
}
