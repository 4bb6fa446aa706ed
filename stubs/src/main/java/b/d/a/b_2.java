/*
 * Stand-in for the unidentified obfuscated class b.d.a.b_2 that NavigationAdapter calls for the
 * drawer's version row. No served library could be matched to it, so it has only the called member
 * and adds no text of its own to the row.
 */
package b.d.a;

public class b_2 {

    public static String b() {
        return "";
    }
}
