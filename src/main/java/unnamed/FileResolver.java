/*
 * Declares lookup of a File by CacheKey, with a per-key FileFilter and a factory that creates
 * resolvers.
 */
package unnamed;

import java.io.File;

public interface FileResolver {

   void setFileFilter(CacheKey key, FileFilter filter);

   File resolve(CacheKey key);

   public interface FileFilter {

      boolean accept(File file);
   }

   public interface FilterFactory {

      FileResolver create();
   }
}
