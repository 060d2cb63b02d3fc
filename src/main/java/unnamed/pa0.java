/*
 * Produces an is2 whose only varying input is c.a() plus one hour. a does not read its JSONObject,
 * and every other argument is a constant.
 */
package unnamed;

import org.json.JSONObject;

public class pa0 implements os2 {
    @Override
    public is2 a(c60 c, JSONObject object) {
        return b(c);
    }

    public static is2 b(c60 c) {
        return new is2(
            c.a() + 1000 * 60 * 60, // one hour from the current time
            new is2.b(8, 4),
            new is2.a(true, false),
            0,
            60 * 60,
            10.0,
            1.2,
            60
        );
    }
}
