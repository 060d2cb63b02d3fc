/*
 * Turns a char-to-string map into a table indexed by char code, where each entry holds the
 * string's chars and unmapped codes stay null.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class pb {

  public static final char[][] b = new char[0][0];

  public final char[][] a;

  public pb(char[][] a) {
    this.a = a;
  }

  public static pb a(Map<Character, String> map) {
    return new pb(b(map));
  }

  public static char[][] b(Map<Character, String> map) {
    k82.l(map);
    // An empty map returns the shared empty table b instead of a new array.
    if (map.isEmpty()) {
      return b;
    }
    // The length is the largest key plus one: keys 'a' and 'c' give 100 slots, with slot 98 left
    // null.
    char[][] table = new char[Collections.max(map.keySet()) + 1][];
    for (char character : map.keySet()) {
      table[character] = map.get(character).toCharArray();
    }
    return table;
  }

  public char[][] c() {
    return a;
  }
}
